/*
 * Declares Retrofit POST endpoints whose methods are all form-encoded from a HashMap of string
 * fields. They cover staffLogin, product search and creation, category and supplier lists,
 * inventory orders, label print, promotion and purchase orders. Each method returns an unexecuted,
 * single-use Call, and its relative path resolves against the base URL of the Retrofit instance
 * that created the proxy. SERVER_URL holds HttpManager.HOST_WWJ.
 */
package cn.ke51.ride.helper.net.http.ServerApi;

import cn.ke51.ride.helper.bean.result.BaseResult;
import cn.ke51.ride.helper.bean.result.CommitPurchaseOrderResult;
import cn.ke51.ride.helper.bean.result.CreateProductResult;
import cn.ke51.ride.helper.bean.result.GetCateListResult;
import cn.ke51.ride.helper.bean.result.GetOrderDetailResult;
import cn.ke51.ride.helper.bean.result.GetOrderListResult;
import cn.ke51.ride.helper.bean.result.GetProByBarcodeResult;
import cn.ke51.ride.helper.bean.result.GetSupplierListResult;
import cn.ke51.ride.helper.bean.result.LatestProVerResult;
import cn.ke51.ride.helper.bean.result.LoginResult;
import cn.ke51.ride.helper.bean.result.MultiBarcodeProRelationListResult;
import cn.ke51.ride.helper.bean.result.ProListResult;
import cn.ke51.ride.helper.bean.result.QueryProListTemplateResult;
import cn.ke51.ride.helper.net.http.HttpManager;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface WwjServerApi {

    /**
     * Implicitly public static final. No annotation reads it, so calls reach this host only when
     * it is passed to the Retrofit builder as the base URL.
     */
    String SERVER_URL = HttpManager.HOST_WWJ;


    @FormUrlEncoded
    @POST("productCreate")
    Call<CreateProductResult> createProduct(@FieldMap HashMap<String, String> map);

    /**
     * queryProByBarcode and getProList post to the same searchProduct path. They differ only in
     * the fields the caller sends and in the result class the reply is parsed into.
     */
    @FormUrlEncoded
    @POST("searchProduct")
    Call<GetProByBarcodeResult> queryProByBarcode(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("searchProduct")
    Call<ProListResult> getProList(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("inventoryOrderList")
    Call<GetOrderListResult> getPreCheckOrderList(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("inventoryOrderDetail")
    Call<GetOrderDetailResult> getPreCheckOrderDetail(@FieldMap HashMap<String, String> map);


    @FormUrlEncoded
    @POST("categoryList")
    Call<GetCateListResult> getCateList(@FieldMap HashMap<String, String> map);

    /**
     * Credentials travel as form fields in the POST body rather than the URL. A null key or value
     * in the map makes Retrofit throw IllegalArgumentException before anything is sent.
     */
    @FormUrlEncoded
    @POST("staffLogin")
    Call<LoginResult> login(@FieldMap HashMap<String, String> map);

    /**
     * Returns LatestProVerResult from this host. Tp5ServerApi has separate version calls,
     * getCurrVersion and getVersionDiffPro, with their own result classes.
     */
    @FormUrlEncoded
    @POST("getProductVersion")
    Call<LatestProVerResult> getCurProVersion(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("selectSupplier")
    Call<GetSupplierListResult> getSupplierList(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("getProductListByBarCodeAllInd")
    Call<QueryProListTemplateResult> queryTempProductList(@FieldMap HashMap<String, String> map);

    /**
     * commitPreInventoryOrder, commitPrintOrder and commitPromotionOrder share names with methods
     * in Tp5ServerApi but post to different paths here.
     */
    @FormUrlEncoded
    @POST("addPreInventoryOrder")
    Call<BaseResult> commitPreInventoryOrder(@FieldMap HashMap<String, String> map);


    @FormUrlEncoded
    @POST("lablePrintCreate")
    Call<BaseResult> commitPrintOrder(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("productPromotionCreate")
    Call<BaseResult> commitPromotionOrder(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("addWxaPurchaseOrder")
    Call<CommitPurchaseOrderResult> commitPurchaseOrder(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("getWxaPurchaseList")
    Call<GetOrderListResult> getPurchaseOrderList(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("getWxaPurchaseOrderDetail")
    Call<GetOrderDetailResult> getPurchaseOrderDetail(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("editPreInventoryOrder")
    Call<BaseResult> editPreInventoryOrder(@FieldMap HashMap<String, String> map);

    /**
     * Form-encoded like every method here. The reply is parsed into
     * MultiBarcodeProRelationListResult.
     */
    @FormUrlEncoded
    @POST("getMultiBarCodeProductRelationList")
    Call<MultiBarcodeProRelationListResult> getMultiBarCodeProductRelationList(@FieldMap HashMap<String, String> map);

}
