/*
 * Shows a car 3D model in a velrora rendering surface, either attached to the coordinate system
 * reported by tracking or at a fixed pose in front of the camera, and lets the user cycle through
 * the cars in the shared list. onAttach creates the SDK and sensors and registers callbacks for
 * tracking events and saved screenshots, while onResume binds the shared AppModel properties.
 * Their changes go through checkResumed and setVelroRaResumed, which create and attach the surface
 * and bind the car list, or pause both. On the first surface creation the renderer is initialized
 * and the tracking configuration and first car are loaded on the GL thread. Later car changes go
 * through queueReloadCar, and loadCar posts its UI updates back through the handler.
 */
package de.cydafen.app.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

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
import de.cydafen.app.R;
import de.cydafen.app.SeatApplication;
import de.cydafen.app.Track;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.model.InfoModel;
import de.cydafen.app.model.exterior.CarColorPackModel;

import java.io.File;
import java.util.List;

import rx.functions.Action1;

/**
 * Fragment that shows a car model in a velrora surface, either placed on a tracked marker
 * (augmented) or at a fixed pose in front of the camera. The surface exists only while the overlay
 * and background models allow it; see checkResumed.
 */
public class ExteriorFragmentOld extends Fragment implements
		android.view.View.OnTouchListener, VelroraSurfaceView.Callback {

	/**
	 * Whether rendering is active; only setVelroRaResumed changes it, so resume and pause run only
	 * on a real change. queueReloadCar, loadCar and the augmented check also read it.
	 */
	private boolean velroRaResumed;
	/**
	 * Separate owner key for the car list binding, so that binding can be dropped without touching
	 * the bindings owned by the fragment.
	 */
	private Object carsBinder = new Object();
	/**
	 * True from onPause until the next onResume; while set, checkResumed cannot resume rendering.
	 */
	private boolean activityIsPaused;
	/**
	 * Augmented value used by the last loadCar, compared with the current value to decide whether
	 * the old geometry must be unloaded.
	 */
	private boolean wasAugmented;
	private IVelroraSDKAndroid velroraSDK;
	private SensorsComponentAndroid sensors;
	private VelroraSurfaceView surfaceView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Geometry created by loadCar on the GL thread, or null when nothing is loaded; the tracking
	 * callback and the augmented check read it.
	 */
	IGeometry currentCar;
	/**
	 * Shared model properties; bindings registered in onResume and resumeVelroRa react to their
	 * changes.
	 */
	private final ListProperty<CarColorPackModel> cars = AppModel.instance.arCars;
	final Property<Boolean> augmented = AppModel.instance.augmented;
	private final Property<AppModel.Overlay> overlay = AppModel.instance.overlay;
	private final Property<AppModel.BG> bg = AppModel.instance.bg;
	/**
	 * Pose used in augmented mode: a rotation of minus pi about the third axis only.
	 */
	private final Rotation rotationAR = new Rotation(new Vector3d(0f, 0f,
			-(float) Math.PI));
	/**
	 * Fixed rotation and position used when not augmented, with the car in coordinate system 0.
	 */
	private final Rotation rotationNonAR = new Rotation(new Vector3d(
			(float) (Math.PI / 2), -(float) (Math.PI / 4), (float) Math.PI));
	private final Vector3d positionNonAR = new Vector3d(75f, -150f, -1300f);
	private CarColorPackModel current;
	/**
	 * Last augmented value seen by the binding in onResume, used to ignore unchanged updates and
	 * as the tracking label.
	 */
	private boolean isAugmented = augmented.get();
	/**
	 * -1 until the first tracking event; while it is -1, loadCar leaves an augmented car in its
	 * default coordinate system.
	 */
	int coordinateSystem = -1;
	private View backArrow;
	private View nextArrow;

	/**
	 * Bound to the looper of the thread that constructs the fragment; used to run UI work posted
	 * from the GL thread and for delayed tasks.
	 */
	Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.velrora_fragment, null);
		velroraContainer = (FrameLayout) v.findViewById(R.id.velroraContainer);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setIndeterminate(true);
		nextArrow = v.findViewById(R.id.nextArrow);
		nextArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Arrows do nothing until a car has been chosen and the list is non-empty.
				if (current == null || cars.size() <= 0) {
					return;
				}
				// Steps forward with wraparound: with three cars and current at index 2, idx
				// becomes 3 and wraps to 0. If current is no longer in the list, indexOf gives -1
				// and the first car is chosen.
				int idx = cars.indexOf(current);
				CarColorPackModel next;
				if (idx < 0) {
					next = cars.get(0);
				} else {
					idx++;
					if (idx >= cars.size()) {
						idx = 0;
					}
					next = cars.get(idx);
				}
				// With a single car the wraparound lands on the same car, so no reload is started.
				if (next == current || next == null) {
					return;
				}
				current = next;
				// The progress bar is shown at once; loadCar hides it again after loading.
				progressBar.setVisibility(View.VISIBLE);
				queueReloadCar();
			}
		});
		backArrow = v.findViewById(R.id.backArrow);
		backArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (current == null || cars.size() <= 0) {
					return;
				}
				int idx = cars.indexOf(current);
				CarColorPackModel next;
				if (idx < 0) {
					next = cars.get(0);
				} else {
					// Steps backward with wraparound: index 0 becomes -1 and wraps to size - 1,
					// e.g. 2 with three cars.
					idx--;
					if (idx < 0) {
						idx = cars.size() - 1;
					}
					next = cars.get(idx);
				}
				if (next == current || next == null) {
					return;
				}
				current = next;
				progressBar.setVisibility(View.VISIBLE);
				queueReloadCar();

			}
		});

		v.findViewById(R.id.clickOverlay).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (current == null) {
							return;
						}
						// Builds the info sheet for the current car; setting AppModel.info
						// publishes it to its listeners.
						InfoModel m = new InfoModel();
						m.subline = getString(R.string.smallinfo_hl);
						m.headline = current.trim.getFullName();
						m.lines.add(new InfoModel.Line(
								R.string.smallinfo_prop_model, current.trim
										.getFullName()));
						m.lines.add(new InfoModel.Line(
								R.string.smallinfo_prop_ext_color,
								current.color.getColor().name));
						m.lines.add(new InfoModel.Line(
								R.string.smallinfo_prop_ext_color_pack,
								current.getName()));
						m.lines.add(new InfoModel.Line(
								R.string.smallinfo_prop_wheels, current.wheelsName));
						// The uid is split on underscores and parts one to three are joined again,
						// e.g. "x_a_b_c_d" gives "a_b_c".
						String[] parts = current.uid.split("_");
						m.moreinfo = parts[1] + "_" + parts[2] + "_" + parts[3];
						AppModel.instance.info.set(m);
					}
				});
		// Cleared on each new view; loadCar sets it again after a load.
		velroraStarted = false;
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// One SDK instance per attach, created with the signature string resource and deleted in
		// onDetach.
		velroraSDK = VelroraSDK.CreateVelroraSDKAndroid(getActivity(),
				getResources().getString(R.string.velroraSDKSignature));
		sensors = new SensorsComponentAndroid(SeatApplication.getInstance());
		velroraSDK.registerSensorsComponent(sensors);

		velroraSDK.registerCallback(new IVelroraSDKCallback() {
			
			@Override
			public void onTrackingEvent(TrackingValuesVector trackingValuesVector) {
				super.onTrackingEvent(trackingValuesVector);
				try {
					coordinateSystem = trackingValuesVector.get(0).getCoordinateSystemID();
					if (currentCar != null && augmented.get()) {
						currentCar.setCoordinateSystemID(coordinateSystem);
					}
					Ln.d("coordinate system changed to "+coordinateSystem);
				} catch (Exception e)  {
					e.printStackTrace();
				}
			}
			@Override
			public void onScreenshotSaved(final File saved) {
				// The screenshot callback is not assumed to run on the handler's thread, so the
				// path is published through the handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						AppModel.instance.pictureTaken.set(saved
								.getAbsolutePath());
					}
				});
			}

		});
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The callback is cleared before the SDK is deleted, and the null checks let onDetach run
		// even if setup did not finish.
		if (velroraSDK != null) {
			velroraSDK.registerCallback(null);
			velroraSDK.delete();
			velroraSDK = null;
		}
		VelroraDebug.log("ARViewActivity.onDestroy releasing sensors");
		if (sensors != null) {
			sensors.registerCallback(null);
			sensors.release();
			sensors.delete();
			sensors = null;
		}
		// References are dropped so the next attach and resume create a new surface and geometry.
		currentCar = null;
		surfaceView = null;

		System.runFinalization();
		System.gc();
	}

	private ProgressBar progressBar;

	@Override
	public void onStart() {
		super.onStart();
		// Skipped only while activityIsPaused is set, so the first start always starts the back
		// camera.
		if (!activityIsPaused) {
			startCamera();
		}
	}

	private FrameLayout velroraContainer;

	@Override
	public void onResume() {
		super.onResume();
		activityIsPaused = false;
		// The overlay and bg bindings both route to checkResumed, which decides whether rendering
		// runs.
		velroraSDK.resume();
		overlay.bind(this, new Action1() {
			@Override
			public void call(Object ignored) {
				checkResumed();
			}
		});
		bg.bind(this, new Action1() {
			@Override
			public void call(Object ignored) {
				checkResumed();
			}
		});
		augmented.bind(this, new Action1() {
			@Override
			public void call(Object newValue) {
				Boolean value = (Boolean) newValue;
				// Only a real change reloads the car; loadCar then unloads the old geometry and
				// places the new one with the pose for the new mode.
				if (isAugmented != value) {
					isAugmented = value;
					Track.state("1_0_Exterior")
							.add("augmentedr",
									isAugmented ? "augmented_ON"
											: "augmented_OFF").track();
					queueReloadCar();
				}
			}
		});
		Binder.i.bind(this, AppModel.instance.takePicture, new Action1() {
			@Override
			public void call(Object ignored) {
				// Screenshots are taken only while the exterior background is shown. A new thread
				// creates ext_screens in the app's external files directory and names the file
				// after the current milliseconds; the result arrives in onScreenshotSaved.
				if (AppModel.instance.bg.get() == AppModel.BG.EXTERIOR) {
					new Thread() {
						@Override
						public void run() {
							String extStorDir = getActivity()
									.getExternalFilesDir(null)
									.getAbsolutePath();
							File rootDir = new File(extStorDir + "/ext_screens");
							if (!rootDir.exists()) {
								rootDir.mkdirs();
							}
							String fname = System.currentTimeMillis() + ".jpg";
							File file = new File(rootDir, fname);
							Ln.d("requesting screenshot at "
									+ file.getAbsolutePath());
							velroraSDK.requestScreenshot(file);
						}
					}.start();
				}
			}
		});
	}

	private void checkResumed() {

		// Rendering runs only when there is no overlay or the SHARE overlay, the background is
		// EXTERIOR and the fragment is not paused; e.g. the NO_MARKER_FOUND overlay pauses it.
		boolean overl = overlay.get() == null
				|| overlay.get() == AppModel.Overlay.SHARE;
		setVelroRaResumed(//
				overl && bg.get() == AppModel.BG.EXTERIOR && !activityIsPaused);
	}

	private boolean mRendererInitialized;

	private void setVelroRaResumed(boolean b) {
		// Repeated binding callbacks with the same result change nothing, so resume and pause are
		// not run twice in a row.
		if (velroRaResumed != b) {
			velroRaResumed = b;
			if (b) {
				resumeVelroRa();
			} else {
				pauseVelroRa();
			}
		}
	}

	private void resumeVelroRa() {
		Ln.d("resuming velrora");
		Track.state("1_0_Exterior")
				.add("augmentedr", isAugmented ? "augmented_ON" : "augmented_OFF")
				.track();
		// The surface is reused across pauses and recreated only after onDetach or
		// onSurfaceDestroyed has cleared it; on API 11 and later the EGL context is kept while
		// paused.
		if (surfaceView == null) {
			VelroraDebug.log("ARViewActivity.onResume: creating new VelroraSurfaceView");
			surfaceView = new VelroraSurfaceView(getActivity());
			surfaceView.registerCallback(this);
			surfaceView.setKeepScreenOn(true);
			surfaceView.setOnTouchListener(this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				surfaceView.setPreserveEGLContextOnPause(true);
			}
		}
		// The surface is added to the container once, filling it, and placed in the media overlay
		// layer.
		if (surfaceView.getParent() == null) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			velroraContainer.addView(surfaceView, params);
			surfaceView.setZOrderMediaOverlay(true);
		}
		Ln.d("resuming surfaceview");
		surfaceView.onResume();

		// Cars are bound to carsBinder, not to this fragment, so pauseVelroRa can drop just this
		// binding while the overlay and bg bindings stay active.
		cars.bind(carsBinder, new Action1() {
			@SuppressWarnings("unchecked")
			@Override
			public void call(Object updatedCars) {
				// Keeps the current car if the new list still holds it; otherwise picks the first
				// car, or null for an empty list, and reloads.
				final List<CarColorPackModel> list = (List<CarColorPackModel>) updatedCars;
				Ln.d("exterior list updated");
				if (list.contains(current)) {
					Ln.d("same on in list, not doing anything: "
							+ current.trim.getFullName());
					return;
				} else if (list.size() == 0) {
					Ln.d("list is zero size");
					current = null;
				} else {
					current = list.get(0);
					Ln.d("choosing first of list: "
							+ current.trim.getFullName());
				}
				progressBar.setVisibility(View.VISIBLE);
				queueReloadCar();
			}
		});
	}

	private void queueReloadCar() {
		// Arrows are hidden when there are fewer than two cars, since cycling would always return
		// the same car.
		if(cars.size()<2){
			nextArrow.setVisibility(View.GONE);
			backArrow.setVisibility(View.GONE);
		}else{
			nextArrow.setVisibility(View.VISIBLE);
			backArrow.setVisibility(View.VISIBLE);
		}
		// Reloads only when the renderer is initialized, a surface exists and rendering is active;
		// otherwise nothing is queued and onSurfaceCreated does the first load. After 500 ms
		// loadCar is queued on the GL thread, because it makes SDK geometry calls.
		if (mRendererInitialized && surfaceView!=null && velroRaResumed) {
			Ln.d("prequeuing reload");

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Ln.d("queueing reload");
					if (surfaceView != null) {
						surfaceView.queueEvent(new Runnable() {
							@Override
							public void run() {
								loadCar();
							}
						});
					}
				}
			}, 500);

		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Set before setVelroRaResumed(false) so that later binding callbacks in checkResumed
		// cannot resume rendering while paused.
		activityIsPaused = true;
		velroraSDK.pause();
		// Drops the overlay, bg, augmented and takePicture bindings owned by the fragment; the car
		// list binding is dropped by pauseVelroRa.
		Binder.i.unbind(this);
		setVelroRaResumed(false);
	}

	private void pauseVelroRa() {
		Ln.d("pausing velrora");
		Binder.i.unbind(carsBinder);

		if (surfaceView != null) {
			Ln.d("pausing surfaceview");
			surfaceView.onPause();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Passes the current screen rotation to the SDK after each configuration change.
		ESCREEN_ROTATION rotation = Screen.getRotation(getActivity());
		velroraSDK.setScreenRotation(rotation);

		VelroraDebug.log("onConfigurationChanged: " + rotation);
	}

	protected void startCamera() {
		velroraSDK.startCamera(Camera.FACE_BACK);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Only ACTION_UP runs a hit test, and its result is only logged; every event is consumed
		// by returning true.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			VelroraDebug.log("ARViewActivity touched at: " + event.toString());

			try {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Testing getGeometryFromViewportCoordinates by
				// checking if the touch was on any geometry
				IGeometry geometry = velroraSDK
						.getGeometryFromViewportCoordinates(x, y, true);
				if (geometry != null) {
					VelroraDebug.log("ARViewActivity geometry found: "
							+ geometry);
				}

			} catch (Exception e) {
				VelroraDebug.log(Log.ERROR, "onTouch: " + e.getMessage());
				VelroraDebug.printStackTrace(Log.ERROR, e);
			}

			return true;
		}

		return true;
	}

	@Override
	public void onSurfaceCreated() {
		VelroraDebug.log("ARViewActivity.onSurfaceCreated: " + surfaceView);
		VelroraDebug.log("ARViewActivity.onSurfaceCreated: GL thread: "
				+ Thread.currentThread().getId());
		try {
			android.hardware.Camera cam = IVelroraSDKAndroid.getCamera(getActivity());
			android.hardware.Camera.Parameters params = cam.getParameters();
			List<String> focusModes = params.getSupportedFocusModes();
			if (focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				Ln.d("setting pic cont focus mode");
				// Use mode about picture taking
				params.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else if (focusModes
					.contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				// Use mode about video 
				Ln.d("setting video focus mode");
				params.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}else{
				Ln.d("no cool focus mode found");
			}
			// The focus mode is applied only if the camera supports a continuous mode; otherwise
			// the parameters are written back unchanged. A camera that fails here does not stop the
			// renderer setup below.
			cam.setParameters(params);
		} catch (Exception e) {
			VelroraDebug.log(Log.ERROR, "ARViewActivity.onSurfaceCreated: "
					+ e.getMessage());
		}
		try {
			// mRendererInitialized is never reset, so the renderer is initialized once per
			// fragment instance with the surface size, current rotation and OpenGL ES 2.0. The
			// tracking configuration marker3.xml and the first car are then loaded on the GL
			// thread, and each later surface creation reloads only the OpenGL resources.
			if (!mRendererInitialized) {
				VelroraDebug
						.log("ARViewActivity.onSurfaceCreated: initializing renderer...");

				ESCREEN_ROTATION rotation = Screen.getRotation(getActivity());
				velroraSDK.setScreenRotation(rotation);
				velroraSDK.initializeRenderer(surfaceView.getWidth(),
						surfaceView.getHeight(), rotation,
						ERENDER_SYSTEM.ERENDER_SYSTEM_OPENGL_ES_2_0);

				mRendererInitialized = true;

				surfaceView.queueEvent(new Runnable() {
					@Override
					public void run() {
						File trackingConfigFile = AssetsManager.getAssetPathAsFile(
								SeatApplication.getInstance(), "marker3.xml");
						boolean result = velroraSDK.setTrackingConfiguration(trackingConfigFile);
						VelroraDebug.log("Tracking data loaded: " + result);

						loadCar();

					}
				});

			} else {
				VelroraDebug.log("ARViewActivity.onSurfaceCreated: Reloading OpenGL resources...");

				// If we return from GL thread paused state, we need to reload
				// textures etc
				velroraSDK.reloadOpenGLResources();
			}
		} catch (Exception e) {
			VelroraDebug.log(Log.ERROR, "ARViewActivity.onSurfaceCreated: "
					+ e.getMessage());
		}
	}

	public void loadCar() {
		try {

			Ln.d("loading car");
			handler.post(new Runnable() {
				public void run() {
					progressBar.setVisibility(View.VISIBLE);
				}
			});

			// The old geometry is unloaded when one exists or the augmented mode changed since the
			// last load.
			if (currentCar != null || wasAugmented != augmented.get()) {
				velroraSDK.unloadGeometry(currentCar);
				currentCar = null;
			}
			wasAugmented = augmented.get();

			if (current != null) {
				Ln.d("loading " + current.file);
				final File carModel = new File(current.file);
				if (carModel != null) {
					currentCar = velroraSDK.createGeometry(carModel);

					if (currentCar == null) {
						VelroraDebug.log(Log.ERROR, "Error loading geometry: "
								+ current.file + " : " + currentCar);
					} else {
						// Set geometry properties
						currentCar.setScale(250f);
						if (wasAugmented) {
							Vector3d translation = currentCar.getTranslation();
							translation.setX(translation.getX() - 300f);
							translation.setZ(translation.getZ() + 50f);
							currentCar.setRotation(rotationAR);
							currentCar.setTranslation(translation);
							if (coordinateSystem != -1) {
								currentCar.setCoordinateSystemID(coordinateSystem);
							}
						} else {
							currentCar.setTranslation(positionNonAR);
							currentCar.setRotation(rotationNonAR);
							currentCar.setCoordinateSystemID(0);
						}
					}
				}
			}

			// loadCar runs on the GL thread, so the progress bar is hidden through the handler.
			handler.post(new Runnable() {
				public void run() {
					progressBar.setVisibility(View.GONE);
				}
			});

			velroraStarted = true;

			// If rendering was paused while this load was queued, the surface is paused again once
			// the load is done.
			handler.post(new Runnable() {
				public void run() {
					if (!velroRaResumed && surfaceView != null) {
						surfaceView.onPause();
					}
				}
			});

			// Each load starts another delayed check for a missing marker.
			queueAugmentedCheck();
		} catch (Exception e) {
			VelroraDebug.log(Log.ERROR, "Failed to load content: " + e);
		}
	}

	private void queueAugmentedCheck() {

		// Every 10 s this checks whether an augmented car is shown with no overlay and the marker
		// hint was not answered. It then shows NO_MARKER_FOUND once; otherwise it re-posts itself
		// until the hint is answered or the fragment is gone. Each loadCar starts another such
		// chain.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isAdded() && !AppModel.instance.noMarkerOverlayAnswered.get()){
					if (velroRaResumed && currentCar != null
							&& AppModel.instance.augmented.get() && AppModel.instance.overlay.get()==null) {
						AppModel.instance.overlay
								.set(AppModel.Overlay.NO_MARKER_FOUND);
					}else{
						queueAugmentedCheck();
					}
				}
			}
		}, 10000);

	}

	private boolean velroraStarted;

	@Override
	public void onDrawFrame() {
		try {
			// Called for each frame on the GL thread; render exceptions are caught and logged
			// rather than propagated.
			velroraSDK.render();
		} catch (Exception e) {
			VelroraDebug.log(Log.ERROR,
					"ARViewActivity.onDrawFrame: Rendering failed with error "
							+ e.getMessage());
		}
	}

	@Override
	public void onSurfaceDestroyed() {
		VelroraDebug.log("ARViewActivity.onSurfaceDestroyed: " + surfaceView);
		// Clearing the reference makes the next resumeVelroRa create and attach a new surface.
		surfaceView = null;
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		VelroraDebug.log("ARViewActivity.onSurfaceChanged: " + width + ", "
				+ height);
		// Keeps the renderer viewport in step with the new surface size.
		velroraSDK.resizeRenderer(width, height);
	}

}
