package com.velrora.sdk;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AR engine's render view: not the real SDK. It has no GL thread and no EGL:
 * queued events and the Callback run on the UI thread through the view's own handler. The surface
 * counts as created once the view is attached, resumed and sized; a frame is drawn when it is
 * created, resized or an event is queued; detaching destroys it.
 */
public class VelroraSurfaceView extends GLSurfaceView {

    public interface Callback {
        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        void onDrawFrame();

        void onSurfaceDestroyed();
    }

    private final List<Runnable> events = new ArrayList<>();
    private final Runnable frame = this::frame;
    private Callback callback;
    private boolean resumed;
    private boolean created;
    private int surfaceWidth;
    private int surfaceHeight;

    public VelroraSurfaceView(Context context) {
        super(context);
    }

    public void registerCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * May be called from any thread; the event runs on the UI thread with the next frame.
     */
    @Override
    public void queueEvent(Runnable r) {
        synchronized (events) {
            events.add(r);
        }
        scheduleFrame();
    }

    /**
     * GLSurfaceView's own onResume and onPause act on a GL thread that only setRenderer starts;
     * none is started here, so super is not called.
     */
    @Override
    public void onResume() {
        resumed = true;
        scheduleFrame();
    }

    /**
     * Without a preserved EGL context the next resume creates the surface again, as GLSurfaceView
     * does.
     */
    @Override
    public void onPause() {
        resumed = false;
        if (!getPreserveEGLContextOnPause())
            created = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleFrame();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scheduleFrame();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        if (created && callback != null) {
            created = false;
            callback.onSurfaceDestroyed();
        }
        super.onDetachedFromWindow();
    }

    private void scheduleFrame() {
        removeCallbacks(frame);
        post(frame);
    }

    /**
     * Like the GL thread, runs the queued events first, even while paused.
     */
    private void frame() {
        while (true) {
            Runnable r;
            synchronized (events) {
                if (events.isEmpty())
                    break;
                r = events.remove(0);
            }
            r.run();
        }
        if (callback == null || !resumed || !isAttachedToWindow() || getWidth() == 0 || getHeight() == 0)
            return;
        if (!created) {
            created = true;
            surfaceWidth = 0;
            callback.onSurfaceCreated();
        }
        if (getWidth() != surfaceWidth || getHeight() != surfaceHeight) {
            surfaceWidth = getWidth();
            surfaceHeight = getHeight();
            callback.onSurfaceChanged(surfaceWidth, surfaceHeight);
        }
        callback.onDrawFrame();
    }
}
