/*
 * Declares one Retrofit POST whose reply wraps a map from string keys to lists of strings.
 */
package cn.ke51.ride.helper.net.http.ServerApi;

import cn.ke51.ride.helper.bean.result.KwyResp;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface KwyApi {
    @POST("Client/Pos/spareDomainNameList")
    Call<KwyResp<HashMap<String,List<String>>>> spareDomainNameList(@Body HashMap<String, String> map);
}
