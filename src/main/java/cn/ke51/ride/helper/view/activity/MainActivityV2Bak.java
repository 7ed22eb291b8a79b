/*
 * Runs the main menu screen: it shows the shop name, staff name and product-library state, and
 * turns taps on the menu views into navigation with the right intent extras. On creation it starts
 * a product-list load through TaskManager, whose callbacks rewrite tvProVersion and clear
 * mLoadingProList. initData registers a barcode broadcast receiver, schedules one background
 * promotion-price check and makes sure the websocket is connected. onDestroy unregisters the
 * receiver and cancels the timer. A back press exits only when it follows another within two
 * seconds.
 */
package cn.ke51.ride.helper.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.Shop;
import cn.ke51.ride.helper.bean.core.Staff;
import cn.ke51.ride.helper.bean.event.ScanGunKeyEvent;
import cn.ke51.ride.helper.bean.model.CheckOrderCacheTableModel;
import cn.ke51.ride.helper.bean.result.GetPromotionPriceListResult;
import cn.ke51.ride.helper.db.dao.DaoManager;
import cn.ke51.ride.helper.net.http.HttpManager;
import cn.ke51.ride.helper.net.http.utils.ParamsMap;
import cn.ke51.ride.helper.net.websocket.Airfone;
import cn.ke51.ride.helper.net.websocket.EchoWebSocketManager;
import cn.ke51.ride.helper.task.LoadProListTask;
import cn.ke51.ride.helper.task.TaskListener;
import cn.ke51.ride.helper.task.TaskManager;
import cn.ke51.ride.helper.util.AuthUtils;
import cn.ke51.ride.helper.util.HangUpManager;
import cn.ke51.ride.helper.util.PromotionUtils;
import cn.ke51.ride.helper.util.SPUtils;
import cn.ke51.ride.helper.util.ShopConfUtils;
import cn.ke51.ride.helper.view.widget.dialog.AlertDialog;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivityV2Bak extends BaseActivity {
    /**
     * This is the broadcast action mReceiver listens for; scanned codes arrive in its extras.
     */
    private static final String ACTION_DATA_CODE_RECEIVED = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
    /**
     * These fields are filled by the view binder in initView and cleared on unbind, and they are
     * package-visible so the binder can assign them.
     */
    TextView tvShopName;
    TextView tvStaffNo;
    TextView tvProVersion;

    private LoadProListTask mTaskLoadProList;

    /**
     * True from the start of loadProList until its success or failure callback. While it is true,
     * a tap on the version text only shows a toast and does not start another load.
     */
    private boolean mLoadingProList;

    /**
     * Created in initData and cancelled in onDestroy, which also drops the promotion check if it
     * has not run yet.
     */
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The automatic load passes active=false; the manual reload from the version dialog passes
        // true. loadProList writes to tvProVersion at once, so the view must already be bound when
        // super.onCreate returns.
        loadProList(false);
    }

    @Override
    protected void initData() {
        registerReceiver();

        HangUpManager.get().init();
        AuthUtils.INSTANCE.init();
        mTimer = new Timer();
        // Timer.schedule with only a delay runs the task once, on the Timer's own thread, which is
        // why the network call here is a blocking execute().
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    GetPromotionPriceListResult result = HttpManager.getTp5Api().getPromotePriceList(map()).execute().body();
                    if (result != null && result.isSucceed()) {
                        // The stored version id decides whether the downloaded list replaces the
                        // local promotion data. For example, a stored "12" against a server "13"
                        // triggers a replace, while equal ids leave the data as it is.
                        String local = SPUtils.getString("SP_PROMOTION_VERSION_ID");
                        if (isEmpty(local) || !local.equals(result.result.version_id)) {//云端版本 != 本地版本
                            SPUtils.put("SP_PROMOTION_VERSION_ID", result.result.version_id);
                            PromotionUtils.get().replace(result.result.result);
                        }
                    }
                } catch (IOException e) {
                    // Only I/O failures are caught here, and they are only logged; the check is
                    // not rescheduled.
                    e.printStackTrace();
                }
            }
        }, 2 * 60 * 1000);//2分钟后检查一次促销价格
        EchoWebSocketManager.get().setAirfone(new Airfone() {
        });
        // Connects only when the shared status reads disconnected; any other status leaves the
        // existing connection alone.
        if (EchoWebSocketManager.mCurrentStatus == EchoWebSocketManager.STATUS_DISCONNECTED) {
            EchoWebSocketManager.get().connect();
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_main_v2);
        // Fills tvShopName, tvStaffNo and tvProVersion and wires the click handlers. It must
        // follow setContentView so the ids can be found.
        ButterKnife.bind(this);
        Shop shop = ShopConfUtils.get().getShop();
        Staff staff = ShopConfUtils.get().getStaff();
        // Shop or staff may be missing from the stored configuration; in that case the labels keep
        // their layout text.
        if (shop != null) tvShopName.setText(shop.name);
        if (staff != null) tvStaffNo.setText(staff.name);
    }

    public void loadProList(boolean active) {
        mLoadingProList = true;
        tvProVersion.setTextColor(Color.parseColor("#444444"));

        // Takes the earlier load task out of TaskManager before the replacement is added, so only
        // the newest task is queued from here.
        if (mTaskLoadProList != null) {
            TaskManager.get().removeTask(mTaskLoadProList);
        }
        mTaskLoadProList = new LoadProListTask(new TaskListener() {
            @Override
            public void onSucceed() {

            }

            @Override
            public void onFailed(String errMsg) {
                // The task can finish after the activity is destroyed, so each callback checks
                // isDestroyed before touching views.
                if (isDestroyed()) return;
                toast(errMsg);
                // Leaves the label red with a retry hint ("product load failed, tap to reload").
                // Because mLoadingProList is reset, tapping the label now opens the reload dialog.
                tvProVersion.setText("商品加载失败，点击重新加载");
                tvProVersion.setTextColor(Color.RED);
                mLoadingProList = false;
            }
        }) {
            @Override
            public void onLoadProListProgress(final int cur, final int total) {
                // The progress and success callbacks post to the UI thread before touching
                // tvProVersion.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) return;
                        // With three or fewer steps only a plain message is shown. Otherwise the
                        // float division gives a real fraction: cur 5 of total 20 is 0.25, times
                        // 100 is 25, shown as 25%. Integer division would stay at 0 until the last
                        // step.
                        if (total > 3) {
                            int percent = (int) (cur / (float) total * 100);
                            tvProVersion.setText("正在加载商品..." + percent + "%");
                        } else {
                            tvProVersion.setText("正在加载商品...");
                        }
                    }
                });
            }

            @Override
            public void onLoadSucceed(final String latest_version_id) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) return;
                        mLoadingProList = false;
                        tvProVersion.setText("商品库版本：" + latest_version_id);
                        tvProVersion.setTextColor(Color.parseColor("#444444"));
                    }
                });
            }
        }.setActive(active);
        TaskManager.get().addTask(mTaskLoadProList);
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_check:
                // A stored check order means an earlier stock count was not finished, so the user
                // chooses whether to resume or discard it.
                CheckOrderCacheTableModel model = DaoManager.get().getCheckOrderCacheDao()
                        .query();
                if (model != null) { //存在未完成盘点
                    alert("上次盘点未完成，是否继续？\r\n最后修改时间：" + model.last_modify_time
                            , new OnConfirmListener() {
                                @Override
                                public void ok() {
                                    //未完成盘点
                                    ParamsMap map = map();
                                    // Only non-empty fields become extras, so CheckActivity
                                    // receives just the parts of the cached order that were saved.
                                    if (notEmpty(model.remark)) {
                                        map.add("EXTRA_RANGE_REMARK", model.remark);
                                    }
                                    if (notEmpty(model.rang_type)) {
                                        map.add("EXTRA_RANGE_TYPE", model.rang_type);
                                    }
                                    if (notEmpty(model.ids)) {
                                        map.add("EXTRA_IDS", model.ids);
                                    }
                                    if (notEmpty(model.content_json)) {
                                        map.add("EXTRA_PRO_LIST_JSON", model.content_json);
                                    }
                                    if (notEmpty(model.planId)) {
                                        map.add("EXTRA_PLAN_ID", model.planId);
                                    }
                                    goToActivity(CheckActivity.class, map);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //放弃未完成盘点
                                    DaoManager.get().getCheckOrderCacheDao().deleteAll();
                                    // Discarding deletes every cached check order before a new
                                    // count starts, so this prompt does not appear again for that
                                    // order.
                                    goToActivity(CheckPrepareNewActivity.class, map("target", "TARGET_CHECK"));
                                }
                            });
                } else {
                    goToActivity(CheckPrepareNewActivity.class, map("target", "TARGET_CHECK"));
                }
                break;
            case R.id.rl_label_print:
                goToActivity(PreAddPrintOrderActivity.class);
                break;
            case R.id.rl_alter_pro_price:
                goToActivity(PreAlterPriceActivity.class);
                break;
            // The four purchase entries share PurchasePrepareActivity and differ only in the
            // EXTRA_PURCHASE_TYPE text: stock in, new product receipt, order and return.
            case R.id.rl_purchase:
                goToActivity(PurchasePrepareActivity.class, map("target", "TARGET_PURCHASE")
                        .add("EXTRA_PURCHASE_TYPE", "进货"));
                break;
            case R.id.rl_first_purchase:
                goToActivity(PurchasePrepareActivity.class, map("target", "TARGET_PURCHASE")
                        .add("EXTRA_PURCHASE_TYPE", "新品收货"));
                break;
            case R.id.rl_order:
                goToActivity(PurchasePrepareActivity.class, map("target", "TARGET_PURCHASE")
                        .add("EXTRA_PURCHASE_TYPE", "订货"));
                break;
            case R.id.rl_refund:
                goToActivity(PurchasePrepareActivity.class, map("target", "TARGET_PURCHASE")
                        .add("EXTRA_PURCHASE_TYPE", "退货"));
                break;
            case R.id.rl_create_pro:
                goToActivity(CreateProActivity.class);
                break;
            case R.id.rl_query:
                goToActivity(QueryProductActivity.class);
                break;
            case R.id.tv_staff_no:
                // Tapping the staff name works as a logout: the saved password is blanked,
                // LoginActivity is opened and this screen closes.
                SPUtils.put("SP_ENCRYPTED_PASSWORD", "");
                goToActivity(LoginActivity.class);
                finish();
                break;
            case R.id.rl_promotion:
                goToActivity(PreAddPromotionActivity.class);
                break;
            case R.id.tv_pro_version:
                // Ignores the tap while a load is running, so a manual reload cannot replace a
                // task that is still in progress.
                if (mLoadingProList) {
                    toast("正在加载商品...");
                    return;
                }
                // Confirming calls loadProList(true); the hint shows the version id currently
                // stored in ShopConfUtils.
                new AlertDialog(this) {
                    @Override
                    public void onConfirm() {
                        loadProList(true);
                    }
                }.setTitle("更新商品数据")
                        .setConfirmText("更新")
                        .setHint("当前商品库版本：" + ShopConfUtils.get().getProListVerId())
                        .show();
                break;
            case R.id.rl_history:
                goToActivity(HistoryActivity.class);
                break;
            // Request and distribution orders share one screen and are told apart by
            // EXTRA_ORDER_TYPE.
            case R.id.rl_want_goods:
                goToActivity(PreAddGoodsFlowOrderActivity.class, map("EXTRA_ORDER_TYPE", "要货"));
                break;
            case R.id.rl_delivery_goods:
                goToActivity(PreAddGoodsFlowOrderActivity.class, map("EXTRA_ORDER_TYPE", "配货"));
                break;
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DATA_CODE_RECEIVED);
        registerReceiver(mReceiver, filter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the data extra first and falls back to barcode; if both are empty, no event is
            // posted.
            String code = intent.getStringExtra("data");
            if (TextUtils.isEmpty(code)) {
                code = intent.getStringExtra("barcode");
            }
            // Posts the code on the default EventBus, so it reaches whatever is subscribed to
            // ScanGunKeyEvent rather than being handled here.
            if (!TextUtils.isEmpty(code)) {
                EventBus.getDefault().post(new ScanGunKeyEvent(code));
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Matches the registration in initData; a receiver left registered when the activity is
        // destroyed is reported as leaked by the platform.
        unRegisterReceiver();
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    private void unRegisterReceiver() {
        unregisterReceiver(mReceiver);
    }

    /**
     * Holds the time of the last back press that showed the exit toast; 0 means there has been
     * none yet.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            // Example: a press at 10000 ms with firstTime 0 differs by 10000, so it shows the
            // toast and stores 10000. A press at 11500 differs by 1500, so finish() runs.
            if (secondTime - firstTime > 2 * 1000) {
                toast("双击退出");
                firstTime = secondTime;
                return true;
            } else {
                finish();
            }
        }
        // Reached for other keys, and after finish() on the second back press; the first press
        // already returned true and was consumed.
        return super.onKeyUp(keyCode, event);
    }

}
