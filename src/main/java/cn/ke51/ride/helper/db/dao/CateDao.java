/*
 * Table access for Cate rows through a lazily created singleton, built with double-checked locking
 * on the class.
 */
package cn.ke51.ride.helper.db.dao;

import cn.ke51.ride.helper.bean.core.Cate;

public class CateDao extends BaseDao<Cate> {
    private static final String TAG = CateDao.class.getName();
    public static CateDao mCateDao;
    public static CateDao getInstance(){
        if (mCateDao==null){
            synchronized (CateDao.class){
                if (mCateDao==null){
                    mCateDao = new CateDao();
                }
            }
        }
        return mCateDao;
    }
    /**
     * Private, so instances come only from getInstance.
     */
    private CateDao(){}
    @Override
    protected Class getTableClass() {
        return Cate.class;
    }
}
