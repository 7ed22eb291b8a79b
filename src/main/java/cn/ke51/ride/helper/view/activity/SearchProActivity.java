/*
 * Searches products by keyword or scanned barcode and acts on a tapped result according to a mode
 * passed in an intent extra. Depending on the mode, a tap opens the product detail screen, returns
 * the product and finishes, posts the pick on EventBus, or toggles the product in a picked set.
 * search runs a SearchProTask through TaskManager and applies its results on the UI thread. The
 * picked set, mMapPro, is keyed by bar code, drives the row checkboxes, and is returned as JSON
 * when the close icon is tapped.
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
import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.bean.event.FinishActEvent;
import cn.ke51.ride.helper.bean.event.ProSelectEvent;
import cn.ke51.ride.helper.bean.event.ScanGunKeyEvent;
import cn.ke51.ride.helper.task.SearchProTask;
import cn.ke51.ride.helper.task.TaskListener;
import cn.ke51.ride.helper.task.TaskManager;
import cn.ke51.ride.helper.util.JsonUtil;
import cn.ke51.ride.helper.util.ScanGunKeyEventHelper;
import cn.ke51.ride.helper.view.adapter.recycleapter.SimpleRecycleViewAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchProActivity extends BaseActivity implements ScanGunKeyEventHelper.OnScanSuccessListener {

    /**
     * Intent extra key whose value selects one of the four modes; a missing or empty value leaves
     * mSelectMode at MODE_LOOK_OVER.
     */
    private static final String EXTRA_SELECT_MODE = "EXTRA_SELECT_MODE";
    /**
     * 查看
     */
    private static final String MODE_LOOK_OVER = "look_over";
    /**
     * 单选
     */
    private static final String MODE_SINGLE = "single";
    /**
     * 连续单选
     */
    private static final String MODE_CONTINUE = "continue";
    /**
     * 多选
     */
    private static final String MODE_MULTI = "multi";

    /**
     * A value matching none of the four constants still reaches the default branch in onItemClick,
     * so it behaves like MODE_MULTI.
     */
    private String mSelectMode = MODE_LOOK_OVER;

    EditText etSearch;
    RecyclerView rvPro;
    LinearLayout llEmpty;

    private List<Product> mListPro;
    private SimpleRecycleViewAdapter<Product> mAdapter;
    private ScanGunKeyEventHelper mScanGunKeyEventHelper;
    /**
     * Picked products keyed by bar_code, so products sharing a code collapse to one entry, and a
     * product from a later search shows as checked if its code was picked earlier.
     */
    private HashMap<String, Product> mMapPro;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search_pro);
        ButterKnife.bind(this);
        statusBarLightMode();
        setupAdapter();
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the IME send action or an Enter key event submits the current text;
                // returning true consumes it so the edit box does not handle it further.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search(etSearch.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    public void onEventMainThread(ScanGunKeyEvent event) {
        if (!isFront())
            return;
    }

    @Override
    protected String getHeadBarTitle() {
        return "搜索";
    }

    @Override
    protected void initData() {
        String mode = getStringExtra(EXTRA_SELECT_MODE);
        if (!TextUtils.isEmpty(mode))
            mSelectMode = mode;
        mListPro = new ArrayList<>();
        mMapPro = new HashMap<>();
        // Registering here lets the onEventMainThread methods receive posted events, including
        // FinishActEvent.
        EventBus.getDefault().register(this);
        mScanGunKeyEventHelper = new ScanGunKeyEventHelper();
        mScanGunKeyEventHelper.setOnBarCodeCatchListener(this);
    }

    private void setupAdapter() {
        (mAdapter = new SimpleRecycleViewAdapter<Product>(this, mListPro, R.layout.item_search_pro) {
            @Override
            protected void setup(SimpleRecyclerHolder holder, int position, Product data) {
                TextView tvName = holder.findView(R.id.item_tv_name);
                TextView tvBarCode = holder.findView(R.id.item_tv_bar_code);
                CheckBox cbSelector = holder.findView(R.id.item_cb_selector);
                String barCode = data.bar_code;
                tvName.setText(data.name);
                tvBarCode.setText("条码:" + barCode);
                // The checkbox reflects only membership in mMapPro, which is why the multi-select
                // branch calls notifyDataSetChanged after every toggle.
                cbSelector.setChecked(mMapPro.containsKey(barCode));
            }
        }).setOnItemClickListener(new SimpleRecycleViewAdapter.OnItemClickListener<Product>() {
            @Override
            public void onItemClick(Product data, int position) {
                String mode = mSelectMode;
                // An empty mode also falls back to viewing, which opens the detail screen with the
                // product serialized as JSON.
                if (TextUtils.isEmpty(mode) || mode.equals(MODE_LOOK_OVER)) {
                    goToActivity(ProductDetailActivity.class, map("EXTRA_PRO_JSON", JsonUtil.toJson(data)));
                } else {
                    switch (mode) {
                        case MODE_SINGLE:
                            resultAndFinish(data);
                            break;
                        case MODE_CONTINUE:
                            // The screen stays open in this mode and posts each tapped product, so
                            // repeated taps yield repeated events.
                            EventBus.getDefault().post(new ProSelectEvent(data));
                            break;
                        default:
                            String barCode = data.bar_code;
                            // Tapping a picked row removes it and tapping an unpicked row adds it,
                            // so tapping A, then B, then A leaves only B picked.
                            if (mMapPro.containsKey(barCode)) {
                                mMapPro.remove(barCode);
                            } else {
                                mMapPro.put(barCode, data);
                            }
                            mAdapter.notifyDataSetChanged();
                            break;
                    }
                }
            }
        });
        rvPro.setAdapter(mAdapter);
        rvPro.setLayoutManager(new LinearLayoutManager(this));
        rvPro.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    /**
     * The single product is wrapped in a one-element list so the receiver reads the same
     * EXTRA_PRO_LIST_JSON shape as on the close-icon path.
     */
    private void resultAndFinish(Product data) {
        Intent intent = new Intent();
        ArrayList<Product> list = new ArrayList<>();
        list.add(data);
        intent.putExtra("EXTRA_PRO_LIST_JSON", JsonUtil.toJson(list));
        setResult(771, intent);
        finish();
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Returns every value in mMapPro in HashMap iteration order, which is unspecified;
            // when nothing is picked, an empty list is serialized.
            case R.id.iv_close:
                Intent intent = new Intent();
                ArrayList<Product> list = new ArrayList<>();
                for (Map.Entry<String, Product> entry : mMapPro.entrySet()) {
                    list.add(entry.getValue());
                }
                intent.putExtra("EXTRA_PRO_LIST_JSON", JsonUtil.toJson(list));
                setResult(771, intent);
                finish();
                break;
            case R.id.rl_search:
                search(etSearch.getText().toString());
                break;
        }
    }

    private void search(final String keyword) {
        showProgressDialog();
        // The progress dialog shown above is dismissed by the TaskListener below, whether the task
        // succeeds or fails.
        TaskManager.get().addTask((new SearchProTask(keyword) {
            @Override
            public void onCompleted(final ArrayList<Product> prolist) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and refilling the list keeps the same instance that
                        // setupAdapter gave to the adapter, so notifyDataSetChanged sees the new
                        // rows.
                        mListPro.clear();
                        mListPro.addAll(prolist);
                        mAdapter.notifyDataSetChanged();
                        boolean isEmpty = isEmpty(mListPro);
                        llEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                        if (isEmpty) {
                            toast("未找到相关商品");
                        }
                        // After a 200 ms delay the keyword is written back into the box and fully
                        // selected, so the next typed text or scan replaces it; the soft keyboard
                        // is hidden at the same time.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                etSearch.setText(keyword);
                                etSearch.selectAll();
                                hideSoftInput(etSearch);
                                notEmpty(keyword);
                            }
                        }, 200);

                        // A single hit is acted on without waiting for a tap. In look-over mode it
                        // opens the detail screen. In single mode it returns the product only if
                        // the keyword equals its bar_code exactly: a search for "123" returning
                        // one product coded "123" finishes at once, while a name search with one
                        // match still waits for a tap.
                        boolean hasOneResult = mListPro.size() == 1;
                        if (mSelectMode.equals(MODE_LOOK_OVER) && hasOneResult) {
                            goToActivity(ProductDetailActivity.class, map("EXTRA_PRO_JSON", JsonUtil.toJson(mListPro.get(0))));
                        } else if (mSelectMode.equals(MODE_SINGLE) && hasOneResult && keyword.equals(mListPro.get(0).bar_code)) {
                            resultAndFinish(mListPro.get(0));
                        }
                    }
                });
            }
        }).setListener(new TaskListener() {
            @Override
            public void onSucceed() {
                dismissProgressDialog();
            }

            @Override
            public void onFailed(String errMsg) {
                // On failure the task's error message is shown before the dialog closes.
                toast(errMsg);
                dismissProgressDialog();
            }
        }));
    }

    @Override
    public void onScanSuccess(String barcode) {
        search(barcode);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        InputDevice device = event.getDevice();
        // Events with no device, or from a device whose name contains "mtk", skip the barcode
        // handling below.
        if (device == null || device.getName().contains("mtk")) {// mtk input device
            return super.dispatchKeyEvent(event);
        }
        // When App.isIDataDevice or App.isCTDevice is true, an ACTION_MULTIPLE event carries a
        // whole string in getCharacters, which is searched as a barcode. The event is still passed
        // to super afterwards.
        if ((App.isIDataDevice() || App.isCTDevice()) && event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            String barcode = event.getCharacters();
            if (!TextUtils.isEmpty(barcode)) {
                onScanSuccess(barcode);
            }
        } else if ("Virtual".equals(device.getName())) {// 虚拟键盘
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    public void onEventMainThread(FinishActEvent event) {
        // The check compares exact runtime classes, so an event naming a superclass or subclass of
        // this activity does not finish it.
        if (event.cls == getClass()) finish();
    }

    private void requestFocus() {
        View titleView = findViewById(R.id.tv_title);
        // The title view is made focusable, including in touch mode, so that requestFocus can take
        // focus in touch mode and pull it away from the search box.
        titleView.setFocusable(true);
        titleView.setFocusableInTouchMode(true);
        titleView.requestFocus();
        titleView.findFocus();
    }
}
