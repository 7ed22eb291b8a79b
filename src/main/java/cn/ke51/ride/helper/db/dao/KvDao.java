/*
 * String key-value store over KvTable. put writes a value as text. The get overloads read it back
 * either as the raw string or parsed from JSON into a class or generic Type.
 */
package cn.ke51.ride.helper.db.dao;

import cn.ke51.ride.helper.bean.model.KvTable;
import cn.ke51.ride.helper.util.JsonUtil;

import java.lang.reflect.Type;
import java.sql.SQLException;

public class KvDao extends BaseDao<KvTable> {
    private static final String TAG = KvDao.class.getName();

    @Override
    protected Class getTableClass() {
        return KvTable.class;
    }

    public void put(String key, Object value) throws SQLException {
        KvTable table = new KvTable();
        table.key = key;
        // Numbers, booleans and strings are stored through toString, so strings carry no JSON
        // quotes; any other object becomes JSON. For example, put("n", 5) stores 5.
        if (value instanceof Number || value instanceof Boolean
                || value instanceof String) {
            table.value = value.toString();
        } else {
            table.value = JsonUtil.toJson(value);
        }
        // Unlike most methods here, SQL errors propagate to the caller.
        dao.createOrUpdate(table);
    }

    public String get(String key) {
        try {
            KvTable kvTable = dao.queryBuilder().where().eq("key", key).queryForFirst();
            if (kvTable == null) return null;
            return kvTable.value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public <T> T get(String key, Class<T> clazz) {
        String json = get(key);
        // A missing key, or a failed lookup, returns null before any parsing.
        if (json == null) return null;
        return JsonUtil.fromJson(json, clazz);
    }

    public <T> T get(String key, Type type) {
        String json = get(key);
        if (json == null) return null;
        return JsonUtil.fromJson(json, type);
    }
}
