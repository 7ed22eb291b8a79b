/*
 * Stores hung-up orders per staff number: each staff_no has one row holding a JSON map from string
 * keys to order lists. updateByStaffNo serializes the map and inserts or overwrites that row.
 * queryMapByStaffNo returns the first matching row, and clearByStaffNo deletes every row for a
 * staff number.
 */
package cn.ke51.ride.helper.db.dao;

import cn.ke51.ride.helper.bean.core.Order;
import cn.ke51.ride.helper.bean.model.HangupOrderTableModel;
import cn.ke51.ride.helper.util.JsonUtil;

import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HangupOrderDao extends BaseDao<HangupOrderTableModel> {

    @Override
    protected Class getTableClass() {
        return HangupOrderTableModel.class;
    }


    public void clearByStaffNo(String staff_no) {
        try {
            DeleteBuilder<HangupOrderTableModel, Integer> builder = dao.deleteBuilder();
            builder.where().eq("staff_no", staff_no);
            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * With no matching row, a new row is created. With one, only its content_json is replaced.
     * With several matching rows, this staff_no's rows are deleted before the new row is inserted.
     */
    public void updateByStaffNo(String staffNo, Map<String, ArrayList<Order>> allHangUp) {
        HangupOrderTableModel model = genModel(staffNo, allHangUp);

        try {
            List<HangupOrderTableModel> orders = dao.queryBuilder().where().eq("staff_no", model.staff_no).query();
            int size = orders.size();
            if (size > 1) {
                // clearByStaffNo prints and swallows its own SQLException, so a failed delete
                // still goes on to create the new row.
                clearByStaffNo(model.staff_no);
                size=0;
            }
            if (size == 0) {
                dao.createOrUpdate(model);
            } else {
                // The existing row keeps its id, so createOrUpdate updates it in place instead of
                // adding a second row for this staff_no.
                HangupOrderTableModel m = orders.get(0);
                m.content_json = model.content_json;
                dao.createOrUpdate(m);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private HangupOrderTableModel genModel(String staffNo, Map<String, ArrayList<Order>> allHangUp) {

        // The whole map is serialized as one JSON string in content_json.
        return new HangupOrderTableModel(staffNo, JsonUtil.toJson(allHangUp));
    }

    public HangupOrderTableModel queryMapByStaffNo(String staffNo) {
        try {
            // queryForFirst gives null when no row matches. Exceptions also lead to null.
            return dao.queryBuilder().where().eq("staff_no", staffNo).queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }


}
