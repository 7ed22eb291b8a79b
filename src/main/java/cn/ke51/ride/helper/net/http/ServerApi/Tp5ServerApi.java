/*
 * Declares Retrofit POST endpoints on paths under goodsFlow, Product, PrintUtil, HeadQuarter,
 * Staff, ShopConfig and similar prefixes. Each method returns an unexecuted Call. Nothing is sent
 * until the caller runs execute() or enqueue(), and each Call runs once; clone() gives a fresh one
 * to retry. Two request styles are mixed. Methods marked @FormUrlEncoded send a HashMap as form
 * fields. Methods taking a raw Map send it whole as the body through whatever converter the
 * Retrofit instance was built with. All paths are relative and resolve against that instance's
 * base URL.
 */
package cn.ke51.ride.helper.net.http.ServerApi;

import cn.ke51.ride.helper.bean.result.ApiResponse;
import cn.ke51.ride.helper.bean.result.BaseResult;
import cn.ke51.ride.helper.bean.result.CommitPurchaseOrderResult;
import cn.ke51.ride.helper.bean.result.CommitVirtualPurchaseOrderResult;
import cn.ke51.ride.helper.bean.result.GetIndentOrderDetailResult;
import cn.ke51.ride.helper.bean.result.GetIndentOrderListResult;
import cn.ke51.ride.helper.bean.result.GetInventoryPlanList;
import cn.ke51.ride.helper.bean.result.GetProductExtraInfo;
import cn.ke51.ride.helper.bean.result.GetPromotionPriceListResult;
import cn.ke51.ride.helper.bean.result.GetShopListResult;
import cn.ke51.ride.helper.bean.result.GetShopStockResult;
import cn.ke51.ride.helper.bean.result.LoadOrderDetailResult;
import cn.ke51.ride.helper.bean.result.LoadOrderDetailResult2;
import cn.ke51.ride.helper.bean.result.LoadOrderListResult;
import cn.ke51.ride.helper.bean.result.OrderAuditResult;
import cn.ke51.ride.helper.bean.result.PromotionOrderResult;
import cn.ke51.ride.helper.bean.result.QueryAuditTaskResult;
import cn.ke51.ride.helper.bean.result.QueryProlistVerResult;
import cn.ke51.ride.helper.bean.result.SettingResult;
import cn.ke51.ride.helper.bean.result.StaffPermissionResult;
import cn.ke51.ride.helper.net.http.HttpManager;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Tp5ServerApi {
    /**
     * Interface fields are implicitly public static final. The annotations below never read this
     * field, so requests reach this host only when a Retrofit builder is given it as the base URL.
     */
    String BASE_URL = HttpManager.HOST_TP5;


    /**
     * Each map entry becomes a name=value form field in the POST body, not the query string.
     * Retrofit throws IllegalArgumentException while building the request if the map, a key or a
     * value is null, so callers must leave out null entries.
     */
    @FormUrlEncoded
    @POST("Product/salePromotionEdit")
    Call<BaseResult> salePromotionEdit(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("CashApi/getPromotePriceList")
    Call<GetPromotionPriceListResult> getPromotePriceList(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("goodsFlow/getInventoryOrderDetail")
    Call<LoadOrderDetailResult> getInventoryOrderDetail(@FieldMap HashMap<String, String> map);

    /**
     * The raw Map is converted whole into the body, so its values may be nested lists, maps or
     * numbers instead of only strings. The server therefore receives structured data rather than
     * flat form fields.
     */
    @POST("goodsFlow/getPreOrderList")
    Call<GetIndentOrderListResult> getIndentOrderList(@Body Map map);


    @POST("goodsFlow/getTransferGoodsOrderList")
    Call<LoadOrderListResult> getDeliveryOrderList(@Body Map map);

    @FormUrlEncoded
    @POST("goodsFlow/getInventoryOrderList")
    Call<LoadOrderListResult> getCheckOrderList(@FieldMap HashMap<String, String> map);

    @POST("goodsFlow/getTransferGoodsOrderDetail")
    Call<LoadOrderDetailResult> getDeliveryOrderDetail(@Body Map map);

    /**
     * Posts to the same path as getDeliveryOrderDetail. Only the class the reply is parsed into
     * differs, so a caller picks the method by which result shape it needs.
     */
    @POST("goodsFlow/getTransferGoodsOrderDetail")
    Call<LoadOrderDetailResult2> getDeliveryOrderDetail2(@Body Map map);

    @FormUrlEncoded
    @POST("Product/getProductExtraInfo")
    Call<GetProductExtraInfo> getProductExtraInfo(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("PrintUtil/printListList")
     Call<LoadOrderListResult> loadLabelPrintList(@FieldMap HashMap<String, String> map);

    /**
     * Shares the printListList path and result type with loadLabelPrintList. The two requests
     * differ only in the fields the caller puts into the map.
     */
    @FormUrlEncoded
    @POST("PrintUtil/printListList")
     Call<LoadOrderListResult> loadPromotionList(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("GoodsFlow/getInventoryPlanList")
    Call<GetInventoryPlanList> getInventoryPlanList(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("goodsFlow/inventoryOrderAudit")
    Call<OrderAuditResult> inventoryOrderAudit(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("goodsFlow/editInventoryOrder")
    Call<BaseResult> editInventoryOrder(@FieldMap HashMap<String, String> map);

    @POST("Staff/setGetPermissionConfig")
    Call<StaffPermissionResult> getPermissionConfig(@Body Map map);


    @FormUrlEncoded
    @POST("Product/alterPriceAdd")
    Call<CommitPurchaseOrderResult> commitAlterPriceOrder(@FieldMap HashMap<String, String> map);

    /**
     * The reply is parsed into GetPromotionPriceListResult, the same class getPromotePriceList
     * uses, so callers read the version from that type's fields.
     */
    @FormUrlEncoded
    @POST("Product/getCurrVersion")
    Call<GetPromotionPriceListResult> getLatestProVerId(@FieldMap HashMap<String, String> map);


    @FormUrlEncoded
    @POST("Product/conversionSaveV2")
    Call<BaseResult> bindMultiSpec(@FieldMap HashMap<String, String> map);


    /**
     * Stock lookup uses a converted body rather than form fields, so a caller can pass lists such
     * as several product ids as one map value.
     */
    @POST("Product/getProStock")
    Call<GetShopStockResult> getProStock(@Body Map map);

    @FormUrlEncoded
    @POST("goodsFlow/getTaskSchedule")
    Call<QueryAuditTaskResult> getTaskSchedule(@FieldMap HashMap<String, String> map);

    @POST("goodsFlow/transferGoodsOrderAudit")
    Call<BaseResult> deliveryOrderAudit(@Body Map map);

    @POST("goodsFlow/updateTransferGoodsOrderDetail")
    Call<BaseResult> updateDeliveryOrder(@Body Map map);

    @FormUrlEncoded
    @POST("ProductV2/getVersionDiffPro")
    Call<QueryProlistVerResult> getVersionDiffPro(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("goodsFlow/addNewArrivalMateOrder")
    Call<CommitVirtualPurchaseOrderResult> commitVirtualPurchaseOrder(@FieldMap HashMap<String, String> map);

    /**
     * The reply data is typed as a fastjson JSONObject inside ApiResponse. Callers therefore read
     * the created order's fields by key instead of through a dedicated result class.
     */
    @POST("goodsFlow/addTransferGoodsOrderMobile")
    Call<ApiResponse<com.alibaba.fastjson.JSONObject>> addDeliveryOrder(@Body Map map);

    @POST("goodsFlow/prepurchaseOrderAudit")
    Call<BaseResult> demandOrderAudit(@Body Map map);

    @POST("goodsFlow/getPrepurchaseOrderList")
    Call<LoadOrderListResult> getDemandOrderList(@Body Map map);

    @POST("goodsFlow/getPrepurchaseOrderDetail")
    Call<LoadOrderDetailResult> getDemandOrderDetail(@Body Map map);

    /**
     * Same reply shape as addDeliveryOrder: ApiResponse carrying an untyped JSONObject.
     */
    @POST("goodsFlow/addPrePurchaseOrderMobile")
    Call<ApiResponse<com.alibaba.fastjson.JSONObject>> addDemandOrder(@Body Map map);

    @FormUrlEncoded
    @POST("goodsFlow/getPreOrderDetail")
    Call<GetIndentOrderDetailResult> getIndentOrderDetail(@FieldMap HashMap<String, String> map);

    /**
     * Here pre-inventory editing takes a converted body Map. WwjServerApi.editPreInventoryOrder
     * posts form fields for the same name.
     */
    @POST("goodsFlow/updatePreInventory")
    Call<BaseResult> editPreInventoryOrder(@Body Map map);

    @POST("goodsFlow/passPreInventory")
    Call<BaseResult> passInventory(@Body Map map);

    @POST("HeadQuarter/getshopListByCompanyid")
    Call<GetShopListResult> getShopListByCompanyId(@Body Map map);

    @FormUrlEncoded
    @POST("HeadQuarter/addPromotion")
    Call<PromotionOrderResult> commitPromotionOrder(@FieldMap HashMap<String, String> map);

    @POST("ShopConfig/shopConfigList")
    Call<SettingResult> getShopConfigList(@Body Map map);

    @FormUrlEncoded
    @POST("GoodsFlow/saveInventoryPlan")
    Call<BaseResult> commitInventoryPlan(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("PrintUtil/editCreatePrintList")
    Call<BaseResult> commitPrintOrder(@FieldMap HashMap<String, String> map);

    /**
     * Same method name and result type as WwjServerApi.commitPreInventoryOrder, but it posts to
     * GoodsFlow/addPreInventory relative to this interface's base URL. Which server receives the
     * order depends on which proxy the caller holds.
     */
    @FormUrlEncoded
    @POST("GoodsFlow/addPreInventory")
    Call<BaseResult> commitPreInventoryOrder(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("HeadQuarter/multAuditPromotion")
    Call<BaseResult> multAuditPromotion(@FieldMap HashMap<String, String> map);
}
