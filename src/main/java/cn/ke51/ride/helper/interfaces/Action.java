/*
 * Single-argument callback whose invoke returns nothing.
 */
package cn.ke51.ride.helper.interfaces;

public interface Action<T> {
    void invoke(T t);
}
