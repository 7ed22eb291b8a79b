/*
 * Generic ORMLite-backed data access base. Each subclass names its entity class. The constructor
 * gets a DatabaseHelper keyed by the stored "SP_SHOP_ID" string and obtains a Dao for that table.
 * Methods wrap single and bulk create, update, delete and query calls. They print and swallow
 * exceptions, returning -1, null or an empty list instead of throwing. Bulk add runs inside one
 * savepoint, and sync replaces the whole table by deleting and then adding.
 */
package cn.ke51.ride.helper.db.dao;

import cn.ke51.ride.helper.App;
import cn.ke51.ride.helper.db.helper.BaseSqliteHelper;
import cn.ke51.ride.helper.db.helper.DatabaseHelper;
import cn.ke51.ride.helper.util.SPUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao<T> {

    private static final String TAG = BaseDao.class.getName();

    protected BaseSqliteHelper helper;

    protected Dao<T, Integer> dao;

    /**
     * Called from the base constructor, before subclass field initializers have run, so
     * implementations must not depend on their own instance fields.
     */
    protected abstract Class getTableClass();

    public BaseDao() {
        helper = DatabaseHelper.getInstance(App.getContext(), SPUtils.getString("SP_SHOP_ID"));
        // When no helper is returned, dao stays null. Methods that call dao without this check
        // throw a NullPointerException, which their own catch prints.
        if (helper != null) {
            dao = helper.getDao(getTableClass());
        }
    }

    /**
     * A failed create is printed and extraction is still attempted. -1 is returned only when
     * extractId itself throws.
     */
    public int add(T data) {
        try {
            dao.create(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            return dao.extractId(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * 批量添加
     */
    public void add(List<T> data) {
        if (dao != null) {
            try {
                // All creates share one thread connection under a savepoint and commit together.
                // An exception skips the remaining rows and rolls back the ones created.
                DatabaseConnection conn = dao.startThreadConnection();
                Savepoint savepoint = conn.setSavePoint(null);
                try {
                    for (T item : data) {
                        dao.create(item);
                    }
                    conn.commit(savepoint);
                } catch (Exception e) {
                    conn.rollback(savepoint);
                    // Rethrown so the outer catch prints it, after the finally block has ended the
                    // thread connection.
                    throw e;
                } finally {
                    dao.endThreadConnection(conn);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteAll() {
        if (dao != null) {
            try {
                // A delete builder with no where clause removes every row in the table.
                dao.deleteBuilder().delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteById(int id) {
        if (dao != null) {
            try {
                dao.deleteById(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void delete(T data) {
        if (dao != null) {
            try {
                dao.delete(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int update(T data) {
        if (dao != null) {
            try {
                // Returns the number of rows updated, or -1 when dao is null or the update throws.
                return dao.update(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public T queryById(int id) {
        try {
            return dao.queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return 所有数据
     */
    public ArrayList<T> queryAll() {
        List<T> list = new ArrayList<>();
        try {
            list = dao.queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (ArrayList<T>) list;
    }

    public T queryFirst() {
        try {
            // All rows are loaded to take the first one. An empty table makes get(0) throw, which
            // is caught, and null is returned.
            return dao.queryForAll().get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void sync(List<T> dataList) {
        // The two steps are not one transaction: deleteAll has already run when add begins, so a
        // failing add rolls back only its own rows and leaves the table empty.
        deleteAll();
        add(dataList);
    }


    public void update(List<T> dataList) {
        // Each row is updated on its own. A failing row is printed and the remaining rows are
        // still tried.
        for (T data : dataList) {
            try {
                dao.update(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param dataArr 可传多个
     */
    public void update(T... dataArr) {
        for (T data : dataArr) {
            try {
                dao.update(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void delete(List<T> dataList) {
        for (T data : dataList) {
            try {
                dao.delete(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
