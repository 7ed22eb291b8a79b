/*
 * Reply holding one page of extra-barcode relations; current_page and last_page tell a caller
 * whether more pages remain.
 */
package cn.ke51.ride.helper.bean.result;

import cn.ke51.ride.helper.bean.core.MultiBarcodeProRelation;

import java.util.List;

public class MultiBarcodeProRelationListResult extends BaseResult {
    public Page list;

    public static class Page {
        public int current_page;
        public int last_page;
        public List<MultiBarcodeProRelation> data;
    }
}
