/*
 * An empty public class that declares no fields or methods.
 */
package cn.ke51.ride.helper.util;

public class DataPicker {
}
