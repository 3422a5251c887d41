package de.belvivel.lists;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

/**
 * Cycles through the data: with more than one item the pages repeat it a thousand times, and
 * page p shows item p % size.
 */
public class InfinitePagerAdapter<T, IR extends AItemRenderer<T>> extends RendererPagerAdapter<T, IR> {

    public interface OnPageClickListener<T> {
        void onPageClick(T item, int index);
    }

    /**
     * Receives the clicked item and its index in the data, not the page position.
     */
    public OnPageClickListener<T> onPageClickListener;

    public InfinitePagerAdapter(Context context, int layoutResId, List<T> data, Class<IR> rendererClass) {
        super(context, layoutResId, data, rendererClass);
    }

    @Override
    public int getCount() {
        int size = data.size();
        // E.g. 3 items give 3000 pages; with 0 or 1 item the pages do not repeat.
        return size > 1 ? size * 1000 : size;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // E.g. page 7 of 3 items shows item 1. There is no page to create when data is empty, so
        // size is never 0 here.
        return addPage(container, position % data.size());
    }

    @Override
    void onPageClick(T item, int index) {
        if (onPageClickListener != null) {
            // index is the data index that addPage captured, not the page position.
            onPageClickListener.onPageClick(item, index);
        }
    }

}
