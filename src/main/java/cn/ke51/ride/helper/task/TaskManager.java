/*
 * Runs background work on two executors and posts delayed callbacks to the main thread, all
 * through one shared instance created on the first get() call. addTask sends a Task to a bounded
 * pool that runs tasks in parallel and silently drops overflow, addSyncTask sends it to a single
 * thread that runs tasks one at a time in submission order, and delay posts a Runnable to the main
 * looper.
 */
package cn.ke51.ride.helper.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 统一管理异步任务的Task
 */

public class TaskManager {

    // 核心线程数，同时也是等待队列的长度
    private static final int POOL_CORE_SIZE = 2;

    // 最大线程数，线程和队列都满时新的Task会被丢弃
    private static final int POOL_MAX_SIZE = 6;

    private Handler mHandler;

    private static TaskManager mTaskManager;

    //异步线程池
    private ThreadPoolExecutor mExecutorAsync = null;

    //同步线程池
    private ExecutorService mExecutorSync = null;

    /**
     * With 2 core threads, a queue of 2 and at most 6 threads, up to 8 tasks can be held at once:
     * the first 2 start, the next 2 wait, the next 4 get extra threads, and a 9th is discarded
     * with no error; extra threads idle for 30 seconds end.
     */
    private TaskManager() {
        //实例化
        mExecutorAsync = new ThreadPoolExecutor(POOL_CORE_SIZE,
                POOL_MAX_SIZE,
                30L,
                TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(POOL_CORE_SIZE),
                new ThreadPoolExecutor.DiscardPolicy());

        mExecutorSync = Executors.newSingleThreadExecutor();

        mHandler = new Handler(Looper.getMainLooper());
    }

    public static TaskManager get() {
        if (mTaskManager == null) {
            mTaskManager = new TaskManager();
        }
        return mTaskManager;
    }

    public void addTask(ThreadPoolExecutor executor, Task task) {
        executor.execute(task);
    }

    public void addTask(Task task) {
        addTask(mExecutorAsync, task);
    }

    public void addSyncTask(Task task) {
        mExecutorSync.execute(task);
    }

    /**
     * Only a task still waiting in the async queue can be removed; one already running is not
     * stopped.
     */
    public void removeTask(Task task) {
        mExecutorAsync.remove(task);
    }

    public void delay(Runnable runnable) {
        // The runnable runs on the main thread, after 200 ms unless a delay is given.
        delay(runnable, 200);
    }

    public void delay(Runnable runnable, long delay) {
        mHandler.postDelayed(runnable, delay);
    }

    public ExecutorService getExecutorSync() {
        return mExecutorSync;
    }

    public ThreadPoolExecutor getExecutorAsync() {
        return mExecutorAsync;
    }
}
