/*
 * Interface for receiving an activity result's request code, result code and intent.
 */
package cn.ke51.ride.helper.other;

import android.content.Intent;

public interface OnActivityResultHandler {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
