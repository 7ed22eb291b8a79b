package cn.ke51.ride.helper.bean.result;

import cn.ke51.ride.helper.bean.core.Shop;
import cn.ke51.ride.helper.bean.core.Staff;

/**
 * A staff login: the session, and the shop and staff it is for.
 */
public class LoginResult extends BaseResult {
    public String sessionid;
    public String jwt_token;
    public Shop shop;
    public Staff staff;
}
