/*
 * Carries one Class value, cls, fixed when the event is built.
 */
package cn.ke51.ride.helper.bean.event;

public class FinishActEvent {
    public Class cls;

    public FinishActEvent(Class cls) {
        this.cls = cls;
    }
}
