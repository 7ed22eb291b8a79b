/*
 * Keeps suspended orders for the current staff member in memory, grouped by order type with the
 * most recently suspended first, and mirrors the whole map to the database as JSON. init loads the
 * stored map, put, remove and rm change it, and each change queues a full save on the single sync
 * thread of TaskManager. Reads come straight from the in-memory map.
 */
package cn.ke51.ride.helper.util;

import android.text.TextUtils;

import cn.ke51.ride.helper.bean.core.Order;
import cn.ke51.ride.helper.bean.model.HangupOrderTableModel;
import cn.ke51.ride.helper.db.dao.DaoManager;
import cn.ke51.ride.helper.db.dao.HangupOrderDao;
import cn.ke51.ride.helper.task.Task;
import cn.ke51.ride.helper.task.TaskManager;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class HangUpManager {

    private static final HangUpManager ourInstance = new HangUpManager();

    public static HangUpManager get() {
        return ourInstance;
    }

    HashMap<String, ArrayList<Order>> mMapOrder = new HashMap<>();

    private HangUpManager() {
    }

    public void init() {
        HangupOrderTableModel model = dao().queryMapByStaffNo(staffNo());
        // With nothing stored, or JSON that yields no map, the current in-memory map is left
        // untouched.
        if (model == null) {
            return;
        }

        HashMap<String, ArrayList<Order>> map = JsonUtil.fromJson(model.content_json, new TypeToken<HashMap<String, ArrayList<Order>>>() {
        }.getType());
        if (map == null) {
            return;
        }

        mMapOrder.clear();
        mMapOrder.putAll(map);

        //检查有没有没ID的订单,好比刷新老的格式挂单为标准新格式
        boolean requiredSave = false;
        for (String key : mMapOrder.keySet()) {
            ArrayList<Order> orders = mMapOrder.get(key);
            for (Order order : orders) {
                if (TextUtils.isEmpty(order.db_id)) {
                    order.getDbId();
                    requiredSave = true;
                }
            }
        }

        // However many orders lacked a db_id, getDbId() is called on each and a single save
        // follows.
        if (requiredSave) {
            save2db();
        }
    }

    public void put(Order order) {
        if (order == null) {
            return;
        }

        //挂单有类型区分,存的时候,先分类
        String type = order.type;
        if (TextUtils.isEmpty(type)) {
            return;
        }

        if (!mMapOrder.containsKey(type)) {
            mMapOrder.put(type, new ArrayList<Order>());
        }

        //记录挂单时间
        order.hangup_time = DateUtil.getCurSimpleDate();

        ArrayList<Order> list = mMapOrder.get(type);

        // Only the list of the same type is searched: with [A, B, C] and a new B' carrying B's id,
        // the result is [B', A, C]; a same-id order under another type is kept. The hang-up time
        // is overwritten on every put.
        int idx = -1;
        for (int i = 0; i < list.size(); i++) {
            Order old = list.get(i);
            if (old.getDbId().equals(order.getDbId())) {
                idx = i;
                break;
            }
        }
        //存在就删掉
        if (idx >= 0) {
            list.remove(idx);
        }

        //新的加到第一个
        list.add(0, order);

        save2db();
    }

    public ArrayList<Order> get(String type) {
        if (mMapOrder.containsKey(type)) {
            // This is the live list, not a copy; changing it changes the map without a save.
            return mMapOrder.get(type);
        }
        return null;
    }

    public ArrayList<Order> get(String... type) {
        // Concatenates the lists in the order the types are given; unknown types are skipped and
        // the result is empty, never null, when none match.
        ArrayList<Order> orders = new ArrayList<>();
        for (String s : type) {
            ArrayList<Order> tmp = get(s);
            if (tmp != null) {
                orders.addAll(tmp);
            }
        }
        return orders;
    }

    public void remove(Order order) {
        String type = order.type;
        if (TextUtils.isEmpty(type)) {
            return;
        }

        if (mMapOrder.containsKey(type)) {
            // Matches through List.remove(Object), that is equals on the given object, unlike rm,
            // which matches by getDbId; the save runs whenever the type exists, even if nothing
            // was removed.
            mMapOrder.get(type).remove(order);
            save2db();
        }
    }

    private void save2db() {
        // Saves run on the single sync thread in call order. The map is copied when the task is
        // queued, so the sync thread never reads it while this thread changes it.
        final HashMap<String, ArrayList<Order>> map = JsonUtil.fromJson(JsonUtil.toJson(mMapOrder), new TypeToken<HashMap<String, ArrayList<Order>>>() {
        }.getType());
        TaskManager.get().addSyncTask(new Task() {
            @Override
            public void exec() {
                // The staff number is read when the task runs on the sync thread, not when it is
                // queued.
                dao().updateByStaffNo(staffNo(), map);
            }
        });
    }

    private HangupOrderDao dao() {
        return DaoManager.get().getHangupOrderDao();
    }

    private String staffNo() {
        return ShopConfUtils.get().getStaff().no;
    }

    public void rm(String order_db_id) {
        // value是一个列表 找到里面的挂单然后删除
        for (String type : mMapOrder.keySet()) {
            ArrayList<Order> orders = mMapOrder.get(type);
            for (Order order : orders) {
                if (order.getDbId().equals(order_db_id)) {
                    // Returning right after the removal stops the for-each loop, which could
                    // otherwise throw ConcurrentModificationException on the changed list; only
                    // the first match is removed, and nothing is saved if none match.
                    orders.remove(order);
                    save2db();
                    return;
                }
            }
        }
    }
}
