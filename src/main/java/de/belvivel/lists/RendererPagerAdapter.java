package de.belvivel.lists;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter whose pages are views of a new IR each; data is held by reference.
 */
abstract class RendererPagerAdapter<T, IR extends AItemRenderer<T>> extends androidx.viewpager.widget.PagerAdapter {

    final List<T> data;
    private final Context context;
    private final int layoutResId;
    private final Class<IR> rendererClass;

    RendererPagerAdapter(Context context, int layoutResId, List<T> data, Class<IR> rendererClass) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.data = data;
        this.rendererClass = rendererClass;
    }

    /**
     * Adds a page showing data item index, whose clicks go to onPageClick.
     */
    View addPage(ViewGroup container, int index) {
        T item = data.get(index);
        // A new renderer for every page; pages are not recycled.
        IR renderer = AItemRenderer.create(context, rendererClass, layoutResId, container);
        renderer.modelChanged(item);
        // Item and index are fixed when the page is created; a later change to data does not reach
        // them.
        renderer.itemView.setOnClickListener(v -> onPageClick(item, index));
        container.addView(renderer.itemView);
        // The view itself is the page key, matched by identity in isViewFromObject.
        return renderer.itemView;
    }

    abstract void onPageClick(T item, int index);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view that addPage returned.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
