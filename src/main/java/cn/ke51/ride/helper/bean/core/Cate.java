/*
 * Category row stored by ORMLite with id as its primary key, exposing id and name through
 * Filterable so it can serve as a range item.
 */
package cn.ke51.ride.helper.bean.core;

import cn.ke51.ride.helper.interfaces.Filterable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A product category.
 */
@DatabaseTable(tableName = "cate")
public class Cate implements Filterable {
    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String name;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
}
