/*
 * Maps a cached check order to the ORMLite table check_order_cache. The five-argument constructor
 * stamps last_modify_time from DateUtil.getCurSimpleDate and stores content, remark, ids,
 * rang_type and planId as strings. The empty constructor lets ORMLite build instances when it
 * reads rows.
 */
package cn.ke51.ride.helper.bean.model;

import cn.ke51.ride.helper.util.DateUtil;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "check_order_cache")
public class CheckOrderCacheTableModel {

    /**
     * ORMLite assigns myId on insert, so instances built here hold 0 until saved.
     */
    @DatabaseField(generatedId = true)
    public int myId;

    @DatabaseField
    public String last_modify_time;

    /**
     * 盘点单的内容
     */
    @DatabaseField
    public String content_json;
    /**
     * 盘点单列表备注
     */
    @DatabaseField
    public String remark;

    @DatabaseField
    public String ids;

    /**
     * 盘点范围类型
     */
    @DatabaseField
    public String rang_type;

    @DatabaseField
    public String planId;

    public CheckOrderCacheTableModel(String content_json, String remark, String ids, String rang_type, String planId) {
        last_modify_time = DateUtil.getCurSimpleDate();
        this.content_json = content_json;
        this.remark = remark;
        this.ids = ids;
        this.rang_type = rang_type;
        this.planId = planId;
    }

    public CheckOrderCacheTableModel() {
    }
}
