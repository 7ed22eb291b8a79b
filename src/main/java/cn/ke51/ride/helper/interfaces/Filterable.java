package cn.ke51.ride.helper.interfaces;

/**
 * A range item (supplier or category) that a check or an order can be limited to.
 */
public interface Filterable {
    String getId();

    String getName();
}
