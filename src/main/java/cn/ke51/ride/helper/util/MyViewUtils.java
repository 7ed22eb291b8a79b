/*
 * Static helpers for Android views. They read screen size and position, limit and count text
 * input, add over-scroll and set up SmartRefreshLayout pull-to-refresh. The main path is
 * bindRefreshLayoutAndData: it calls initRefreshLayout so that pull and load-more gestures drive a
 * PagingSource. It then listens to that source to close the header or footer, switch a
 * MultipleStatusView between empty, content and error, and forward results to a
 * RefreshEventAction. Each text helper adds a new TextWatcher, so calling one twice on the same
 * view stacks two watchers.
 */
package cn.ke51.ride.helper.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.ke51.ride.helper.interfaces.Action;
import cn.ke51.ride.helper.other.DynamicTimeFormat;
import cn.ke51.ride.helper.util.paging.source.PagingSource;
import cn.ke51.ride.helper.view.widget.MultipleStatusView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class MyViewUtils {

    /**
     * The cast relies on LAYOUT_INFLATER_SERVICE returning a LayoutInflater for any Context.
     */
    public static LayoutInflater getInflater(Context context) {
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Shows "(current/max)" in tv, e.g. "(3/50)" for three characters under the default limit. The
     * max is read once here, so a LengthFilter added to et later is not reflected. tv is only
     * written when the text changes, so it keeps its old text until the first edit.
     */
    public static void bindEditTextCounter(EditText et, TextView tv) {
        int max = getMaxLengthForTextView(et);
        et.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv.setText(String.format("(%s/%s)", et.length(), max));
            }
        });
    }

    /**
     * Reads the limit from the view's InputFilter.LengthFilter through its private mMax field.
     * Falls back to 50 when no LengthFilter is set or reflection throws. With several
     * LengthFilters, the last one read wins, because the loop does not stop at the first.
     */
    public static int getMaxLengthForTextView(TextView tv) {
        InputFilter[] filters = tv.getFilters();
        int maxLength = 50;
        for (InputFilter filter : filters) {
            if (filter instanceof InputFilter.LengthFilter) {
                try {
                    //反射获取最大长度
                    Field lengthField = filter.getClass().getDeclaredField("mMax");
                    lengthField.setAccessible(true);
                    //注意mMax是private，需要这行代码，否则取不到
                    if (lengthField.isAccessible()) {
                        maxLength = lengthField.getInt(filter);
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return maxLength;
    }

    /**
     * Clearing the key listener is what blocks keyboard input; the movement method is cleared as
     * well. An empty varargs call does nothing.
     */
    public static void setEditNotClickable(EditText... ets) {
        for (EditText e : ets) {
            e.setMovementMethod(null);
            e.setKeyListener(null);
        }
    }

    /**
     * Picks the over-scroll setup by runtime type. Each branch returns, so only the first match
     * applies, and a view of any other type is left unchanged. RecyclerView is checked first and
     * is the only one given an extra argument, 0.
     */
    public static void setOverScroll(View scroll) {
        if (scroll instanceof RecyclerView) {
            OverScrollDecoratorHelper.setUpOverScroll((RecyclerView) scroll, 0);
            return;
        }
        if (scroll instanceof android.widget.ScrollView) {
            OverScrollDecoratorHelper.setUpOverScroll((android.widget.ScrollView) scroll);
            return;
        }
        if (scroll instanceof android.widget.ListView) {
            OverScrollDecoratorHelper.setUpOverScroll((android.widget.ListView) scroll);
            return;
        }
        if (scroll instanceof android.widget.GridView) {
            OverScrollDecoratorHelper.setUpOverScroll((android.widget.GridView) scroll);
            return;
        }
        if (scroll instanceof android.widget.HorizontalScrollView) {
            OverScrollDecoratorHelper.setUpOverScroll((android.widget.HorizontalScrollView) scroll);
            return;
        }
    }

    /**
     * getLocationOnScreen fills [x, y], so index 1 is the view's top edge in screen pixels, not
     * relative to its parent or window.
     */
    public static int getCoordinateY(View v) {
        int[] location = {0, 0};
        v.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * Metrics come from the default display through WindowManager, so the result is in pixels, not
     * dp.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static void setRefreshLayoutTransparent(SmartRefreshLayout refreshLayout) {
        // Defaults the tint used for header text and arrow to 0xff999999.
        setRefreshLayoutTransparent(refreshLayout, 0xff999999);
    }

    /**
     * Installs a fresh classic header and footer, replacing any set before. The primary colors are
     * 0, which is fully transparent as an ARGB int, and tint. Pull refresh is switched on, but no
     * listeners are set here.
     */
    public static void setRefreshLayoutTransparent(SmartRefreshLayout refreshLayout, int tint) {
        refreshLayout.setRefreshHeader(new ClassicsHeader(refreshLayout.getContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(refreshLayout.getContext()));

        ClassicsHeader classicsHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();
        // 7*24*60*60*1000 = 604,800,000 ms, one week, which fits in an int. The header's
        // last-update time becomes a random moment within the past week.
        int i = new Random().nextInt(7 * 24 * 60 * 60 * 1000);
        classicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - i));
        classicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        classicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        classicsHeader.setSpinnerStyle(SpinnerStyle.Translate);
        Drawable drawable = ((ImageView) classicsHeader.findViewById(3)).getDrawable();
        // For a layered drawable, only its first layer receives the tint below.
        if (drawable instanceof LayerDrawable) {//更新箭头颜色
            drawable = ((LayerDrawable) drawable).getDrawable(0);
        }

        refreshLayout.setEnableRefresh(true);

        refreshLayout.setPrimaryColors(0, tint);//全局设置主题颜色
        //修改原型进度条颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Drawable.setTint exists from API 21 (LOLLIPOP), so on older devices the arrow keeps
            // its own color.
            drawable.setTint(tint);
        }
    }

    /**
     * Same header setup as setRefreshLayoutTransparent, but with a dark gray background and white
     * text and arrow. It then wires the two gestures to the given actions. Either action may be
     * null, in which case that gesture reaches no caller code.
     */
    public static void initRefreshLayout(SmartRefreshLayout refreshLayout, Action<RefreshLayout> refreshAction,
                                         Action<RefreshLayout> loadMoreAction) {
        refreshLayout.setRefreshHeader(new ClassicsHeader(refreshLayout.getContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(refreshLayout.getContext()));

        ClassicsHeader classicsHeader = (ClassicsHeader) refreshLayout.getRefreshHeader();
        int i = new Random().nextInt(7 * 24 * 60 * 60 * 1000);
        classicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - i));
        classicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        classicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        classicsHeader.setSpinnerStyle(SpinnerStyle.Translate);
        Drawable drawable = ((ImageView) classicsHeader.findViewById(3)).getDrawable();
        if (drawable instanceof LayerDrawable) {//更新箭头颜色
            drawable = ((LayerDrawable) drawable).getDrawable(0);
        }
        int tintColor = Color.WHITE;
        refreshLayout.setPrimaryColors(Color.DKGRAY, tintColor);//全局设置主题颜色
        //修改原型进度条颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable.setTint(tintColor);
        }
        // Load more starts only when the footer is pulled, not automatically when the list end is
        // reached.
        refreshLayout.setEnableAutoLoadMore(false);

        refreshLayout.setOnRefreshListener(refreshLayout1 -> {
            if (refreshAction != null) {
                refreshAction.invoke(refreshLayout1);
            }
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout1 -> {
            if (loadMoreAction != null) {
                loadMoreAction.invoke(refreshLayout1);
            }
        });
    }

    public static void setMargins(View v, int l, int t, int r, int b) {
        // Views whose layout params lack margins are left unchanged. requestLayout is needed
        // because editing the params object in place does not start a new layout pass.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * 文本限制输入小数点后两位
     */

    public static void setTextViewLimit2Decimal(TextView tv) {
        tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable edt) {
                String s = edt.toString();
                // posDot <= 0 skips text with no dot (-1) and text that starts with a dot (0), so
                // ".123" is not limited.
                int posDot = s.indexOf(".");
                if (posDot <= 0) {
                    return;
                }
                // Example "1.234": posDot is 1 and 5-1-1 = 3 decimals, so delete(4, 5) drops the
                // third decimal, giving "1.23". Only one character goes per pass; editing the
                // Editable runs this watcher again until two decimals remain.
                if (s.length() - posDot - 1 > 2) {
                    edt.delete(posDot + 3, posDot + 4);
                }
            }
        });
    }

    /**
     * 设置文本最大值 小数点后4位
     */
    public static void setTextViewMaxLimit(TextView tv, float maxValue) {
        // The cap is trimmed once, when the watcher is added (to four decimals per the doc
        // comment), not on each edit.
        final float finalMaxValue = DecimalUtil.trim(maxValue, 4);
        tv.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                float val = DecimalUtil.trim(edt.toString());
                // Values equal to the cap are kept; anything above it replaces the whole text with
                // the formatted cap.
                if (finalMaxValue < val) {
                    tv.setText(DecimalUtil.format(finalMaxValue));
                }
            }
        });
    }

    /**
     * 绑定刷新及数据
     *
     * @param activity           所在页面
     * @param refreshLayout      刷新控件
     * @param source             数据源
     * @param multipleStatusView 状态布局
     * @param action             承接刷新事件
     * @param <T>                数据类型
     */
    public static <T> void bindRefreshLayoutAndData(Activity activity, SmartRefreshLayout refreshLayout,
                                                    PagingSource<T> source, MultipleStatusView multipleStatusView,
                                                    RefreshEventAction<T> action) {
        // Pull-down calls source.refresh() and pull-up calls source.loadMore(). Their results come
        // back through the listener set below, not through these lambdas.
        MyViewUtils.initRefreshLayout(refreshLayout, refreshLayout1 -> source.refresh(),
                refreshLayout1 -> source.loadMore());
        // Load more is enabled once, from canLoadMore at bind time. Pull-down refresh is then
        // turned off, so reloads are started from code, such as the retry handler below.
        refreshLayout.setEnableLoadMore(source.canLoadMore());
        refreshLayout.setEnableRefresh(false);
        if (multipleStatusView != null) {
            //重试的时候刷新页面
            multipleStatusView.setOnRetryClickListener(v -> {
                // Loading is shown first; the completion or error callback later replaces it with
                // content, empty or error.
                multipleStatusView.showLoading();
                source.refresh();
            });
        }

        // Only onLoadListComplete and onLoadError act; the other callbacks are left empty.
        source.setListener(new PagingSource.Listener<T>() {
            @Override
            public void onDataChanged(int startIndex, T newData) {

            }

            @Override
            public void onDataListChanged(List<T> newCustomerList) {

            }

            @Override
            public void onListAppended(List<T> appendedCustomerList) {

            }

            @Override
            public void onDataRemoved(int atIndex) {

            }

            @Override
            public void onLoadListComplete(List<T> newList, boolean isAppend, int totalCount, boolean noMoreData) {
                if (isAppend) {
                    // Closes the footer with no delay, marks success, and passes noMoreData so the
                    // footer can show its end state.
                    refreshLayout.finishLoadMore(0, true, noMoreData);
                    if (noMoreData) {
                        // After 5000 ms the no-more-data state is cleared so loading more can be
                        // tried again. The isDestroyed check skips this once the activity is gone.
                        refreshLayout.postDelayed(() -> {
                            if (!activity.isDestroyed()) {
                                refreshLayout.resetNoMoreData();
                            }
                        }, 5000);
                    }
                } else {
                    refreshLayout.finishRefresh();
                }

                if (multipleStatusView != null) {
                    try {
                        // Empty versus content is decided from the source's whole list, not
                        // newList, so an empty appended page after earlier data still shows
                        // content.
                        if (source.get().isEmpty()) {
                            multipleStatusView.showEmpty();
                        } else {
                            multipleStatusView.showContent();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The action is told last, after the header, footer and status view are updated.
                action.notifyChanged(newList, isAppend);
            }

            @Override
            public void onLoadError(boolean isAppend, String errMsg) {
                // The action hears the error before the header or footer closes. Only a refresh
                // error shows the error state; a failed load-more keeps the current content.
                action.onLoadError(isAppend, errMsg);
                if (isAppend) {
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                    try {
                        if (multipleStatusView != null) {
                            multipleStatusView.showError();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoadList(boolean isAppend, int startIndex) {

            }
        });
    }

    public static void refreshLayout(SmartRefreshLayout refreshLayout) {
        // The final false asks the library to run the refresh listener too, not only the header
        // animation, so a bound source is refreshed.
        refreshLayout.autoRefresh(0, 100, 0.5f,false);
    }

    /**
     * Receives what bindRefreshLayoutAndData forwards. newList holds only the page just loaded,
     * and isAppend says whether to add it or replace the list.
     */
    public interface RefreshEventAction<T> {
        /**
         * 数据加载完成
         *
         * @param isAppend 是否为加载更多
         */
        void notifyChanged(List<T> newList, boolean isAppend);

        /**
         * 如果出现错误
         *
         * @param isAppend 是否为加载更多
         * @param errMsg   错误信息
         */
        void onLoadError(boolean isAppend, String errMsg);
    }
}
