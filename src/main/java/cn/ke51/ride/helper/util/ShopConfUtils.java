/*
 * Serves the shop and staff from memory, and on first use reads them as JSON from the settings.
 * Each kv-backed getter builds its cache on first use: suppliers and categories become maps by id,
 * while the settings and plans are kept as read. The save methods write to the kv table; saving
 * suppliers or categories then drops that cache so the next getter reloads it, while settings and
 * plans are cached as given. All cache access is synchronized on the single instance.
 * getProListVerId() reads only the settings.
 */
package cn.ke51.ride.helper.util;

import cn.ke51.ride.helper.bean.core.Cate;
import cn.ke51.ride.helper.bean.core.PlanInventory;
import cn.ke51.ride.helper.bean.core.Shop;
import cn.ke51.ride.helper.bean.core.Staff;
import cn.ke51.ride.helper.bean.core.Supplier;
import cn.ke51.ride.helper.bean.result.LoginResult;
import cn.ke51.ride.helper.bean.result.SettingResult;
import cn.ke51.ride.helper.db.dao.DaoManager;
import cn.ke51.ride.helper.db.dao.KvDao;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The logged-in shop and staff (kept in the settings), and the shop's suppliers, categories,
 * settings and stock-check plans (kept in the shop's kv table), so an offline login finds them
 * again.
 */
public class ShopConfUtils {
    private static final ShopConfUtils instance = new ShopConfUtils();

    /**
     * mShop and mStaff are filled by save() or read lazily from SP_SHOP and SP_STAFF; setEmpty()
     * leaves them alone.
     */
    private Shop mShop;
    private Staff mStaff;
    /**
     * LinkedHashMap keeps the stored list order for getSupplierList(); a repeated id keeps its
     * first position but holds the last entry's value.
     */
    private Map<String, Supplier> mSuppliers;
    private Map<String, Cate> mCates;
    private SettingResult.Result mSetting;
    private List<PlanInventory> mPlans;

    public static ShopConfUtils get() {
        return instance;
    }

    private ShopConfUtils() {
    }

    /**
     * Forgets the shop's lists and settings (not the logged-in shop and staff).
     */
    public synchronized void setEmpty() {
        // Each dropped cache is rebuilt from the kv table by the next getter; kv() asks DaoManager
        // for the dao on every access instead of holding one.
        mSuppliers = null;
        mCates = null;
        mSetting = null;
        mPlans = null;
    }

    public synchronized void save(LoginResult result) {
        mShop = result.shop;
        mStaff = result.staff;
        // The JSON copy lets getShop() and getStaff() find the login again after a restart.
        SPUtils.put("SP_SHOP", JsonUtil.toJson(mShop));
        SPUtils.put("SP_STAFF", JsonUtil.toJson(mStaff));
    }

    public synchronized Shop getShop() {
        // A missing entry reads as "" and an unparsable one as null; a null result leaves mShop
        // null, so the next call reads the settings again.
        if (mShop == null) mShop = JsonUtil.fromJson(SPUtils.getString("SP_SHOP"), Shop.class);
        return mShop;
    }

    public synchronized Staff getStaff() {
        if (mStaff == null) mStaff = JsonUtil.fromJson(SPUtils.getString("SP_STAFF"), Staff.class);
        return mStaff;
    }

    public synchronized void saveSupplierList(List<Supplier> list) {
        put("supplier", list);
        // The cache is dropped even if the write failed, so the reload then shows what the kv
        // table still holds.
        mSuppliers = null;
    }

    public synchronized Collection<Supplier> getSupplierList() {
        if (mSuppliers == null) {
            mSuppliers = new LinkedHashMap<>();
            List<Supplier> list = kv().get("supplier", new TypeToken<List<Supplier>>() {
            }.getType());
            if (list != null) {
                for (Supplier supplier : list) mSuppliers.put(supplier.id, supplier);
            }
        }
        return mSuppliers.values();
    }

    public synchronized Supplier getSupplierById(String id) {
        // Called only to make sure mSuppliers is built before the lookup.
        getSupplierList();
        return mSuppliers.get(id);
    }

    public synchronized void saveCateList(List<Cate> list) {
        put("cate", list);
        mCates = null;
    }

    public synchronized Collection<Cate> getCateList() {
        if (mCates == null) {
            mCates = new LinkedHashMap<>();
            List<Cate> list = kv().get("cate", new TypeToken<List<Cate>>() {
            }.getType());
            if (list != null) {
                for (Cate cate : list) mCates.put(cate.id, cate);
            }
        }
        return mCates.values();
    }

    public synchronized Cate getCateById(String id) {
        getCateList();
        return mCates.get(id);
    }

    public synchronized void saveShopSetting(SettingResult.Result setting) {
        put("setting", setting);
        // The setting object is cached by reference, so later changes to it are seen by
        // getSettingList() without saving again.
        mSetting = setting;
    }

    /**
     * The shop's settings; all "否" until they are loaded.
     */
    public synchronized SettingResult.Result getSettingList() {
        if (mSetting == null) mSetting = kv().get("setting", SettingResult.Result.class);
        // The default object is not cached, so each call before a setting exists tries the kv
        // table again and returns a new instance.
        return mSetting != null ? mSetting : new SettingResult.Result();
    }

    public synchronized void savePlanList(List<PlanInventory> list) {
        put("plan", list);
        // The caller's list is cached by reference.
        mPlans = list;
    }

    public synchronized List<PlanInventory> getPlanList() {
        if (mPlans == null) mPlans = kv().get("plan", new TypeToken<List<PlanInventory>>() {
        }.getType());
        // The empty list is new on each call and not stored, so adding to it changes nothing here.
        return mPlans != null ? mPlans : new ArrayList<>();
    }

    /**
     * The version of the product library held in the shop's own local database, "" before the
     * shop's first load.
     */
    public String getProListVerId() {
        // The key joins the prefix with the stored shop id: shop id "12" reads "SP_PRO_VERSION12";
        // with no shop id stored, the bare prefix is read.
        return SPUtils.getString("SP_PRO_VERSION" + SPUtils.getString("SP_SHOP_ID"));
    }

    /**
     * A failed write is printed and swallowed, so callers go on to update or drop their cache as
     * if it had worked.
     */
    private void put(String key, Object value) {
        try {
            kv().put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private KvDao kv() {
        return DaoManager.get().getKvDao();
    }
}
