/*
 * Base RecyclerView adapter that keeps its own copy of the item list, reports its size and binds
 * items from it, and leaves view creation and per-item binding to subclasses. The data changes
 * only through replaceData, which triggers a full refresh.
 */
package cn.zalmelio.driver.adapter.Base;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 通用适配器，子类提供 onCreateViewHolder 和 bindDataForView
 */
public abstract class RecyclerBaseAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    private final Context context;
    /**
     * A separate list, so adding to or removing from the caller's list after construction has no
     * effect until replaceData is called.
     */
    private final List<T> dataList = new ArrayList<>();

    public RecyclerBaseAdapter(Context context, List<T> dataList) {
        this.context = context;
        if (dataList != null) {
            this.dataList.addAll(dataList);
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * 替换全部数据并刷新
     */
    public void replaceData(List<T> data) {
        dataList.clear();
        // Passing null simply empties the adapter.
        if (data != null) {
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item at the same position in the copied list is passed along with the position to
        // the subclass.
        bindDataForView(holder, dataList.get(position), position);
    }

    protected abstract void bindDataForView(ViewHolder viewHolder, T dataItem, int position);
}
