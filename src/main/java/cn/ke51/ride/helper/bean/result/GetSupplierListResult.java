/*
 * Reply holding the supplier list under the supplier key, plus status fields.
 */
package cn.ke51.ride.helper.bean.result;

import cn.ke51.ride.helper.bean.core.Supplier;

import java.util.List;

public class GetSupplierListResult extends BaseResult {
    public List<Supplier> supplier;
}
