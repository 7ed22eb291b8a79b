/*
 * Keeps a single cached row holding a product list serialized to JSON, together with remark,
 * spread, range type and plans id strings. updateCache writes that row and query reads back the
 * first row. Both use the shared dao from BaseDao.
 */
package cn.ke51.ride.helper.db.dao;

import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.bean.model.CheckOrderCacheTableModel;
import cn.ke51.ride.helper.util.JsonUtil;

import java.sql.SQLException;
import java.util.List;

public class CheckOrderCacheDao extends BaseDao<CheckOrderCacheTableModel> {


    @Override
    protected Class getTableClass() {
        return CheckOrderCacheTableModel.class;
    }

    public void updateCache(List<Product> content, String remark, String spread, String range_type, String plans_id) {
        CheckOrderCacheTableModel model = genModel(content, remark, spread, range_type, plans_id);
        try {
            List<CheckOrderCacheTableModel> cacheModel = dao.queryBuilder().query();
            int size = cacheModel.size();
            // More than one row breaks the single-row rule, so the table is cleared and a fresh
            // row is created from the new values.
            if (size > 1) {
                deleteAll();
                size = 0;
            }
            if (size == 0) {
                dao.createOrUpdate(model);
            } else {
                // Only content_json is copied onto the existing row. The other values passed to
                // updateCache are not applied to it.
                CheckOrderCacheTableModel m = cacheModel.get(0);
                m.content_json = model.content_json;
                dao.createOrUpdate(m);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    private CheckOrderCacheTableModel genModel(List<Product> content, String remark, String spread, String range_type, String plans_id) {
        String json = JsonUtil.toJson(content);
        return new CheckOrderCacheTableModel(json, remark, spread, range_type, plans_id);
    }

    public CheckOrderCacheTableModel query() {
        try {
            // On an empty table get(0) throws and is caught, so null means either no cached row or
            // a failed query.
            return dao.queryBuilder().query().get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
