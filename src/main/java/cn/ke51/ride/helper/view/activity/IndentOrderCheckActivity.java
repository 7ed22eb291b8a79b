/*
 * Runs acceptance of one indent order. A tab strip over a pager holds a PurchaseOrderFragment on
 * the left and an IndentOrderFragment on the right, and both receive the launching intent's
 * extras. The order number from EXTRA_ORDER_NO is fetched through GetOrderDetailTask, and the
 * result goes to both fragments. Barcodes from scan-gun events, the camera scanner or onCreatePro
 * all end in onScanSuccess, which hands them to the left fragment, and a successful commit there
 * finishes the screen.
 */
package cn.ke51.ride.helper.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.ke51.ride.helper.App;
import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.Order;
import cn.ke51.ride.helper.bean.event.ScanGunKeyEvent;
import cn.ke51.ride.helper.task.GetOrderDetailTask;
import cn.ke51.ride.helper.task.TaskManager;
import cn.ke51.ride.helper.view.adapter.viewpageradapter.FragmentViewPagerAdapter;
import cn.ke51.ride.helper.view.fragment.checkindentorder.IndentOrderFragment;
import cn.ke51.ride.helper.view.fragment.checkindentorder.OnCommitSucceedListener;
import cn.ke51.ride.helper.view.fragment.checkindentorder.PurchaseOrderFragment;
import cn.ke51.ride.helper.view.widget.ZxingScanView;

import com.google.android.material.tabs.TabLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class IndentOrderCheckActivity extends MultiFunctionActivity implements OnCommitSucceedListener {
    ZxingScanView zxingView;
    TextView tvTitle;
    TabLayout tab;
    ViewPager vp;
    RelativeLayout rlContent;
    private PurchaseOrderFragment mFragmentLeft;
    private IndentOrderFragment mFragmentRight;
    private FragmentManager mFragmentMng;
    /**
     * Page order is fixed in initData: index 0 is the left purchase fragment and index 1 is the
     * right indent fragment.
     */
    private ArrayList<Fragment> mListFragment;
    private FragmentViewPagerAdapter mAdapterViewPager;
    private String mIndentOrderNo;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_indent_order_check);
        ButterKnife.bind(this);
        statusBarLightMode();
        setupAdapter();
        initScanner();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs mIndentOrderNo and both fragments from initData before this point, because the
        // task is built with the number and its callbacks call into both fragments.
        loadIndentOrder();
    }

    private void loadIndentOrder() {
        showProgressDialog();
        TaskManager.get().addTask(new GetOrderDetailTask(mIndentOrderNo) {
            @Override
            public void onCompleted(Order order) {
                IndentOrderCheckActivity.this.dismissProgressDialog();
                mFragmentRight.setOrder(order);
                mFragmentLeft.setOrder(order);
            }

            @Override
            public void onError(String msg) {
                // An error toasts the message and closes the screen rather than leaving the
                // fragments without an order.
                IndentOrderCheckActivity.this.dismissProgressDialog();
                IndentOrderCheckActivity.this.toast(msg);
                IndentOrderCheckActivity.this.finish();
            }
        });
    }

    private void setupAdapter() {
        // Relies on mFragmentMng and mListFragment from initData, and with MODE_FIXED the two tabs
        // share the strip's width.
        tab.setTabMode(TabLayout.MODE_FIXED);
        tab.setupWithViewPager(vp);
        mAdapterViewPager = new FragmentViewPagerAdapter(mFragmentMng, mListFragment);
        vp.setAdapter(mAdapterViewPager);
    }

    @Override
    protected void initData() {
        // Registration lets onEventMainThread receive scan-gun key events.
        EventBus.getDefault().register(this);

        mFragmentMng = getSupportFragmentManager();
        mListFragment = new ArrayList<>();
        mFragmentRight = new IndentOrderFragment();
        mFragmentLeft = new PurchaseOrderFragment();
        mListFragment.add(mFragmentLeft);
        mListFragment.add(mFragmentRight);
        mFragmentLeft.setArguments(getIntent().getExtras());
        mFragmentRight.setArguments(getIntent().getExtras());

        mFragmentLeft.setCommitListener(this);
        // Edits in the left fragment notify the right one, and item clicks in the right one reach
        // the left one.
        mFragmentLeft.setDataChangedListener(mFragmentRight);
        mFragmentRight.setOnItemClickListener(mFragmentLeft);

        mIndentOrderNo = getStringExtra("EXTRA_ORDER_NO");
    }

    public void onViewClicked(View view) {
        if (view.getId() == R.id.iv_close) {
            // Both exits, the close icon and back, call hangup on the left fragment before
            // leaving.
            mFragmentLeft.hangup();
            finish();
        }
    }

    public void onEventMainThread(ScanGunKeyEvent event) {
        // Events are ignored unless this screen is in front.
        if (!isFront()) {
            return;
        }
        onScanSuccess(event.code);
    }

    @Override
    public void onScanSuccess(String barcode) {
        mFragmentLeft.onScanSuccess(barcode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!App.hasScanGun()) {
            // 没有扫码枪, 开启摄像头扫描
            zxingView.startSpot();
        }
    }

    @Override
    protected void onPause() {
        // The camera that onResume starts is released while another screen is in front.
        zxingView.stopCamera();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        mFragmentLeft.hangup();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        zxingView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onCreatePro(String barcode) {
        onScanSuccess(barcode);
    }

    private void initScanner() {
        try {
            // With a scan gun the camera view is hidden and never given a delegate, and onResume
            // also skips starting it.
            if (App.hasScanGun()) {
                zxingView.setVisibility(View.GONE);
                return;
            }
            // Without a scan gun the content sits over the camera preview at 80% opacity.
            rlContent.setAlpha(0.8f);
            zxingView.setDelegate(new QRCodeView.Delegate() {
                @Override
                public void onScanQRCodeSuccess(final String result) {
                    // Results that arrive after destroy are dropped. Otherwise only results that
                    // isWake accepts are passed on, after respite is called with them, and
                    // spotting restarts after 300 ms either way so scanning continues.
                    if (isDestroyed()) return;
                    if (zxingView.isWake(result)) {
                        zxingView.respite(result);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onScanSuccess(result);
                            }
                        });
                    }
                    zxingView.startSpotDelay(300);
                }

                @Override
                public void onCameraAmbientBrightnessChanged(boolean isDark) {
                }

                @Override
                public void onScanQRCodeOpenCameraError() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCommitSucceed() {
        finish();
    }

    @Override
    protected String getHeadBarTitle() {
        return "订货单验收";
    }
}
