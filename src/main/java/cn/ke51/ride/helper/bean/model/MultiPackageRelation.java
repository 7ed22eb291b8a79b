/*
 * Holds a big and a small string together with a float rate.
 */
package cn.ke51.ride.helper.bean.model;

public class MultiPackageRelation {
    public String big;
    public String small;
    public float rate;
}
