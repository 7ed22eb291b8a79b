package cn.ke51.ride.helper.net.http;

import cn.ke51.ride.helper.bean.result.BaseResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit callback that hands a reply body to success(T), and a failed request or an HTTP
 * error (or an empty body) to failure().
 */
public abstract class CallbackPro<T> implements Callback<T> {

    public enum ErrorType {
        NETWORK, HTTP
    }

    public abstract void success(T data);

    public void success(BaseResult data) {
    }

    public abstract void failure(ErrorType errorType, int httpCode);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful() && response.body() != null) {
            success(response.body());
        } else {
            failure(ErrorType.HTTP, response.code());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        failure(ErrorType.NETWORK, -1);
    }
}
