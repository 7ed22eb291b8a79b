package cn.ke51.ride.helper.bean.result;

import java.util.List;

/**
 * One page of a list, and how many items the whole list has.
 */
public class PagingData<T> {
    public List<T> data;
    public int total;
}
