/*
 * Staff member record, filled from the login reply's staff field.
 */
package cn.ke51.ride.helper.bean.core;

public class Staff {
    public String id;
    public String no;
    public String name;
    public String company_id;
}
