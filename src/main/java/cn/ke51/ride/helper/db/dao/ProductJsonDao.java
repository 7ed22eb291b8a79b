/*
 * Reads ProductJson rows either by id window for paging or by single id. Also reports the table's
 * highest id and its row count.
 */
package cn.ke51.ride.helper.db.dao;

import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.bean.model.ProductJson;

import java.util.ArrayList;
import java.util.List;

public class ProductJsonDao extends BaseDao<ProductJson> {


    @Override
    protected Class getTableClass() {
        return ProductJson.class;
    }

    public void update(Product product) {
    }

    public ArrayList<ProductJson> queryDataByLimit(int start, int size) {
        List<ProductJson> proList = new ArrayList<>();
        try {
            // between is inclusive on both ends, so the window covers ids from start to start +
            // size - 1. For example, start 1 and size 100 reads ids 1 to 100. Gaps in the ids mean
            // fewer than size rows may come back.
            proList = dao.queryBuilder().where().between("id", start, start + size - 1).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (ArrayList) proList;
    }



    public ArrayList<ProductJson> queryDataOne(int id) {
        List<ProductJson> proList = new ArrayList<>();
        try {
            // An empty list comes back when no row has this id or the query fails.
            proList = dao.queryBuilder().where().eq("id", id).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (ArrayList) proList;
    }

    /**
     * The highest row id, 0 for an empty table or on failure. Ids keep rising after rows are
     * deleted, so rows are read up to this id, not up to their count.
     */
    public long queryMaxId() {
        long maxId = 0;
        try {
            // Sorting by id in descending order makes the first row the one with the highest id.
            ProductJson last = dao.queryBuilder().orderBy("id", false).queryForFirst();
            if (last != null) {
                maxId = last.id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maxId;
    }

    public long queryDataSize() {
        long countOf = 0;
        try {
            // countOf with no where clause counts every row. The method returns 0 on failure.
            countOf = dao.queryBuilder().countOf();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countOf;
    }
}
