/*
 * Carries one code string, taken as is from the constructor argument.
 */
package cn.ke51.ride.helper.bean.event;

public class ScanGunKeyEvent {
    public String code;

    public ScanGunKeyEvent(String code) {
        this.code = code;
    }
}
