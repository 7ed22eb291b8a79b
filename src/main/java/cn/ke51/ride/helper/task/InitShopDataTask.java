/*
 * Rebuilds the shop's local data from the server in one fixed sequence. It first empties the DAO,
 * shop config and product pool stores, then fetches suppliers, categories, promotion plans, shop
 * settings and staff permissions, one request after another. Each reply is checked for a null body
 * and then for its success flag, with error reporting the problem. Suppliers, categories and
 * settings are saved right after their fetch. Permissions, the promotion version id and the
 * promotion list are applied only at the end, followed by HangUpManager init.
 */
package cn.ke51.ride.helper.task;

import cn.ke51.ride.helper.bean.result.GetCateListResult;
import cn.ke51.ride.helper.bean.result.GetPromotionPriceListResult;
import cn.ke51.ride.helper.bean.result.GetSupplierListResult;
import cn.ke51.ride.helper.bean.result.SettingResult;
import cn.ke51.ride.helper.bean.result.StaffPermissionResult;
import cn.ke51.ride.helper.db.dao.DaoManager;
import cn.ke51.ride.helper.net.http.HttpManager;
import cn.ke51.ride.helper.net.http.utils.ParamsMap;
import cn.ke51.ride.helper.util.AuthUtils;
import cn.ke51.ride.helper.util.HangUpManager;
import cn.ke51.ride.helper.util.ProPoolSuper;
import cn.ke51.ride.helper.util.PromotionUtils;
import cn.ke51.ride.helper.util.SPUtils;
import cn.ke51.ride.helper.util.ShopConfUtils;

import retrofit2.Response;

public class InitShopDataTask extends Task {

    public InitShopDataTask(TaskListener listener) {
        super(listener);
    }

    public InitShopDataTask() {
        super();
    }

    @Override
    public void exec() throws Exception {
        // Clearing comes before any request, so stale data from a previous shop does not mix with
        // the new load.
        DaoManager.get().setEmpty();
        ShopConfUtils.get().setEmpty();
        ProPoolSuper.get().setEmpty();

        ParamsMap paramsMap = new ParamsMap();

        // 供应商
        Response<GetSupplierListResult> response = HttpManager.getTp3Api().getSupplierList(paramsMap).execute();
        GetSupplierListResult supplierResult = response.body();
        if (supplierResult == null) {
            error("获取供应商列表失败");
        } else if (!supplierResult.isSucceed()) {
            error(supplierResult);
        }

        ShopConfUtils.get().saveSupplierList(supplierResult.supplier);

        // 商品分类
        paramsMap.add("page_size", "10000");

        // page_size 10000 was just added to the shared paramsMap, so this request and the
        // promotion request below both send it. The supplier request above was sent before it was
        // added.
        Response<GetCateListResult> response1 = HttpManager.getTp3Api().getCateList(paramsMap).execute();
        GetCateListResult cateResult = response1.body();
        if (cateResult == null) {
            error("获取分类列表失败");
        } else if (!cateResult.isSucceed()) {
            error(cateResult);
        }

        ShopConfUtils.get().saveCateList(cateResult.list);

        //促销计划
        Response<GetPromotionPriceListResult> response2 = HttpManager.getTp5Api().getPromotePriceList(paramsMap).execute();
        // The promotion result is checked here but saved only after permissions are fetched.
        GetPromotionPriceListResult promotionResult = response2.body();
        if (promotionResult == null) {
            error("获取促销计划列表失败");
        } else if (!promotionResult.isSucceed()) {
            error(promotionResult);
        }

        // 获取后台设置
        Response<SettingResult> response3 = HttpManager.getTp5Api().getShopConfigList(map("shop_id", ShopConfUtils.get().getShop().id)).execute();
        // The shop id is read from ShopConfUtils after the clearing calls at the start.
        SettingResult settingResult = response3.body();
        if (settingResult == null) {
            error("获取后台设置失败");
        } else if (!settingResult.isSucceed()) {
            error(settingResult);
        }

        ShopConfUtils.get().saveShopSetting(settingResult.result);

        // 获取权限列表
        Response<StaffPermissionResult> response4 = HttpManager.getTp5Api().getPermissionConfig(map("staff_id", ShopConfUtils.get().getStaff().id)).execute();
        StaffPermissionResult permissionResult = response4.body();
        if (permissionResult == null) {
            error("获取权限配置失败");
        } else if (!permissionResult.isSucceed()) {
            error(permissionResult);
        }

        // Permissions, the promotion version id and the promotion list are applied together here,
        // after the last fetch.
        AuthUtils.INSTANCE.replace(permissionResult);
        SPUtils.put("SP_PROMOTION_VERSION_ID", promotionResult.result.version_id);
        PromotionUtils.get().replace(promotionResult.result.result);
        HangUpManager.get().init();
    }
}
