/*
 * Reply whose shop list arrives in the result key and is read through getShopList.
 */
package cn.ke51.ride.helper.bean.result;

import cn.ke51.ride.helper.bean.core.Shop;

import java.util.List;

public class GetShopListResult extends BaseResult {
    private List<Shop> result;

    public List<Shop> getShopList() {
        return result;
    }
}
