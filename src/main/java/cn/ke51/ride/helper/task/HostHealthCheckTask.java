/*
 * Picks a working base URL for each of three backend groups (wwj, tp5, kwy), then re-initialises
 * HttpManager. exec first asks the kwy service for a spare-domain map. If that works it replaces
 * the defaults and is cached under SP_DOMAIN_NAME_MAP, so the next def() call reads it back. Each
 * group's candidates are then probed in list order with check. The first one that answers gets its
 * path suffix appended and is written into the matching static HttpManager host field.
 */
package cn.ke51.ride.helper.task;

import android.text.TextUtils;
import android.util.Log;

import cn.ke51.ride.helper.bean.result.KwyResp;
import cn.ke51.ride.helper.net.http.HttpManager;
import cn.ke51.ride.helper.net.http.PublicParamsInterceptor;
import cn.ke51.ride.helper.net.http.ServerApi.KwyApi;
import cn.ke51.ride.helper.util.JsonUtil;
import cn.ke51.ride.helper.util.SPUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HostHealthCheckTask extends Task {
    @Override
    public void exec() throws Exception {
        // This client is only for fetching the domain list, with a short 2-second connect timeout
        // so a dead kwy host does not stall startup long.
        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new PublicParamsInterceptor())
                .addNetworkInterceptor(new StethoInterceptor())
                .addNetworkInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                .connectTimeout(2, TimeUnit.SECONDS).build();

        // Starts from the cached or built-in map, so the probes below still have candidates if the
        // online fetch fails.
        HashMap<String, List<String>> maps = def();

        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(HttpManager.HOST_KWY)
                .build();
        KwyApi kwyApi = retrofit.create(KwyApi.class);

        try {
            // The request goes to the current HOST_KWY, before the kwy probe below may change it.
            Response<KwyResp<HashMap<String, List<String>>>> response = kwyApi.spareDomainNameList(map()).execute();
            KwyResp<HashMap<String, List<String>>> kwyResp = response.body();
            // An empty or failed reply keeps the previous map. A null body throws inside the try
            // and is logged by the catch instead of ending the task.
            if (kwyResp.isSucceed() && !kwyResp.data.isEmpty()) {
                maps = kwyResp.data;
                SPUtils.put("SP_DOMAIN_NAME_MAP", JsonUtil.toJson(maps));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("HostHealthCheckTask", "线上加载备用域名失败 ", e);
        }

        List<String> wwjList = maps.get("wwj");

        if (wwjList != null) {
            for (String wwj : wwjList) {
                // For example, with a wwj list of A then B where A fails its health check,
                // HOST_WWJ becomes B plus "/Wxa/inventoryWxa/". If every candidate fails, the host
                // field keeps its old value.
                if (check(wwj + "/FastApi/healthCheck")) {
                    HttpManager.HOST_WWJ = wwj + "/Wxa/inventoryWxa/";
                    break;
                }
            }
        }

        List<String> tp5List = maps.get("tp5");
        if (tp5List != null) {
            for (String tp5 : tp5List) {
                if (check(tp5 + "/api/CashApi/healthCheck")) {
                    HttpManager.HOST_TP5 = tp5 + "/api/";
                    break;
                }
            }
        }
        List<String> kwyList = maps.get("kwy");

        if (kwyList != null) {
            for (String kwy : kwyList) {
                if (check(kwy + "/v2/Client/Pos/healthCheck")) {
                    HttpManager.HOST_KWY = kwy + "/v2/";
                    break;
                }
            }
        }
        // Runs only after all three host fields have been settled, so the init sees the chosen
        // hosts.
        HttpManager.init();
    }

    /**
     * Returns true only for a 2xx reply to an empty-form POST. Timeouts, connection errors and
     * non-2xx codes all end in the catch, are logged and give false.
     */
    private boolean check(String url) {
        try {

            FormBody formBody = new FormBody.Builder()
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            // Uses a fresh client with a 1-second connect timeout and no interceptors, so each
            // probe fails fast and skips the shared public parameters.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(1, TimeUnit.SECONDS)
                    .build();

            okhttp3.Response response = okHttpClient.newCall(request).execute();
            response.close();
            if (response.isSuccessful()) {
                Log.i("HostHealthCheckTask", "域名健康检查成功: " + url);
                return true;
            } else {
                // Turns a non-2xx reply into an exception so that failures are logged in a single
                // place.
                throw new Exception(response.message());
            }
        } catch (Exception e) {
            Log.e("HostHealthCheckTask", "域名健康检查失败: " + url, e);
        }
        return false;
    }

    /**
     * Returns the map cached by exec when one exists and parses. Otherwise it returns a built-in
     * map with the same three keys.
     */
    public static HashMap<String, List<String>> def() {
        String maps = SPUtils.getString("SP_DOMAIN_NAME_MAP", "");
        HashMap<String, List<String>> defMaps = null;
        if (!TextUtils.isEmpty(maps)) {
            defMaps = JsonUtil.fromJson(maps, new TypeToken<HashMap<String, List<String>>>() {
            }.getType());
        }

        // Covers both an empty cached string and JSON that parses to null.
        if (defMaps == null) {
            defMaps = new HashMap<String, List<String>>() {{
                put("wwj", new ArrayList<String>() {{
                    add("https://api.shop.example");
                    add("https://www.backup.example");
                    add("http://203.0.113.10");
                }});
                put("tp5", new ArrayList<String>() {{
                    add("https://tpapi.shop.example");
                    add("http://203.0.113.11");
                }});
                put("kwy", new ArrayList<String>() {{
                    add("https://kapi.shop.example");
                    add("http://203.0.113.12");
                }});
            }};
        }

        return defMaps;
    }
}
