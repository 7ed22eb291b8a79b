package cn.ke51.ride.helper.bean.result;

/**
 * A reply of the kwy API family: code 0 means success.
 */
public class KwyResp<T> {
    public int code;
    public String msg;
    public T data;

    public boolean isSucceed() {
        return code == 0;
    }
}
