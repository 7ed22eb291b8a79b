/*
 * Supplier record exposing id and name through Filterable, so it can be chosen as a range item.
 */
package cn.ke51.ride.helper.bean.core;

import cn.ke51.ride.helper.interfaces.Filterable;

public class Supplier implements Filterable {
    public String id;
    public String no;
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
