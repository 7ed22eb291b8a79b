/*
 * Base class for background work. Subclasses put their work in exec, and TaskManager runs the task
 * as a Runnable once execute() hands it over. run() turns the outcome of exec into callbacks
 * posted to the main thread: onSucceed on a normal return, and onFailed with the exception message
 * on a throw, or onError if no listener is set. Subclasses stop with a user-facing message by
 * calling error(), which throws, and post their own UI work with runOnMainThread.
 */
package cn.ke51.ride.helper.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.ke51.ride.helper.bean.result.BaseResult;
import cn.ke51.ride.helper.net.http.utils.ParamsMaker;
import cn.ke51.ride.helper.net.http.utils.ParamsMap;

import java.util.ArrayList;

public abstract class Task implements Runnable {

    /**
     * Created lazily on first use and bound to the main looper, so posts go to the UI thread from
     * any thread.
     */
    private Handler mHandler;
    public int type = -1;
    protected TaskListener listener = null;
    public int id;

    public Task() {

    }

    public Task(TaskListener listener) {
        this.listener = listener;
    }

    public Task(TaskListener listener, int id) {
        this.listener = listener;
        this.id = id;
    }

    public Task setListener(TaskListener listener) {
        this.listener = listener;
        return this;
    }

    public void execute() {
        TaskManager.get().addTask(this);
    }

    @Override
    public void run() {
        try {
            exec();
            // Callbacks that exec posted earlier are already queued, so they run before onSucceed.
            if (listener != null) {
                runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        listener.onSucceed();
                    }
                });
            }
            return;
        } catch (final Exception e) {
            // The message is captured here because the callback runs later, on the main thread.
            final String msg = e.getMessage();
            e.printStackTrace();
            runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    // A set listener takes the failure, and onError is called only when there is
                    // none.
                    if (listener != null) {
                        listener.onFailed(msg);
                    } else {
                        onError(msg);
                    }
                }
            });
        }
    }

    public abstract void exec() throws Exception;

    public void onError(String msg) {
        //这里可以显示错误信息
    }

    /**
     * An interrupt is only logged, and the caller carries on as if the full time had passed.
     */
    public void sleep(long millis) {

        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Always throws, so no code after a call to it runs. run() passes the message on as the
     * failure text.
     */
    protected void error(String errMsg) throws Exception {
        throw new Exception(errMsg);
    }

    /**
     * 走后台线程的时候，UI改变放在这里，否则会报错
     *
     * @param action
     */
    public void runOnMainThread(Runnable action) {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        // post() queues the action, so it runs after the current main-thread work, even when
        // called from the main thread.
        mHandler.post(action);
    }

    /**
     * Uses the server's error message as the failure text.
     */
    protected void error(BaseResult result) throws Exception {
        throw new Exception(result.errmsg);
    }

    public ParamsMap map() {
        return ParamsMaker.get().make();
    }

    public ParamsMap map(String key, String value) {
        return ParamsMaker.get().make(key, value);
    }

    /**
     * Only null, strings and ArrayLists can count as empty; any other type, such as another List,
     * always returns false.
     */
    protected boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof String) {
            return TextUtils.isEmpty((String) obj);
        }
        if (obj instanceof ArrayList) {
            return ((ArrayList) obj).isEmpty();
        }
        return false;
    }
}
