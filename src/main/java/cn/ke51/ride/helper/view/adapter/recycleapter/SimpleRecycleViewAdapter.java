/*
 * Binds a list of items to RecyclerView rows that are all inflated from one layout resource, and
 * hands each row's holder, position and item to the subclass's setup method. Rows are created in
 * onCreateViewHolder, which attaches the click listener to the row's root view only if one has
 * already been set. The holder caches child views by id and offers chained setters for them. The
 * data list is held by reference, and notifyDataSetChanged(List) refills it in place.
 */
package cn.ke51.ride.helper.view.adapter.recycleapter;

import android.content.Context;
import android.text.Spanned;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Subclasses supply only setup. Item count and binding read data directly, so the list must not be
 * null.
 */
public abstract class SimpleRecycleViewAdapter<T> extends RecyclerView.Adapter<SimpleRecycleViewAdapter.SimpleRecyclerHolder> {

    protected Context context;
    protected LayoutInflater inflater;
    private int layoutResId;
    private OnItemClickListener<T> onItemClickListener;
    /**
     * This is the caller's list, held by reference. Code that changes it directly must notify the
     * adapter itself.
     */
    public List<T> data;

    public interface OnItemClickListener<T> {
        void onItemClick(T item, int position);
    }

    public SimpleRecycleViewAdapter(Context context, List<T> data, int layoutResId) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
    }

    /**
     * Called on every bind, including rebinds of recycled holders, so any view not set here keeps
     * whatever an earlier item left in it.
     */
    protected abstract void setup(SimpleRecyclerHolder viewHolder, int position, T t);

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(SimpleRecyclerHolder holder, int position) {
        setup(holder, position, data.get(position));
    }

    @Override
    public SimpleRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = inflate(layoutResId, parent);
        SimpleRecyclerHolder viewHolder = new SimpleRecyclerHolder(context, rootView);
        // The listener is checked once per created row. Setting it after rows exist leaves those
        // rows without a click handler until new rows are created.
        if (onItemClickListener != null) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured here, because the
                    // same holder is rebound to different positions as rows are recycled.
                    int pos = viewHolder.getLayoutPosition();
                    // A position at or beyond the list size yields a null item, so the listener
                    // must accept null.
                    T item = data.size() > pos ? data.get(pos) : null;
                    onItemClickListener.onItemClick(item, pos);
                }
            });
        }
        return viewHolder;
    }

    private View inflate(int resId, ViewGroup parent) {
        return inflater.inflate(resId, parent, false);
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static class SimpleRecyclerHolder extends RecyclerView.ViewHolder {

        /**
         * Maps a view id to its found child view. An id missing from the layout stores null, so it
         * is looked up again on the next call.
         */
        private SparseArray<View> views;
        private View mRootView;
        private Context context;

        public SimpleRecyclerHolder(Context context, View rootView) {
            super(rootView);
            this.context = context;
            mRootView = rootView;
            this.views = new SparseArray<>();
        }

        /**
         * If the value is null, the text is cleared to "". A bare null literal selects the Spanned
         * overload instead, because that type is more specific.
         */
        public SimpleRecyclerHolder setText(int viewId, CharSequence value) {
            TextView view = findView(viewId);
            view.setText(value == null ? "" : value);
            return this;
        }

        /**
         * Unlike the CharSequence overload, a null value leaves the current text unchanged.
         */
        public SimpleRecyclerHolder setText(int viewId, Spanned value) {
            TextView view = findView(viewId);
            if (value == null) return this;

            view.setText(value);
            return this;
        }

        /**
         * Converts by string concatenation and then uses the CharSequence overload: 3 becomes "3"
         * and 2.5f becomes "2.5".
         */
        public SimpleRecyclerHolder setText(int viewId, int value) {
            return setText(viewId, value + "");
        }

        public SimpleRecyclerHolder setText(int viewId, float value) {
            return setText(viewId, value + "");
        }

        public SimpleRecyclerHolder setImageUrl(int viewId, String imageUrl) {
            ImageView view = findView(viewId);

            return this;
        }

        public SimpleRecyclerHolder setVisible(int viewId, boolean visible) {
            View view = findView(viewId);
            // GONE removes the view from layout entirely, not just from sight.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
            return this;
        }

        public SimpleRecyclerHolder linkify(int viewId) {
            TextView view = findView(viewId);
            // 使超链接接生效
            Linkify.addLinks(view, Linkify.ALL);
            return this;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V findView(int resId) {
            View view = views.get(resId);
            if (view == null) {
                view = mRootView.findViewById(resId);
                views.put(resId, view);
            }
            return (V) view;
        }

        public View getRootView() {
            return mRootView;
        }

    }

    public void notifyDataSetChanged(List<T> items) {
        // items must not be this same list, since clear runs first and the list would end up
        // empty.
        this.data.clear();
        this.data.addAll(items);
        notifyDataSetChanged();
    }

}
