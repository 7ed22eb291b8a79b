/*
 * Holds the base URLs of three API families and lazily built Retrofit clients for two of them. The
 * static block fills each URL from the first host of its group in HostHealthCheckTask.def(),
 * adding a fixed path. init() builds one shared OkHttp client and one Retrofit per family, and the
 * getters call init() on first use. Every Retrofit callback is delivered on the main thread. No
 * client is built here for HOST_KWY.
 */
package cn.ke51.ride.helper.net.http;

import android.os.Handler;
import android.os.Looper;

import cn.ke51.ride.helper.net.http.ServerApi.Tp5ServerApi;
import cn.ke51.ride.helper.net.http.ServerApi.WwjServerApi;
import cn.ke51.ride.helper.task.HostHealthCheckTask;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The back-office APIs. Their hosts start as the first of each group in the domain map
 * (SP_DOMAIN_NAME_MAP, else the built-in list); HostHealthCheckTask picks healthy ones and calls
 * init() again.
 */
public class HttpManager {
    public static String HOST_WWJ;
    public static String HOST_TP5;
    public static String HOST_KWY;

    private static Tp5ServerApi sTp5Api;
    private static WwjServerApi sWwjApi;

    static {
        // get(0) on each group expects def() to return non-empty wwj, tp5 and kwy lists; otherwise
        // class loading throws.
        Map<String, List<String>> hosts = HostHealthCheckTask.def();
        HOST_WWJ = hosts.get("wwj").get(0) + "/Wxa/inventoryWxa/";
        HOST_TP5 = hosts.get("tp5").get(0) + "/api/";
        HOST_KWY = hosts.get("kwy").get(0) + "/v2/";
    }

    /**
     * Builds the API clients on the current hosts.
     */
    public static synchronized void init() {
        // PublicParamsInterceptor runs as an application interceptor, once per call, so the Stetho
        // and logging network interceptors see the signed body.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new PublicParamsInterceptor())
                .addNetworkInterceptor(new StethoInterceptor())
                .addNetworkInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        Handler main = new Handler(Looper.getMainLooper());
        // Both Retrofit instances share this one OkHttpClient, so they also share its connection
        // pool and interceptors.
        sTp5Api = retrofit(client, HOST_TP5, main).create(Tp5ServerApi.class);
        sWwjApi = retrofit(client, HOST_WWJ, main).create(WwjServerApi.class);
    }

    /**
     * The callback executor posts each response callback to the main looper, so CallbackPro
     * methods run on the UI thread.
     */
    private static Retrofit retrofit(OkHttpClient client, String host, Handler main) {
        return new Retrofit.Builder()
                .client(client)
                .baseUrl(host)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(main::post)
                .build();
    }

    /**
     * Synchronized with init, so a caller racing a rebuild waits for it and never sees a
     * half-built pair of clients.
     */
    public static synchronized Tp5ServerApi getTp5Api() {
        if (sTp5Api == null) init();
        return sTp5Api;
    }

    /**
     * Returns the WwjServerApi client built on HOST_WWJ, building it first if needed.
     */
    public static synchronized WwjServerApi getTp3Api() {
        if (sWwjApi == null) init();
        return sWwjApi;
    }
}
