/*
 * Reply holding the category list under the list key, plus the status fields.
 */
package cn.ke51.ride.helper.bean.result;

import cn.ke51.ride.helper.bean.core.Cate;

import java.util.List;

public class GetCateListResult extends BaseResult {
    public List<Cate> list;
}
