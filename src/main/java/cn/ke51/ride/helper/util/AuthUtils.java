/*
 * Holds staff permission values in memory, loaded from the key-value store, and mirrors two of
 * them into global hide-price switches. replace persists a new permission list and then reloads
 * through init, so memory, store and globals stay in step.
 */
package cn.ke51.ride.helper.util;

import android.text.TextUtils;

import cn.ke51.ride.helper.Constant;
import cn.ke51.ride.helper.Global;
import cn.ke51.ride.helper.bean.result.StaffPermissionResult;
import cn.ke51.ride.helper.db.dao.DaoManager;
import cn.ke51.ride.helper.db.dao.KvDao;

import com.google.gson.reflect.TypeToken;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public enum AuthUtils {
    INSTANCE;

    private Map<String, String> map = new HashMap<>();

    public void init() {
        map.clear();
        Map<String, String> map = kv().get(Constant.KvKey.STAFF_PERMISSION, new TypeToken<HashMap<String, String>>() {
        }.getType());
        if (map != null) {
            this.map.putAll(map);
        }
        Global.HIDE_COST_PRICE = !showCostPrice();
        Global.HIDE_SALE_PRICE = !showRetailPrice();
    }

    public void replace(StaffPermissionResult res) throws SQLException {
        Map<String, String> map = new HashMap<>();
        for (StaffPermissionResult.Result result : res.result) {
            // A repeated permission name keeps the last value.
            map.put(result.name, result.value);
        }
        kv().put(Constant.KvKey.STAFF_PERMISSION, map);
        init();
    }

    public boolean showRetailPrice() {
        String s = this.map.get("look_price");
        // A missing or empty value counts as allowed, so prices are shown until a permission says
        // otherwise; any text other than "是" hides them.
        return TextUtils.isEmpty(s) || s.equals("是");
    }

    public boolean showCostPrice() {
        String s = this.map.get("look_cost_price");
        return TextUtils.isEmpty(s) || s.equals("是");
    }

    private KvDao kv() {
        return DaoManager.get().getKvDao();
    }
}
