/*
 * Shows products by name and bar code in a popup with an optional title. The window owns its list,
 * so setListPro copies the given items in and refreshes. Row taps go to whatever listener
 * setClickListener installs on the adapter. The size from setTextSize is applied as rows bind, so
 * it should be set before setListPro.
 */
package cn.ke51.ride.helper.view.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ke51.ride.helper.R;
import cn.ke51.ride.helper.bean.core.Product;
import cn.ke51.ride.helper.view.adapter.recycleapter.SimpleRecycleViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProListPopupWindow extends PopupWindow {

    private final Context mContext;
    private RecyclerView rvPro;
    private List<Product> mListPro;
    private TextView tvTitle;
    /**
     * The value 13 keeps the sizes from the row layout; any other value overrides them.
     */
    private int mTextSize=13;

    public ProListPopupWindow(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    private void init() {
        mListPro = new ArrayList<>();

        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_template_pro_list, null);

        tvTitle = view.findViewById(R.id.tv_title);
        rvPro = view.findViewById(R.id.rv_pro);
        mAdapter = new SimpleRecycleViewAdapter<Product>(mContext, mListPro, R.layout.item_template_pro) {
            @Override
            protected void setup(SimpleRecyclerHolder holder, int position, Product data) {
                TextView tvName = holder.findView(R.id.item_tv_name);
                TextView tvBarcode = holder.findView(R.id.item_tv_bar_code);
                tvName.setText(data.name);
                tvBarcode.setText(data.bar_code);
                // For example, size 16 gives the name 16 and the bar code 14, in TextView's
                // default sp unit.
                if (mTextSize!=13){
                    tvName.setTextSize(mTextSize);
                    tvBarcode.setTextSize(mTextSize - 2);
                }
            }
        };
        rvPro.setAdapter(mAdapter);
        rvPro.setLayoutManager(new LinearLayoutManager(mContext));

        setContentView(view);
        setTouchable(true);
        setOutsideTouchable(true);

    }

    SimpleRecycleViewAdapter<Product> mAdapter;

    public void setListPro(List<Product> list) {
        // Cleared and refilled in place because the adapter holds this exact list.
        mListPro.clear();
        mListPro.addAll(list);

        mAdapter.notifyDataSetChanged();

    }

    public void setClickListener(SimpleRecycleViewAdapter.OnItemClickListener<Product> onItemClickListener) {
        mAdapter.setOnItemClickListener(onItemClickListener);
    }

    public void setTvTitle(String title) {
        tvTitle.setText(title);
    }


    public void setTextSize(int size) {
        // Rows already shown are not refreshed; only rows bound afterwards pick up the new size.
        this.mTextSize = size;
    }
}
