/*
 * Process-wide holder that lazily creates and caches the product JSON, hang-up order, check-order
 * cache and key-value DAOs, one of each. setEmpty drops the cached instances, so the next getter
 * builds a new DAO whose BaseDao constructor looks up the database helper again.
 */
package cn.ke51.ride.helper.db.dao;

import android.content.Context;

public class DaoManager {

    private static DaoManager instance;
    private Context context;


    private ProductJsonDao mDaoProJson;
    private HangupOrderDao mHangupOrderDao;
    private CheckOrderCacheDao mDaoCheckOrderCache;
    private KvDao mDaoKv;


    public static DaoManager get() {
        if (instance == null) {
            instance = new DaoManager();
        }
        return instance;
    }

    private DaoManager() {
    }

    public ProductJsonDao getProJsonDao() {
        if (mDaoProJson == null) {
            mDaoProJson = new ProductJsonDao();
        }
        return mDaoProJson;
    }

    public HangupOrderDao getHangupOrderDao() {
        if (mHangupOrderDao == null) {
            mHangupOrderDao = new HangupOrderDao();
        }
        return mHangupOrderDao;
    }

    public CheckOrderCacheDao getCheckOrderCacheDao() {
        if (mDaoCheckOrderCache == null) {
            mDaoCheckOrderCache = new CheckOrderCacheDao();
        }
        return mDaoCheckOrderCache;
    }

    public KvDao getKvDao() {
        if (mDaoKv == null) {
            mDaoKv = new KvDao();
        }
        return mDaoKv;
    }

    /**
     * Existing DAOs keep the helper they were built with. Call this after the "SP_SHOP_ID" value
     * read by BaseDao changes, so later getters pick up the new helper.
     */
    public void setEmpty() {
        mDaoProJson = null;
        mHangupOrderDao = null;
        mDaoCheckOrderCache = null;
        mDaoKv = null;
    }
}
