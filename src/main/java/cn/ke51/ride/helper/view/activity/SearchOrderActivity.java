/*
 * Searches orders of one type by keyword and lets the caller view them or pick one or more,
 * depending on a select mode passed in the intent. A search starts from the IME send or Enter key,
 * the search row, a scanner key event, or automatically once when the view is built. Each search
 * runs a SearchOrderTask through TaskManager and refills the shared mListOrder that the adapter
 * displays. In multi mode, taps toggle orders in mMapSelectedOrder, and the close button returns
 * them as JSON with result code 773. Single mode returns the tapped order at once with the same
 * code.
 */
package cn.ke51.ride.helper.view.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import cn.ke51.ride.helper.App;
import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.Order;
import cn.ke51.ride.helper.bean.event.ScanGunKeyEvent;
import cn.ke51.ride.helper.bean.result.SettingResult;
import cn.ke51.ride.helper.task.SearchOrderTask;
import cn.ke51.ride.helper.task.TaskListener;
import cn.ke51.ride.helper.task.TaskManager;
import cn.ke51.ride.helper.util.JsonUtil;
import cn.ke51.ride.helper.util.ScanGunKeyEventHelper;
import cn.ke51.ride.helper.util.ShopConfUtils;
import cn.ke51.ride.helper.view.adapter.recycleapter.SimpleRecycleViewAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;


public class SearchOrderActivity extends BaseActivity implements ScanGunKeyEventHelper.OnScanSuccessListener {

    EditText etSearch;
    RecyclerView rvOrder;
    LinearLayout llEmpty;

    /**
     * Select modes from EXTRA_SELECT_MODE. look_over only displays, single returns the tapped
     * order, and multi toggles a selection. Any other non-empty value also falls into the toggle
     * branch of the item click handler.
     */
    private static final String MODE_LOOK_OVER = "look_over";
    private static final String MODE_SINGLE = "single";
    private static final String MODE_MULTI = "multi";

    private String mSelectMode = MODE_LOOK_OVER;
    /**
     * Passed unchanged to every SearchOrderTask.
     */
    private String mOrderType = "";
    private SettingResult.Result mSettingList;
    private List<Order> mListOrder;
    /**
     * Selected orders keyed by order number, so two results sharing a number count as one
     * selection. search never clears this map, so a selection can span several keywords.
     */
    private HashMap<String, Order> mMapSelectedOrder;
    private SimpleRecycleViewAdapter<Order> mAdapter;
    private ScanGunKeyEventHelper mScanGunKeyEventHelper;

    @Override
    protected void initData() {
        String selectMode = getStringExtra("EXTRA_SELECT_MODE");
        if (!TextUtils.isEmpty(selectMode)) {
            mSelectMode = selectMode;
        }
        mOrderType = getStringExtra("EXTRA_ORDER_TYPE");
        mListOrder = new ArrayList<>();
        mMapSelectedOrder = new HashMap<>();
        EventBus.getDefault().register(this);
        mScanGunKeyEventHelper = new ScanGunKeyEventHelper();
        mScanGunKeyEventHelper.setOnBarCodeCatchListener(this);
        // Read once here, while search reads a setting from it on every result.
        mSettingList = ShopConfUtils.get().getSettingList();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search_order);
        ButterKnife.bind(this);
        statusBarLightMode();
        // The adapter wraps the mListOrder instance created in initData. That instance must never
        // be replaced, and search only clears and refills it.
        setupAdapter();
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_SEND and a hardware Enter both trigger a search. event can be null
                // when the action comes from the soft keyboard, hence the null check before
                // reading its key code.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    search(etSearch.getText().toString());
                    return true;
                }
                return false;
            }
        });

        // Runs one search with the box's initial text as soon as the screen is built, so the list
        // is filled before the user types.
        onViewClicked(findViewById(R.id.rl_search));
    }


    public void onEventMainThread(ScanGunKeyEvent scanGunKeyEvent) {
        if (!isFront()) return;
    }

    private void setupAdapter() {
        mAdapter = new SimpleRecycleViewAdapter<Order>(this, mListOrder, R.layout.item_search_order) {
            @Override
            protected void setup(SimpleRecycleViewAdapter.SimpleRecyclerHolder holder, int position, Order data) {
                final TextView tvNo = holder.findView(R.id.item_tv_no);
                final TextView tvRemark = holder.findView(R.id.item_tv_remark);
                final TextView tvTime = holder.findView(R.id.item_tv_time);
                final CheckBox cbSelector = holder.findView(R.id.item_cb_selector);
                String no = data.no;
                String time = data.create_time;
                String title = data.getOrderTitle();
                tvNo.setText(no);
                tvTime.setText(time);
                tvRemark.setText(title);
                // The checkbox state comes from the selection map on every bind, so a recycled row
                // never keeps another order's check.
                cbSelector.setChecked(mMapSelectedOrder.containsKey(no));
            }
        };
        mAdapter.setOnItemClickListener(new SimpleRecycleViewAdapter.OnItemClickListener<Order>() {
            @Override
            public void onItemClick(Order order, int position) {
                String selectMode = mSelectMode;
                if (TextUtils.isEmpty(selectMode) || selectMode.equals(MODE_LOOK_OVER))
                    return;
                if (selectMode.equals(MODE_SINGLE)) {
                    Intent intent = new Intent();
                    ArrayList<Order> list = new ArrayList<>();
                    list.add(order);
                    intent.putExtra("EXTRA_ORDER_LIST_JSON", JsonUtil.toJson(list));
                    // 773 is the same result code the close button uses, and the caller receives a
                    // one-element JSON list.
                    setResult(773, intent);
                    finish();
                } else {
                    String orderNo = order.no;
                    if (mMapSelectedOrder.containsKey(orderNo)) {
                        mMapSelectedOrder.remove(orderNo);
                    } else {
                        mMapSelectedOrder.put(orderNo, order);
                    }
                    // Rebinds all rows so each checkbox reflects the toggled entry.
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        rvOrder.setAdapter(mAdapter);
        rvOrder.setLayoutManager(new LinearLayoutManager(this));
        rvOrder.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                // Close always returns a result. In look_over and single modes the map is empty,
                // so the JSON is an empty list, and HashMap iteration gives the selected orders in
                // no fixed order.
                Intent intent = new Intent();
                ArrayList<Order> list = new ArrayList<>();
                for (Map.Entry<String, Order> entry : mMapSelectedOrder.entrySet()) {
                    list.add(entry.getValue());
                }
                intent.putExtra("EXTRA_ORDER_LIST_JSON", JsonUtil.toJson(list));
                setResult(773, intent);
                finish();
                break;
            case R.id.rl_search:
                search(etSearch.getText().toString());
                break;
        }
    }

    private void search(final String keyword) {
        showProgressDialog();
        TaskManager.get().addTask(new SearchOrderTask(mOrderType, keyword) {
            @Override
            public void onCompleted(final List<Order> orders) {
                // The list is cleared and refilled in place because the adapter holds this same
                // instance.
                mListOrder.clear();
                mListOrder.addAll(orders);
                // When that setting equals the literal "是", orders with generate_purchase_flag 1
                // are dropped, so three results flagged 0, 1, 0 leave two rows. iterator.remove
                // lets the list shrink during the loop without a ConcurrentModificationException.
                if (mSettingList.getPurchase_pre_order_reference_once().equals("是")) {
                    Iterator<Order> iterator = mListOrder.iterator();
                    while (iterator.hasNext()) {
                        Order next = iterator.next();
                        if (next.generate_purchase_flag == 1) {
                            iterator.remove();
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                boolean empty = isEmpty(mListOrder);
                // Because filtering runs first, llEmpty and the toast can appear even when the
                // task returned orders.
                llEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
                if (empty) {
                    toast("未找到相关订单");
                }
                // After 200 ms the keyword is written back into the box and selected, so the next
                // keystroke replaces it, and the keyboard is hidden.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        etSearch.setText(keyword);
                        etSearch.selectAll();
                        hideSoftInput(etSearch);
                        notEmpty(keyword);
                    }
                }, 200);
                String selectMode = mSelectMode;
                if (selectMode.equals(MODE_LOOK_OVER)) {
                    int size = mListOrder.size();
                }
            }
        }.setListener(new TaskListener() {
            @Override
            public void onSucceed() {
                dismissProgressDialog();
            }

            @Override
            public void onFailed(String errMsg) {
                toast(errMsg);
                dismissProgressDialog();
            }
        }));
    }


    @Override
    protected String getHeadBarTitle() {
        return "搜索";
    }


    @Override
    public void onScanSuccess(String barCode) {
        // A scanned code is searched directly, and the box only shows it later through the delayed
        // step in search.
        search(barCode);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Events with no device, or from a device whose name contains "mtk", skip scanner handling
        // entirely.
        InputDevice device = keyEvent.getDevice();
        if (device == null || device.getName().contains("mtk")) {
            return super.dispatchKeyEvent(keyEvent);
        }
        // Only on these two device kinds is a scan taken from the event. In every branch the event
        // still goes on to normal dispatch afterwards.
        if (App.isIDataDevice() || App.isCTDevice()) {
            // these scanners deliver the whole barcode as one multi-character event
            if (keyEvent.getAction() == KeyEvent.ACTION_MULTIPLE) {
                String keyValue = keyEvent.getCharacters();
                if (!TextUtils.isEmpty(keyValue)) {
                    onScanSuccess(keyValue);
                }
            }
        } else if ("Virtual".equals(device.getName())) {
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Makes the title view focusable and gives it focus, which takes focus away from etSearch.
     */
    private void requestFocus() {
        View titlebar = findViewById(R.id.tv_title);
        titlebar.setFocusable(true);
        titlebar.setFocusableInTouchMode(true);
        titlebar.requestFocus();
        titlebar.findFocus();
    }
}
