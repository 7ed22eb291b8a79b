/*
 * Shop identified by id alone: equals and hashCode ignore name, so shops with equal ids match in
 * sets and maps.
 */
package cn.ke51.ride.helper.bean.core;

import android.text.TextUtils;

public class Shop {
    public String id;
    public String name;

    @Override
    public boolean equals(Object o) {
        return o instanceof Shop && TextUtils.equals(id, ((Shop) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
