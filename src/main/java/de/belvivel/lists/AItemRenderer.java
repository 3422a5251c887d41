package de.belvivel.lists;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows one item of an adapter's data in a view. Subclasses need a public (View) constructor,
 * since the adapters create them by reflection.
 */
public abstract class AItemRenderer<T> extends RecyclerView.ViewHolder {

    protected final Context context;
    /**
     * Set only by the adapters in this package.
     */
    private boolean selected;

    public AItemRenderer(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    /**
     * Called on every bind, also of a recycled view, so listeners set here are set anew.
     */
    protected abstract void modelChanged(T model);

    protected void selectionChanged() {
    }

    public boolean isSelected() {
        return selected;
    }

    public Resources getResources() {
        return context.getResources();
    }

    /**
     * The field is set first, so selectionChanged sees the new value through isSelected.
     */
    void setSelected(boolean selected) {
        this.selected = selected;
        selectionChanged();
    }

    /**
     * Inflates layoutResId for parent (not attached) and wraps it in a new clazz.
     */
    static <IR extends AItemRenderer<?>> IR create(Context context, Class<IR> clazz, int layoutResId,
                                                   ViewGroup parent) {
        // Parent is passed so the layout's params apply; not attached, because the adapter or
        // pager adds the view itself.
        View view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        try {
            // getConstructor finds only public constructors, so a non-public (View) constructor
            // fails here.
            return clazz.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            // Also covers an exception thrown by the renderer's constructor, which arrives as
            // InvocationTargetException.
            throw new IllegalArgumentException("cannot create " + clazz, e);
        }
    }

}
