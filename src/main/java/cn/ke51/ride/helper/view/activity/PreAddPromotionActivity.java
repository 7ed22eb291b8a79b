/*
 * Collects a promotion plan's name and its start and end times, or reopens a held promotion order,
 * and passes them on to AddPromotionOrderActivity. initData sets both picker dates to today and
 * loads the held orders stored under "促销单", and initView then lists them. Picked times are shown
 * in the time labels as "date HH:mm:00". gotoAddPromotionActivity checks and sends those label
 * texts, not the stored dates, packed into one JSON string. When there is no scan gun, the confirm
 * button first asks for the camera permission, and a grant replays that click.
 */
package cn.ke51.ride.helper.view.activity;

import android.Manifest;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import cn.ke51.ride.helper.App;
import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.Order;
import cn.ke51.ride.helper.util.DataAndTimePicker;
import cn.ke51.ride.helper.util.DateUtil;
import cn.ke51.ride.helper.util.HangUpManager;
import cn.ke51.ride.helper.view.adapter.HangupOrderAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 第一步：选择促销计划
 */
public class PreAddPromotionActivity extends BaseActivity {
    /**
     * Request code for the confirm button's camera request; a grant with this code replays the
     * confirm click.
     */
    private static final int REQUEST_CODE_CONFIRM = 1;

    /**
     * Package-private so the ViewBinder can assign these views.
     */
    EditText etPromotionName;
    TextView tvStartTime;
    TextView tvEndTime;
    RecyclerView rvHangupOrder;
    LinearLayout llHangupOrder;

    private HangupOrderAdapter mAdapterHangupOrder;
    private ArrayList<Order> mListHangupOrder;
    /**
     * These hold only the date part of each pick and serve as the picker's starting date next
     * time, while the time labels hold the full text.
     */
    private String mDateStart;
    private String mDateEnd;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_pre_add_promotion);
        ButterKnife.bind(this);
        statusBarLightMode();
        setupHangupOrderAdapter();
    }


    @Override
    protected void initData() {
        // Both pickers start on today's date in yyyy-MM-dd form.
        mDateStart = mDateEnd = DateUtil.getFormat("yyyy-MM-dd");
        mListHangupOrder = HangUpManager.get().get("促销单");
    }


    @Override
    protected String getHeadBarTitle() {
        return "促销计划";
    }


    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.rl_start_time:
                DataAndTimePicker.get().pick(PreAddPromotionActivity.this, mDateStart, new DataAndTimePicker.onDataPickedListener() {
                    @Override
                    public void ok(String date, int hour, int minute) {
                        mDateStart = date;
                        // Hour and minute are zero-padded and seconds are fixed at zero: hour 9
                        // with minute 5 gives "date 09:05:00", and hour 14 with minute 30 gives
                        // "date 14:30:00".
                        tvStartTime.setText(date + " " + (hour < 10 ? 0 + "" + hour : hour + "") + ":" + (minute < 10 ? "0" : "") + minute + ":00");
                    }
                });
                break;
            case R.id.rl_end_time:
                DataAndTimePicker.get().pick(PreAddPromotionActivity.this, mDateEnd, new DataAndTimePicker.onDataPickedListener() {
                    @Override
                    public void ok(String date, int hour, int minute) {
                        mDateEnd = date;
                        tvEndTime.setText(date + " " + (hour < 10 ? 0 + "" + hour : hour + "") + ":" + (minute < 10 ? "0" : "") + minute + ":00");
                    }
                });
                break;
            case R.id.bt_confirm: {
                // Without a scan gun and without the camera permission, the click stops after the
                // request; onRequestPermissionsResult repeats it once the permission is granted.
                if (!App.hasScanGun() && !hasPermissions(Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CONFIRM);
                    return;
                }
                gotoAddPromotionActivity(etPromotionName.getText().toString(), tvStartTime.getText().toString(), tvEndTime.getText().toString());
                break;
            }
            default:
                break;
        }
    }

    private void gotoAddPromotionActivity(String promotionName, String startTime, String endTime) {
        // The empty product list makes the four-argument form leave EXTRA_PRO_LIST_JSON out.
        gotoAddPromotionActivity(promotionName, startTime, endTime, "");
    }

    private void gotoAddPromotionActivity(String promotionName, String startTime, String endTime, String proListJson) {
        if (isEmpty(promotionName)) {
            toast("促销名称不能为空");
            return;
        }

        if (isEmpty(startTime) || isEmpty(endTime)) {
            toast("必须填写促销时间");
            return;
        }

        // The remark is always empty; only the name, the two times and an optional product list
        // vary.
        HashMap params = this.map("remark", "")
                .add("activity_name", promotionName)
                .add("start_time", startTime)
                .add("end_time", endTime);

        if (notEmpty(proListJson)) {
            params.put("EXTRA_PRO_LIST_JSON", proListJson);
        }

        // The whole parameter map goes across as one JSON string under EXTRA_PROMOTION_BUNDLE_DADA
        // rather than as separate extras, and this screen then finishes.
        goToActivity(AddPromotionOrderActivity.class, map("EXTRA_PROMOTION_BUNDLE_DADA", toJson(params)));
        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CONFIRM && hasPermissions(Manifest.permission.CAMERA)) {
            onViewClicked(findViewById(R.id.bt_confirm));
        }
    }

    private void setupHangupOrderAdapter() {
        if (notEmpty(mListHangupOrder)) {
            llHangupOrder.setVisibility(View.VISIBLE);
            mAdapterHangupOrder = new HangupOrderAdapter(this, mListHangupOrder) {

                // order_name becomes the promotion name, create_time the start and finish_time the
                // end. The held order is removed from storage and from the list before the jump is
                // attempted, so the removal stands even when a field is empty and the jump returns
                // early.
                @Override
                public void onEditClick(Order order) {
                    // 1.删除本地的挂单
                    HangUpManager.get().remove(order);
                    // 2.删除UI
                    mListHangupOrder.remove(order);
                    mAdapterHangupOrder.notifyDataSetChanged();
                    // 3.跳转
                    gotoAddPromotionActivity(order.order_name, order.create_time,
                            order.finish_time, toJson(order.prolist));
                }

                @Override
                public void onDeleteClick(Order order) {
                    // Deletion waits for the user to confirm the alert.
                    alert("是否删除该单据", () -> {
                        // 1.删除本地的挂单
                        HangUpManager.get().remove(order);
                        // 2.删除UI
                        mListHangupOrder.remove(order);
                        // When the last held order goes, the section is hidden rather than
                        // refreshed.
                        if (isEmpty(mListHangupOrder)) {
                            llHangupOrder.setVisibility(View.GONE);
                        } else {
                            mAdapterHangupOrder.notifyDataSetChanged();
                        }
                    });
                }
            };


            rvHangupOrder.setAdapter(mAdapterHangupOrder);
            rvHangupOrder.setLayoutManager(new LinearLayoutManager(this));

        } else {
            // With no held orders, the section stays hidden and no adapter is created.
            llHangupOrder.setVisibility(View.GONE);
        }
    }
}
