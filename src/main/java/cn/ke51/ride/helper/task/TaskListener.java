/*
 * Receives the outcome of a task, posted by Task.run on the main thread.
 */
package cn.ke51.ride.helper.task;

public interface TaskListener {
    void onSucceed();

    void onFailed(String errMsg);
}
