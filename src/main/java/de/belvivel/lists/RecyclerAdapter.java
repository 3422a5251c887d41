/*
 * RecyclerView adapter that inflates each row from layoutResId as a new renderer of rendererClass
 * and binds it to the data item at its position. It marks as selected the row whose item equals
 * selectedItem. The data list is held by reference, so a change to it shows only after the adapter
 * is notified. Instances come only from create, since the constructor is private.
 */
package de.belvivel.lists;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * One row per data item; the row of the selected item is told it is selected.
 */
public class RecyclerAdapter<T> extends RecyclerView.Adapter<AItemRenderer<T>> {

    private final Context context;
    private final List<T> data;
    private final Class<? extends AItemRenderer<T>> rendererClass;
    private final int layoutResId;
    private T selectedItem;

    private RecyclerAdapter(Context context, List<T> data, Class<? extends AItemRenderer<T>> rendererClass,
                            int layoutResId) {
        this.context = context;
        this.data = data;
        this.rendererClass = rendererClass;
        this.layoutResId = layoutResId;
    }

    public static <T> RecyclerAdapter<T> create(Context context, List<T> data,
                                                Class<? extends AItemRenderer<T>> rendererClass, int layoutResId) {
        return new RecyclerAdapter<>(context, data, rendererClass, layoutResId);
    }

    public void setSelectedItem(T item) {
        selectedItem = item;
        // Every row is rebound because the positions of the old and new selected items are not
        // tracked.
        notifyDataSetChanged();
    }

    @Override
    public AItemRenderer<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        return AItemRenderer.create(context, rendererClass, layoutResId, parent);
    }

    @Override
    public void onBindViewHolder(AItemRenderer<T> holder, int position) {
        T item = data.get(position);
        holder.modelChanged(item);
        // A null item is never marked selected, not even when selectedItem is null.
        holder.setSelected(item != null && item.equals(selectedItem));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

}
