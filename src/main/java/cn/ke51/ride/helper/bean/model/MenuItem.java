/*
 * Pairs an int resId with a name, both set by the constructor.
 */
package cn.ke51.ride.helper.bean.model;

public class MenuItem {
    public int resId;
    public String name;

    public MenuItem(int resId, String name) {
        this.resId = resId;
        this.name = name;
    }
}
