/*
 * Shows one car from the shared exterior list on a camera-backed 3D surface, either attached to a
 * tracked marker or at a fixed pose, and lets the user fling, tap arrows or tap for details.
 * onAttach creates the SDK and sensors and registers the tracking callback, and onResume binds
 * overlay, background, augmented, deeplink and picture properties. checkResumed then creates or
 * pauses the surface depending on the overlay, the background and the pause state. The first
 * surface initializes the renderer and loads tracking config on the GL thread, which sets
 * velroraStarted. From then on queueReloadCar can post loadCar to the GL thread, which swaps the
 * geometry and posts UI updates back through handler. The flags mRendererInitialized,
 * velroRaResumed and velroraStarted are read on both the main and GL threads.
 */
package de.cydafen.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrora.sdk.VelroraDebug;
import com.velrora.sdk.VelroraSurfaceView;
import com.velrora.sdk.SensorsComponentAndroid;
import com.velrora.sdk.jni.Camera;
import com.velrora.sdk.jni.ERENDER_SYSTEM;
import com.velrora.sdk.jni.ESCREEN_ROTATION;
import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.IVelroraSDKAndroid;
import com.velrora.sdk.jni.IVelroraSDKCallback;
import com.velrora.sdk.jni.VelroraSDK;
import com.velrora.sdk.jni.Rotation;
import com.velrora.sdk.jni.TrackingValuesVector;
import com.velrora.sdk.jni.Vector3d;
import com.velrora.tools.Screen;
import com.velrora.tools.io.AssetsManager;

import de.belvivel.bindings.Binder;
import de.belvivel.bindings.properties.Property;
import de.belvivel.bindings.properties.collection.ListProperty;
import de.belvivel.log.Ln;
import de.belvivel.ui.text.CustomButton;
import de.cydafen.app.R;
import de.cydafen.app.SeatApplication;
import de.cydafen.app.Track;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.model.CarsModel;
import de.cydafen.app.model.DeeplinkModel;
import de.cydafen.app.model.InfoModel;
import de.cydafen.app.model.exterior.CarColorPackModel;
import de.cydafen.app.view.SwipeBtn;

import java.io.File;
import java.util.List;

/**
 * Hosts the exterior car view: a velrora surface that shows one car model either on a tracked
 * marker (augmented) or at a fixed pose, with swipe, arrow and tap navigation over the shared
 * AppModel exterior list.
 */
public class ExteriorFragment extends Fragment implements View.OnTouchListener, VelroraSurfaceView.Callback {

    /**
     * Created in resumeVelroRa and set to null on pause, detach and surface destruction, so every
     * use must check for null first.
     */
    VelroraSurfaceView surfaceView;
    /**
     * Geometry of the shown car, or null when none is loaded; replaced only by loadCar and cleared
     * by deeplinkFound and onDetach.
     */
    IGeometry currentCar;
    /**
     * Created in onAttach and deleted and nulled in onDetach; lifecycle methods in between call it
     * without a null check, so they rely on onAttach having run.
     */
    private IVelroraSDKAndroid velroraSDK;
    /**
     * Registered with the SDK in onAttach and released in onDetach.
     */
    private SensorsComponentAndroid sensors;
    /**
     * Set once by the first onSurfaceCreated and never reset, so every later surface takes the
     * reload-resources branch instead of initializing again.
     */
    boolean mRendererInitialized;
    /**
     * Mirrors the last state passed to setVelroRaResumed; it is true only while no overlay (or the
     * SHARE overlay) is shown, the background is EXTERIOR and the fragment is not paused.
     */
    boolean velroRaResumed;
    /**
     * Turns true once tracking config has loaded for the first surface, or when a rebuilt surface
     * is created; queueReloadCar and pauseVelroRa do nothing to the surface until then.
     */
    boolean velroraStarted;
    private FrameLayout velroraContainer;
    private View progressBar;
    private View nextArrow;
    private View backArrow;
    private TextView debugText;
    /**
     * Separate binding owner so pauseVelroRa can drop the car list binding without removing the
     * bindings owned by this fragment.
     */
    private Object carsBinder = new Object();
    /**
     * The same list instance as AppModel arCars, so the refills done by deeplinkFound and the
     * deeplink button change what next and prev walk through.
     */
    private final ListProperty<CarColorPackModel> cars = AppModel.instance.arCars;
    /**
     * Chooses between the marker pose and the fixed pose in applyGeometryScales.
     */
    final Property<Boolean> augmented = AppModel.instance.augmented;
    private final Property<AppModel.Overlay> overlay = AppModel.instance.overlay;
    private final Property<AppModel.BG> bg = AppModel.instance.bg;

    /**
     * Marker pose: a half turn of −π radians about z, with the car 50 units along negative z.
     */
    private final Rotation rotationAR = new Rotation(new Vector3d(0, 0, (float) -Math.PI));
    private final Vector3d positionAR = new Vector3d(0, 0, -50);

    /**
     * Fixed pose angles in radians: 90° gives π/2 ≈ 1.571, −45° gives −π/4 ≈ −0.785, plus a half
     * turn π about z.
     */
    private final Rotation rotationNonAR = new Rotation(new Vector3d((float) (90 * (Math.PI / 180.0f)), (float) (-45 * (Math.PI / 180.0f)), (float) Math.PI));
    private final Vector3d positionNonAR = new Vector3d(75, -150, -1300);
    /**
     * Stays −1 until a tracking event reports a tracking state. While it is −1,
     * applyGeometryScales keeps the car's own coordinate system and loadCar omits markerID.
     */
    int coordinateSystem = -1;
    /**
     * Counts tracking events that report a tracking state, not distinct markers;
     * queueAugmentedCheck suggests the no-marker overlay only while this is below 2.
     */
    int foundMarker;
    /**
     * Exterior whose geometry was last created, compared by identity with currentExterior to skip
     * reloads. It is also set when geometry creation returns null, so the same exterior is not
     * retried until another is chosen.
     */
    private CarColorPackModel loadedExterior;
    /**
     * True from onPause until the next onResume; it starts false, so the first onStart starts the
     * camera.
     */
    private boolean activityIsPaused;
    private GestureDetector detector;
    private SwipeBtn swipebtn;
    /**
     * Car offered through the deeplink button; null hides the button.
     */
    final Property<CarColorPackModel> currentDeeplink = Property.create();
    private CustomButton deeplinkButton;
    /**
     * Handler() attaches to the looper of the creating thread; the GL thread and the tracking
     * callbacks post through it to touch views and model properties.
     */
    Handler handler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IVelroraSDKAndroid.loadNativeLibs();
        // Starts the 2-second no-marker check loop, which keeps rescheduling itself only while the
        // fragment is added.
        queueAugmentedCheck();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params come from whatever container adds
        // it.
        View v = inflater.inflate(R.layout.velrora_fragment, null);
        velroraContainer = (FrameLayout) v.findViewById(R.id.velroraContainer);
        debugText = (TextView) v.findViewById(R.id.debugText);
        // Hidden, but queueReloadCar and loadCar still write progress text into it.
        debugText.setVisibility(View.GONE);
        detector = new GestureDetector(inflater.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                // A leftward fling (negative x velocity) moves to the next car; any other fling,
                // including zero velocity, moves to the previous one.
                if (velocityX < 0)
                    next();
                else
                    prev();

                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A tap with no current exterior returns false and shows nothing; otherwise it
                // fills an info overlay from the current color pack.
                if (AppModel.instance.currentExterior.get() != null) {
                    CarColorPackModel current = AppModel.instance.currentExterior.get();

                    Track.action("moreInformation").addExtCombo().track();

                    InfoModel m = new InfoModel();
                    m.subline = getString(R.string.smallinfo_hl);
                    // Falls back to the trim's full name when no localized car name is set.
                    m.headline = current.carNameLocal != null ? current.carNameLocal : current.trim.getFullName();
                    m.lines.add(new InfoModel.Line(R.string.smallinfo_prop_model, current.carNameLocal != null ? current.carNameLocal : current.trim.getFullName()));
                    m.lines.add(new InfoModel.Line(R.string.smallinfo_prop_ext_color, current.color.getColor().name));
                    m.lines.add(new InfoModel.Line(R.string.smallinfo_prop_ext_color_pack, current.getName()));
                    m.lines.add(new InfoModel.Line(R.string.smallinfo_prop_wheels, current.wheelsName));
                    // Joins car, body and trim ids with underscores, e.g. ids 3, 7 and 12 give
                    // "3_7_12".
                    m.moreinfo = current.car.id + "_" + current.body.id + "_" + current.trim.id;
                    AppModel.instance.info.set(m);

                    return true;
                }
                return false;
            }
        });

        // Kept active and poked on every touch of the click overlay below.
        swipebtn = (SwipeBtn) v.findViewById(R.id.swipeBtn);
        swipebtn.setActive(true);
        // Returning true keeps the overlay receiving the whole gesture stream, which the detector
        // needs to recognize flings and confirmed taps.
        v.findViewById(R.id.clickOverlay).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                swipebtn.touch();
                return true;
            }
        });

        progressBar = v.findViewById(R.id.progressBar);
        // Visible from the start; loadCar's final post on the handler hides it.
        progressBar.setVisibility(View.VISIBLE);
        nextArrow = v.findViewById(R.id.nextArrow);
        nextArrow.setOnClickListener((view) -> next());

        backArrow = v.findViewById(R.id.backArrow);
        backArrow.setOnClickListener((view) -> prev());

        // Reset because the view may be rebuilt while the fragment instance survives; its new
        // surface sets it again in onSurfaceCreated.
        velroraStarted = false;
        deeplinkButton = (CustomButton) v.findViewById(R.id.deeplinkButton);

        return v;
    }

    /**
     * Steps forward with wrap-around and queues a load; nothing happens when there is no current
     * exterior or the list is empty.
     */
    private void next() {
        Ln.d("next");

        if (AppModel.instance.currentExterior.get() != null && cars.size() > 0) {
            // Marks the car as picked by the user, so a later deeplink match is only offered, not
            // applied.
            AppModel.instance.chosen = true;
            CarColorPackModel next;
            int idx = cars.indexOf(AppModel.instance.currentExterior.get());

            // A current exterior missing from the list restarts at the first car.
            if (idx < 0)
                next = cars.get(0);
            else {
                idx++;
                // Wraps to the start: with 3 cars, index 2 becomes 3, which is not below 3, so it
                // becomes 0.
                if (idx >= cars.size()) idx = 0;
                next = cars.get(idx);
            }

            // With a single car the step lands on the same object, so no reload and no spinner.
            if (next != AppModel.instance.currentExterior.get() && next != null) {
                AppModel.instance.currentExterior.set(next);
                progressBar.setVisibility(View.VISIBLE);
                queueReloadCar();
            }
        }
    }

    /**
     * Mirrors next, stepping backward with wrap-around.
     */
    private void prev() {
        Ln.d("prev");
        if (AppModel.instance.currentExterior.get() != null && cars.size() > 0) {
            AppModel.instance.chosen = true;
            CarColorPackModel next;
            int idx = cars.indexOf(AppModel.instance.currentExterior.get());

            if (idx < 0)
                next = cars.get(0);
            else {
                idx--;
                // Wraps to the end: with 3 cars, index 0 becomes −1 and then 2.
                if (idx < 0) idx = cars.size() - 1;
                next = cars.get(idx);
            }

            if (next != AppModel.instance.currentExterior.get() && next != null) {
                AppModel.instance.currentExterior.set(next);
                progressBar.setVisibility(View.VISIBLE);
                queueReloadCar();
            }
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        /*
        Create velroraSDK
			
		Use SDK signature
		*/

        velroraSDK = VelroraSDK.CreateVelroraSDKAndroid(getActivity(), getResources().getString(R.string.velroraSDKSignature));

		/*
        Create sensors component
		*/
        sensors = new SensorsComponentAndroid(SeatApplication.getInstance());
        // Gives the SDK the device sensors before any rendering starts.
        velroraSDK.registerSensorsComponent(sensors);
        // Tracking results land here; changes to model properties and views are posted through
        // handler, while pose changes go to the GL thread through queueEvent.
        velroraSDK.registerCallback(new IVelroraSDKCallback() {
            @Override
            public void onTrackingEvent(TrackingValuesVector trackingValuesVector) {
                super.onTrackingEvent(trackingValuesVector);
                try {
                    // Only the first tracking value is read. An empty vector throws, and the catch
                    // below swallows it.
                    if (trackingValuesVector.get(0).isTrackingState()) {
                        //remember current tracking id
                        coordinateSystem = trackingValuesVector.get(0).getCoordinateSystemID();
                        Ln.d("tracking cos " + coordinateSystem);
                        // Incremented on every event that reports tracking, so holding one marker
                        // in view keeps raising it.
                        foundMarker++;
                        //let car follow marker
                        if (currentCar != null && augmented.get()) {
                            currentCar.setCoordinateSystemID(coordinateSystem);
                            //handle change of coordsys id.. 
                            if (mRendererInitialized && surfaceView != null && velroRaResumed && velroraStarted) {
                                Ln.d("prequeuing loadcar");
                                if (surfaceView != null) {
                                    surfaceView.queueEvent(() -> applyGeometryScales());
                                }
                            }
                        }
                        //check if a deeplink is asigned to current marker
                        for (DeeplinkModel deeplink : AppModel.instance.getDeeplinks()) {
                            if (deeplink.markerId == coordinateSystem) {
                                //first look for by full car/model
                                Ln.d("found a deeplink for " + coordinateSystem + " with " + deeplink.carExteriorId + ":" + deeplink.modelId);
                                CarsModel cars = AppModel.instance.cars;
                                for (CarColorPackModel cp : cars.colorPacks) {
                                    if (cp.globalId == deeplink.carExteriorId) {
                                        Ln.d("found direct candidate " + cp);
                                        deeplinkFound(cp);
                                        return;
                                    }
                                }
                                //second only find by model id
                                if (cars.modelsMap.containsKey(deeplink.modelId)) {
                                    CarColorPackModel cp = cars.modelsMap.get(deeplink.modelId).bodyAtIndex(0).trimAtIndex(0).colorAtIndex(0).colorPackAtIndex(0);
                                    if (cp != null) {
                                        Ln.d("found indirect candidate " + cp);
                                        deeplinkFound(cp);
                                        return;
                                    }
                                }
                            }
                        }
                        // A tracked marker without a matching deeplink withdraws any pending
                        // deeplink offer.
                        handler.post(() -> currentDeeplink.set(null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScreenshotSaved(final File file) {
                // The path of the saved screenshot is published on the handler thread.
                handler.post(() -> AppModel.instance.pictureTaken.set(file.getAbsolutePath()));
            }
        });
    }

    final void deeplinkFound(CarColorPackModel cp) {
        // When the user has already picked a car, the match only shows the deeplink button, and
        // only for a different car. Cars are compared by identity, so another color pack of the
        // same car is not offered.
        if (AppModel.instance.chosen) {
            Ln.d("something is chosen, notify user");

            handler.post(() -> {
                if (AppModel.instance.currentExterior.get() == null || AppModel.instance.currentExterior.get().car != cp.car)
                    currentDeeplink.set(cp);
            });
        } else {
            // Without a user choice, the same car is left alone; otherwise the shown geometry is
            // torn down and the match is selected directly.
            if (AppModel.instance.currentExterior.get() != null && cp != null && AppModel.instance.currentExterior.get().car == cp.car)
                Ln.d("not going to deeplink as same model selected");
            else {
                Ln.d("REMOVING CAR");
                if (currentCar != null) {
                    velroraSDK.unloadGeometry(currentCar);
                    currentCar = null;
                }

                // Clears and frees the SDK's list of loaded geometries, then renders once more
                // after the unload.
                velroraSDK.getLoadedGeometries().clear();
                velroraSDK.getLoadedGeometries().delete();
                velroraSDK.render();

                // After 100 ms, arCars is refilled with every color pack before cp is selected, so
                // cp is part of the list the car binding checks.
                handler.postDelayed(() -> {
                    AppModel.instance.arCars.beginTransaction().clear().addAll(AppModel.instance.cars.colorPacks).commit();
                    AppModel.instance.currentExterior.set(cp);
                }, 100);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the callback before deleting the SDK, so no tracking or screenshot callback
        // reaches a deleted object.
        if (velroraSDK != null) {
            velroraSDK.registerCallback(null);
            velroraSDK.delete();
            velroraSDK = null;
        }

        VelroraDebug.log("ARViewActivity.onDestroy releasing sensors");
        // Sensors are released after the SDK that used them is gone.
        if (sensors != null) {
            sensors.registerCallback(null);
            sensors.release();
            sensors.delete();
            sensors = null;
        }

        currentCar = null;
        // Detaches any surface still attached, so the container holds no view bound to the deleted
        // SDK.
        if (surfaceView != null && surfaceView.getParent() != null)
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        surfaceView = null;
        // Asks the runtime to finalize and collect, hinting that the native-backed objects dropped
        // above can be freed.
        System.runFinalization();
        System.gc();
    }


    @Override
    public void onStart() {
        super.onStart();
        // activityIsPaused is false until the first onPause, so the camera starts on the first
        // start and on starts that come after a resume.
        if (!activityIsPaused) {
            startCamera();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Cleared before the bindings below, because checkResumed reads it.
        activityIsPaused = false;
        this.velroraSDK.resume();
        // Overlay and background changes both recompute whether the surface should render.
        overlay.bind(this, (ignored) -> {
            checkResumed();
        });
        bg.bind(this, (ignored) -> {
            checkResumed();
        });
        // Toggling augmented mode re-applies the pose on the GL thread, but only once the surface
        // is started and resumed.
        augmented.bind(this, (ignored) -> {
            if (mRendererInitialized && surfaceView != null && velroRaResumed && velroraStarted) {
                Ln.d("prequeuing loadcar");
                if (surfaceView != null) {
                    surfaceView.queueEvent(() -> applyGeometryScales());
                }
            }
        });
        // Shows the deeplink button with the car's name, hides it again after 5000 ms, and on
        // click refills the list with every color pack and selects the offered car.
        Binder.i.bind(this, currentDeeplink, (deeplink) -> {
            deeplinkButton.setVisibility(deeplink == null ? View.GONE : View.VISIBLE);
            if (deeplink != null) {
                deeplinkButton.setText(getString(R.string.arview_btn_goto_deeplink) + " " + deeplink.car.getName());
                handler.postDelayed(() -> deeplinkButton.setVisibility(View.GONE), 5000);
                deeplinkButton.setOnClickListener((view) -> {
                    deeplinkButton.setVisibility(View.GONE);
                    AppModel.instance.arCars.beginTransaction().clear().addAll(AppModel.instance.cars.colorPacks).commit();
                    AppModel.instance.currentExterior.set(deeplink);
                });
            } else
                deeplinkButton.setOnClickListener(null);
        });
        // Screenshots are requested only while the exterior background is shown; the file path
        // arrives later through onScreenshotSaved.
        Binder.i.bind(this, AppModel.instance.takePicture, (ignored) -> {
            if (AppModel.instance.bg.get() == AppModel.BG.EXTERIOR) {
                new Thread() {
                    @Override
                    public void run() {
                        // Builds the path ext_screens/<current millis>.jpg under the app's
                        // external files directory, creating the folder first when missing.
                        String extStorDir = getActivity().getExternalFilesDir(null).getAbsolutePath();
                        File rootDir = new File(extStorDir + "/ext_screens");
                        if (!rootDir.exists())
                            rootDir.mkdirs();
                        String fname = System.currentTimeMillis() + ".jpg";
                        File file = new File(rootDir, fname);
                        Ln.d("requesting screenshot at " + file.getAbsolutePath());
                        velroraSDK.requestScreenshot(file);
                    }
                }.start();
            }
        });
    }

    private void checkResumed() {
        // Rendering runs only with no overlay or the SHARE overlay, the EXTERIOR background and
        // the fragment not paused; for example, the NO_MARKER_FOUND overlay pauses it.
        setVelroRaResumed((overlay.get() == null || overlay.get() == AppModel.Overlay.SHARE) && bg.get() == AppModel.BG.EXTERIOR && !activityIsPaused);
    }

    private void setVelroRaResumed(boolean b) {
        // Acts only on a change, so repeated binding calls neither rebuild the surface nor rebind
        // the car list.
        if (velroRaResumed != b) {
            velroRaResumed = b;
            if (b)
                resumeVelroRa();
            else
                pauseVelroRa();
        }
    }

    private void resumeVelroRa() {
        Ln.d("resuming velrora");
        // Reuses the surface if one survived; a new one routes its touch and lifecycle callbacks
        // to this fragment.
        if (surfaceView == null) {
            VelroraDebug.log("ARViewActivity.onResume: creating new VelroraSurfaceView");
            surfaceView = new VelroraSurfaceView(getActivity());
            surfaceView.registerCallback(this); // callback to here
            surfaceView.setKeepScreenOn(true);
            surfaceView.setOnTouchListener(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Asks that the GL context not be kept across pause, so a resumed surface comes
                // back through onSurfaceCreated.
                surfaceView.setPreserveEGLContextOnPause(false);
            }
        }

        // The surface is attached only when detached, so resuming twice never adds it twice.
        if (surfaceView.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            velroraContainer.addView(surfaceView, params);
            surfaceView.setZOrderMediaOverlay(true);
        }
        // Resumes the surface's rendering thread after attaching it.
        surfaceView.onResume();

        // Binds only while rendering and unbinds in pauseVelroRa. It keeps the current exterior if
        // it is still listed, otherwise picks the first car, or null when the list is empty.
        cars.bind(carsBinder, (updatedCars) -> {
                    Ln.d("exterior list updated with " + cars.size() + " cars");
                    if (cars.contains(AppModel.instance.currentExterior.get())) {
                        Ln.d("same on in list, not doing anything: " + AppModel.instance.currentExterior.get().trim.getFullName());
                    } else if (cars.size() == 0) {
                        Ln.d("list is zero size");
                        AppModel.instance.currentExterior.set(null);
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        AppModel.instance.currentExterior.set(cars.get(0));
                        Ln.d("choosing first of list: " + AppModel.instance.currentExterior.get().trim.getFullName());
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    queueReloadCar();
                }
        );
    }

    private void queueReloadCar() {
        // The debug text changes only when the selection differs from the loaded exterior.
        if (AppModel.instance.currentExterior.get() != loadedExterior) {
            if (AppModel.instance.currentExterior.get() == null)
                debugText.setText("no exterior");
            else
                debugText.setText(AppModel.instance.currentExterior.get().fullName() + " prepare for loading");
        }

        // With fewer than 2 cars there is nothing to step to, so both arrows are hidden.
        if (cars.size() < 2) {
            nextArrow.setVisibility(View.GONE);
            backArrow.setVisibility(View.GONE);
        } else {
            nextArrow.setVisibility(View.VISIBLE);
            backArrow.setVisibility(View.VISIBLE);
        }

        // Loads only when the renderer exists, a surface is present, rendering is resumed and
        // tracking config has loaded; otherwise onSurfaceCreated calls this again later.
        if (mRendererInitialized && surfaceView != null && velroRaResumed && velroraStarted) {
            Ln.d("prequeuing loadcar");


            // After 500 ms loadCar runs on the GL thread; surfaceView is checked again because
            // pause or destruction may have nulled it meanwhile.
            handler.postDelayed(() -> {
                Ln.d("queueing loadcar");
                if (surfaceView != null) {
                    surfaceView.queueEvent(() -> loadCar());
                }
            }, 500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Set first, so checkResumed run by bindings during teardown computes false.
        activityIsPaused = true;
        // Drops the bindings that this fragment owns.
        Binder.i.unbind(this);
        // Pauses the surface and drops the car list binding while surfaceView is still set.
        setVelroRaResumed(false);
        //stop rendering
        if (surfaceView != null && surfaceView.getParent() != null) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        }
        // Forces resumeVelroRa to build a fresh surface next time.
        surfaceView = null;
        // The SDK is paused last, after the surface is gone.
        velroraSDK.pause();

    }

    private void pauseVelroRa() {
        Ln.d("pausing velrora");
        // Without the binding, list changes made while hidden do not load cars into a paused
        // surface.
        Binder.i.unbind(carsBinder);
        // A surface that has not started yet is paused by the post in onSurfaceCreated, which
        // checks velroRaResumed.
        if (surfaceView != null && velroraStarted) {
            Ln.d("pausing surfaceview");
            surfaceView.onPause();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Keeps the renderer's screen rotation in step with the device after a configuration
        // change.
        ESCREEN_ROTATION rotation = Screen.getRotation(getActivity());
        velroraSDK.setScreenRotation(rotation);

        VelroraDebug.log("onConfigurationChanged: " + rotation);
    }


    protected void startCamera() {
        // Uses the back-facing camera.
        velroraSDK.startCamera(Camera.FACE_BACK);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only when the finger lifts; the geometry under the touch point is only logged. The
        // listener returns true and consumes every event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            VelroraDebug.log("ARViewActivity touched at: " + event.toString());

        /*
			Try to get geometry touched on screen
			*/
            try {
                final int x = (int) event.getX();
                final int y = (int) event.getY();

                IGeometry geometry = velroraSDK.getGeometryFromViewportCoordinates(x, y, true);

                if (geometry != null) {
                    VelroraDebug.log("ARViewActivity geometry found: " + geometry);
                }
            } catch (Exception e) {
                VelroraDebug.log(Log.ERROR, "onTouch: " + e.getMessage());
                VelroraDebug.printStackTrace(Log.ERROR, e);
            }
        }

        return true;
    }

    @Override
    public void onSurfaceCreated() {
        VelroraDebug.log("ARViewActivity.onSurfaceCreated: " + surfaceView);
        VelroraDebug.log("ARViewActivity.onSurfaceCreated: GL thread: " + Thread.currentThread().getId());

        // Prefers continuous picture focus, then continuous video focus; otherwise the camera's
        // default stays. A camera that fails here does not stop the renderer setup below.
        try {
            try {
                android.hardware.Camera camera = IVelroraSDKAndroid.getCamera(getActivity());
                android.hardware.Camera.Parameters params = camera.getParameters();
                List<String> focusModes = params.getSupportedFocusModes();
                if (focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    Ln.d("setting pic cont focus mode");
                    params.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    Ln.d("setting video focus mode");
                    params.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                } else {
                    Ln.d("no cool focus mode found");
                }
                camera.setParameters(params);
            } catch (Exception e) {
                VelroraDebug.log(Log.ERROR, "ARViewActivity.onSurfaceCreated: " + e.getMessage());
            }
            // The first surface initializes the renderer with its own size, the current rotation
            // and OpenGL ES 2.0.
            if (!mRendererInitialized) {
                VelroraDebug.log("ARViewActivity.onSurfaceCreated: initializing renderer...");
                ESCREEN_ROTATION rotation = Screen.getRotation(getActivity());
                velroraSDK.setScreenRotation(rotation);
                velroraSDK.initializeRenderer(surfaceView.getWidth(), surfaceView.getHeight(), rotation, ERENDER_SYSTEM.ERENDER_SYSTEM_OPENGL_ES_2_0);
                mRendererInitialized = true;

                /*
				Tracking configuration
				*/
                surfaceView.queueEvent(() -> {

                    File trackingConfigFile = AssetsManager.getAssetPathAsFile(SeatApplication.getInstance(), "TrackingData_MarkerlessFast.xml");
                    boolean result = velroraSDK.setTrackingConfiguration(trackingConfigFile);
                    VelroraDebug.log("Tracking data loaded: " + result);

                    velroraStarted = true;
                    //when start velrora is done.. queue reload car
                    handler.post(() -> {
                        if (!velroRaResumed && surfaceView != null)
                            surfaceView.onPause();
                        else
                            queueReloadCar();
                    });
                });

            } else {
                VelroraDebug.log("ARViewActivity.onSurfaceCreated: Reloading OpenGL resources...");
                // Later surfaces reuse the initialized renderer and only rebuild GL resources for
                // the new context.
                velroraSDK.reloadOpenGLResources();
                // the tracking setup of this engine stands; a rebuilt view loads its car again
                if (!velroraStarted) {
                    velroraStarted = true;
                    handler.post(this::queueReloadCar);
                }
            }
        } catch (Exception e) {
            VelroraDebug.log(Log.ERROR, "ARViewActivity.onSurfaceCreated: " + e.getMessage());
        }
    }

    public void loadCar() {
        try {
            // Runs on the GL thread and reads the selection at run time, so several queued loads
            // settle on the latest choice.
            final CarColorPackModel exteriorToLoad = AppModel.instance.currentExterior.get();

            Ln.d("toload: %s current: %s", exteriorToLoad, loadedExterior);
            // Analytics fire only when the exterior actually changes to a non-null car.
            if (exteriorToLoad != loadedExterior) {
                if (exteriorToLoad != null) {
                    Track.TrackBuilder b = Track.action("externalconfiguration")
                            .add("extmodel", exteriorToLoad.car.getName())
                            .add("extmodelcategory", exteriorToLoad.trim.getName())
                            .add("exttype", exteriorToLoad.body.getName())
                            .add("extcolour", exteriorToLoad.color.getColor().name)
                            .add("exthighlight", exteriorToLoad.getName())
                            .add("extcombo", String.format("%s_%s_%s_%s_%s", exteriorToLoad.car.getName(), exteriorToLoad.body.getName(), exteriorToLoad.trim.getName(), exteriorToLoad.color.getColor().name, exteriorToLoad.getName()));
                    // markerID is added only once some marker has been tracked.
                    if (coordinateSystem >= 0)
                        b.add("markerID", coordinateSystem);
                    b.track();
                }
            }

            if (exteriorToLoad != loadedExterior) {
                // Cleared first, so an exception before the new geometry exists leaves no stale
                // match and the next loadCar tries again.
                loadedExterior = null;
                Ln.d("loading car");
                // Spinner and text changes are posted because this runs off the main thread.
                handler.post(() -> {
                    progressBar.setVisibility(View.VISIBLE);
                    if (exteriorToLoad == null)
                        debugText.setText("no exterior");
                    else
                        debugText.setText(exteriorToLoad.fullName() + " loading");
                });
                // Unload current geometry
                if (currentCar != null) {
                    velroraSDK.unloadGeometry(currentCar);
                    currentCar = null;
                }

                // Refreshing this restarts the 10-second quiet period that queueAugmentedCheck
                // waits for.
                AppModel.instance.overlayLastChanged = System.currentTimeMillis();
                if (exteriorToLoad != null) {

                    Ln.d("loading " + exteriorToLoad.file);
                    // Load new geometry
                    File carModel = new File(exteriorToLoad.file);
                    if (carModel != null) {
                        // Geometry creation may return null; the dialog is then shown on the main
                        // thread, and only if the fragment is still added.
                        currentCar = velroraSDK.createGeometry(carModel);
                        loadedExterior = exteriorToLoad;
                        AppModel.instance.overlayLastChanged = System.currentTimeMillis();
                        if (currentCar == null) {
                            Context context = getActivity();
                            handler.post(() -> {
                                if (context != null && isAdded()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setMessage("could not load " + exteriorToLoad.file).setNeutralButton("OK", null);
                                    builder.create().show();
                                }
                            });
                        }

                        if (currentCar == null)
                            VelroraDebug.log(Log.ERROR, "Error loading geometry: " + exteriorToLoad.file + " : " + currentCar);
                    }
                }
            } else {
                Ln.d("exterior didnt change, no load");
            }

            // The pose is applied even when nothing changed, so a tracking or mode change in
            // between still takes effect.
            applyGeometryScales();
            AppModel.instance.overlayLastChanged = System.currentTimeMillis();
            // Always hides the spinner at the end, whether a car loaded, failed or was unchanged.
            handler.post(() -> {
                progressBar.setVisibility(View.GONE);
                if (loadedExterior == null)
                    debugText.setText("no exterior");
                else
                    debugText.setText(exteriorToLoad.fullName() + " loaded");
            });
        } catch (Exception e) {
            VelroraDebug.log(Log.ERROR, "Failed to load content: " + e);
        }
    }

    final void applyGeometryScales() {
        // Base scale 250; in augmented mode on coordinate system 5 it becomes 250 × 2.5 = 625.
        float s = 250;
        if (currentCar != null) {
            if (augmented.get().booleanValue()) {
                if (coordinateSystem == 5) {
                    s *= 2.5;
                }
                currentCar.setTranslation(positionAR);
                currentCar.setRotation(rotationAR);
                // With no tracking yet the geometry keeps its current coordinate system.
                if (coordinateSystem != -1)
                    currentCar.setCoordinateSystemID(coordinateSystem);
            } else {
                currentCar.setTranslation(positionNonAR);
                currentCar.setRotation(rotationNonAR);
                // Coordinate system 0 holds the car at the fixed pose, independent of any marker.
                currentCar.setCoordinateSystemID(0);
            }
            currentCar.setScale(s);
        }
    }

    private void queueAugmentedCheck() {
        handler.postDelayed(() -> {
            // Repeats every 2 s until answered, dismissed 3 times or the fragment is gone. It
            // suggests the overlay only when fewer than 2 markers were found and the overlay has
            // stayed unchanged for more than 10 s.
            if (isAdded() && !AppModel.instance.noMarkerOverlayAnswered.get() && AppModel.instance.nomarkerclickawaycount < 3) {
                if (velroraStarted && velroRaResumed
                        && AppModel.instance.downloadFinished
                        && foundMarker < 2
                        && AppModel.instance.overlay.get() == null
                        && Math.abs(AppModel.instance.overlayLastChanged - System.currentTimeMillis()) > 10000)
                    AppModel.instance.overlay.set(AppModel.Overlay.NO_MARKER_FOUND);
                // Rescheduled only inside the guard, so the loop stops for good once the answer, 3
                // dismissals or detachment is reached.
                queueAugmentedCheck();
            }
        }, 2000);
    }

    @Override
    public void onDrawFrame() {
        try {
            // Runs on the GL thread for each frame; a failed frame is logged and the next frame
            // tries again.
            velroraSDK.render();
        } catch (Exception e) {
            VelroraDebug.log(Log.ERROR, "ARViewActivity.onDrawFrame: Rendering failed with error " + e.getMessage());
        }
    }

    @Override
    public void onSurfaceDestroyed() {
        VelroraDebug.log("ARViewActivity.onSurfaceDestroyed: " + surfaceView);
        // Callers check surfaceView for null, so later queued loads and pauses skip a destroyed
        // surface.
        surfaceView = null;
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        VelroraDebug.log("ARViewActivity.onSurfaceChanged: " + width + ", " + height);
        // Resizes the renderer to the new surface size on each change.
        velroraSDK.resizeRenderer(width, height);
    }

}
