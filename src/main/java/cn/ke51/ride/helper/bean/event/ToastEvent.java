/*
 * Carries a message text and an isLong flag, both fixed at construction.
 */
package cn.ke51.ride.helper.bean.event;

public class ToastEvent {
    public String msg;
    public boolean isLong;

    public ToastEvent(String msg, boolean isLong) {
        this.msg = msg;
        this.isLong = isLong;
    }
}
