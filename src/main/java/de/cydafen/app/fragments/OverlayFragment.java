package de.cydafen.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import de.belvivel.bindings.Binder;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.overlays.IOverlay;

/**
 * Shows the overlay view named by AppModel.overlay in a full-screen frame and passes the fragment
 * lifecycle on to it. The empty frame lets touches through; the overlays consume their own.
 */
public class OverlayFragment extends Fragment {

    private FrameLayout host;
    private Bundle savedState;
    private boolean resumed;
    private AppModel.Overlay shown;
    private IOverlay overlay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the overlay's onCreate, since an overlay is created later, in show.
        savedState = savedInstanceState;
        host = new FrameLayout(inflater.getContext());
        return host;
    }

    /**
     * The binding lives from onResume to onPause; it replays the current value, so a change made
     * while paused is shown on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Set before binding, because the binding replays the current value into show at once, and
        // show resumes a new overlay only when resumed is true.
        resumed = true;
        if (overlay != null) {
            // Resumes an overlay kept from before the pause; a new one is resumed by show.
            overlay.onResume();
        }
        // Keyed by this, so the unbind in onPause removes it.
        Binder.i.bind(this, AppModel.instance.overlay, this::show);
    }

    /**
     * Ignores an equal value. out() slides the old view away and then pauses, destroys and removes
     * it itself.
     */
    private void show(AppModel.Overlay value) {
        // Compared by reference.
        if (value == shown) {
            return;
        }
        shown = value;
        // Updated on every change, also when the overlay is closed.
        AppModel.instance.overlayLastChanged = System.currentTimeMillis();
        if (overlay != null) {
            overlay.out();
            // out() ends the old overlay itself, so this fragment stops passing lifecycle calls to
            // it.
            overlay = null;
        }
        if (value == null) {
            return;
        }
        try {
            // The Activity is the context: FaqView casts getContext() to Activity.
            overlay = value.fragment.getConstructor(Context.class).newInstance(getActivity());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // An overlay class must be a View to be added here.
        host.addView((View) overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Gets the state saved when this fragment's view was created.
        overlay.onCreate(savedState);
        // When not resumed, onResume resumes it later.
        if (resumed) {
            overlay.onResume();
        }
    }

    /**
     * Back goes to the shown overlay first; if it does not step back itself, it is closed.
     * Returns whether an overlay was shown.
     */
    public boolean onBack() {
        if (overlay == null) {
            return false;
        }
        if (!overlay.back()) {
            // Closing goes through the model; the binding then calls show(null), which calls
            // out().
            AppModel.instance.overlay.set(null);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Unbound before the overlay pauses, so no new overlay is shown while paused.
        Binder.i.unbind(this);
        if (overlay != null) {
            overlay.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (overlay != null) {
            // Only the current overlay; earlier ones were ended by out().
            overlay.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (overlay != null) {
            overlay.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (overlay != null) {
            overlay.onLowMemory();
        }
    }
}
