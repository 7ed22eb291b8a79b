/*
 * Three-argument callback whose invoke returns nothing.
 */
package cn.ke51.ride.helper.interfaces;

public interface Action3<A, B, C> {
    void invoke(A a, B b, C c);
}
