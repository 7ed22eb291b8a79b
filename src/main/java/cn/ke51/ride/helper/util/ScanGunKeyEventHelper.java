package cn.ke51.ride.helper.util;

import android.view.KeyEvent;

/**
 * Turns the key presses of a keyboard-wedge scan gun into a barcode: the characters of key-down
 * events are collected (letters in upper case while shift is held) until ENTER, then the listener
 * gets the code.
 */
public class ScanGunKeyEventHelper {

    private final StringBuilder mBuffer = new StringBuilder();

    private OnScanSuccessListener mListener;

    private boolean mShiftDown;

    public void setOnBarCodeCatchListener(OnScanSuccessListener listener) {
        mListener = listener;
    }

    public void analysisKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            mShiftDown = event.getAction() == KeyEvent.ACTION_DOWN;
            return;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            String code = mBuffer.toString();
            mBuffer.setLength(0);
            // An ENTER with nothing collected is not a scan.
            if (!code.isEmpty()) {
                mListener.onScanSuccess(code);
            }
            return;
        }
        char c = toChar(keyCode, mShiftDown || event.isShiftPressed());
        if (c != 0) {
            mBuffer.append(c);
        }
    }

    /**
     * The character a key gives, or 0 for keys that give none.
     */
    private static char toChar(int keyCode, boolean shift) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return (char) ('0' + keyCode - KeyEvent.KEYCODE_0);
        }
        if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            return (char) ('0' + keyCode - KeyEvent.KEYCODE_NUMPAD_0);
        }
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            return (char) ((shift ? 'A' : 'a') + keyCode - KeyEvent.KEYCODE_A);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_MINUS:
                return shift ? '_' : '-';
            case KeyEvent.KEYCODE_PERIOD:
                return '.';
            case KeyEvent.KEYCODE_SLASH:
                return '/';
            case KeyEvent.KEYCODE_SPACE:
                return ' ';
            default:
                return 0;
        }
    }

    /**
     * Receives each complete scanned code.
     */
    public interface OnScanSuccessListener {
        void onScanSuccess(String barcode);
    }
}
