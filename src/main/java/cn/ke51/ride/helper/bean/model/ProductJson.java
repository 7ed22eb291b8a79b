package cn.ke51.ride.helper.bean.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One page of the product library, stored as a JSON list of products.
 */
@DatabaseTable(tableName = "product_json")
public class ProductJson {
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
