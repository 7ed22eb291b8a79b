package cn.ke51.ride.helper.bean.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "hangup_order")
public class HangupOrderTableModel {

    /**
     * ORMLite needs the no-arg constructor below to build rows on query; id is assigned by the
     * database on insert.
     */
    @DatabaseField(generatedId = true)
    public int id;

    // 用户的用户名
    @DatabaseField()
    public String staff_no;

    @DatabaseField()
    public String content_json;

    public HangupOrderTableModel(String staff_no, String content_json) {
        this.staff_no = staff_no;
        this.content_json = content_json;
    }

    public HangupOrderTableModel() {
    }
}
