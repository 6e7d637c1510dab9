/*
 * ViewHolder that caches findViewById results by id in a SparseArray, so rebinding a recycled row
 * skips searching the view tree again.
 */
package cn.zalmelio.driver.adapter.Base;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 通用 ViewHolder，缓存查找过的子 View
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        // A lookup that found nothing is stored as null and therefore searched again on the next
        // call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked; a mismatched type fails with ClassCastException where the caller
        // assigns the result.
        return (T) view;
    }
}
