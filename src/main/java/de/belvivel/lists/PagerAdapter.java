/*
 * Pager adapter with one page per data item, where each page position equals the item's index.
 * Page clicks go to an optional listener that receives only the item.
 */
package de.belvivel.lists;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

/**
 * One page per data item, without wrapping around.
 */
public class PagerAdapter<T, IR extends AItemRenderer<T>> extends RendererPagerAdapter<T, IR> {

    public interface OnPageClickListener<T> {
        void onPageClick(T item);
    }

    public OnPageClickListener<T> onPageClickListener;

    public PagerAdapter(Context context, int layoutResId, List<T> data, Class<IR> rendererClass) {
        super(context, layoutResId, data, rendererClass);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return addPage(container, position);
    }

    @Override
    void onPageClick(T item, int index) {
        // With no listener set, clicks are dropped. The index is not passed on because it always
        // equals the page position here.
        if (onPageClickListener != null) {
            onPageClickListener.onPageClick(item);
        }
    }

}
