/*
 * Hosts the main screen. It places the stored language's locale on the resources at creation, on
 * configuration changes and when AppModel signals a restart. Child views of the background
 * container are laid side by side, one screen width apart. page() animates them horizontally when
 * model.bg switches between exterior and interior. The model bindings are made in onResume and the
 * Binder.i ones removed in onPause. A Facebook share dialog is driven by model.fbshare, and its
 * results arrive through onActivityResult. Back presses go to OverlayFragments first.
 */
package de.cydafen.app;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.adobe.mobile.Config;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.velrora.sdk.VelroraDebug;
import com.velrora.sdk.jni.IVelroraSDKAndroid;
import com.velrora.tools.SystemInfo;
import com.splunk.mint.Mint;

import de.belvivel.bindings.Binder;
import de.belvivel.log.Ln;
import de.belvivel.ui.Const;
import de.cydafen.app.fragments.OverlayFragment;
import de.cydafen.app.model.AppModel;

import java.util.Locale;

public class MainActivity extends FragmentActivity
{
	/**
	 * Receives the results that onActivityResult forwards, so the share dialog's callback below
	 * gets called.
	 */
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;

	private final AppModel model = AppModel.instance;
	/**
	 * Index of the page the content is moving to. It changes when an animation starts, not when it
	 * ends.
	 */
	private int _page = 0;
	private FrameLayout content;
	private ValueAnimator pageAnimator;
	private View toggleButton;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

		// Splits the stored iso value on "_": "de_DE" gives language "de" and country "DE", since
		// Locale uppercases the country. The same block appears in onConfigurationChanged and in
		// the restart handler.
		String iso = AppModel.instance.getLanguage();
		if (iso != null && iso.length() > 0) {
			String[] ll = iso.split("_");
			final Locale locale = new Locale(ll[0], ll[1].toLowerCase());
			Ln.d("setting locale to country: " + locale.getCountry() + " language: " + locale.getLanguage());
			Locale.setDefault(locale);
			final Configuration config = getResources().getConfiguration();
			config.locale = locale;
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}

		Ln.d("creating main");

		// Always load native libraries first
		IVelroraSDKAndroid.loadNativeLibs();
		VelroraDebug.log(Log.INFO, "VelroraSDK libs loaded for " + SystemInfo.getDeviceABI() + " using " + com.velrora.sdk.jni.SystemInfo.getAvailableCPUCores() + " CPU cores");


		setContentView(R.layout.activity_main);

		content = (FrameLayout) findViewById(R.id.bgContainer);
		// Sets the starting layout with no animation: child i sits at i × screen width, so child 0
		// fills the screen.
		updatePositions(0);

		// The menu button opens and closes the main menu, a tap beside it closes it; the menus
		// take the widths StartActivity measured.
		final View mainMenu = findViewById(R.id.mainNav).findViewWithTag("mainMenu");
		final View clickbg = findViewById(R.id.clickbg);
		// The widths are stored as floats and truncated to whole pixels here.
		mainMenu.getLayoutParams().width = (int) AppModel.mainMenuWidth;
		findViewById(R.id.botmenu).getLayoutParams().width = (int) AppModel.botMenuWidth;
		toggleButton = findViewById(R.id.mainNavRaute);
		toggleButton.setOnClickListener(v -> {
			// The menu and the tap catcher always share one visibility. The catcher therefore only
			// takes taps while the menu is open.
			int shown = mainMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
			mainMenu.setVisibility(shown);
			clickbg.setVisibility(shown);
		});
		// Reuses the toggle. Because clickbg is visible only while the menu is open, a tap on it
		// closes the menu.
		clickbg.setOnClickListener(v -> toggleButton.performClick());

		FacebookSdk.sdkInitialize(getApplicationContext());
		FacebookSdk.setApplicationName(getString(R.string.app_name));

		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>()
		{
			@Override
			public void onSuccess(final Sharer.Result result)
			{
				Ln.d("result " + result);
			}

			@Override
			public void onCancel()
			{
				Ln.d("cancel");
			}

			// Only a failure is shown to the user. Success and cancel are just logged.
			@Override
			public void onError(final FacebookException e)
			{
				Ln.e(e, "meh");
				Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		});

	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		// The locale is reapplied after the superclass call, so the chosen language replaces the
		// one the system supplies with the new configuration.
		super.onConfigurationChanged(newConfig);
		String iso = AppModel.instance.getLanguage();
		if (iso != null && iso.length() > 0) {
			String[] ll = iso.split("_");
			final Locale locale = new Locale(ll[0], ll[1].toLowerCase());
			Ln.d("setting locale to country: " + locale.getCountry() + " language: " + locale.getLanguage());
			Locale.setDefault(locale);
			final Configuration config = getResources().getConfiguration();
			config.locale = locale;
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding the share dialog's callback would never fire.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	//If page changed, animate to it
	protected void page(int p)
	{
		// A request for the current page does nothing. A running animation is cancelled before a
		// new one starts. The new one starts from the previous target _page, not from where the
		// cancelled one stopped.
		if (_page != p) {
			if (pageAnimator != null) {
				pageAnimator.cancel();
				pageAnimator = null;
			}
			pageAnimator = ValueAnimator.ofFloat(_page, p);
			pageAnimator.addUpdateListener(animation -> {
				float val = (float) animation.getAnimatedValue();
				updatePositions(val);
			});
			pageAnimator.setDuration(500);
			pageAnimator.start();
			// _page is updated at once, so a second call during the 500 ms animation compares
			// against the new target.
			_page = p;
		}
	}

	//Updates the content position, based on value
	protected void updatePositions(float val)
	{
		for (int ii = 0; ii < content.getChildCount(); ii++) {
			// x = (ii − val) × screenWidth. With val 0.5, child 0 sits at −0.5 widths and child 1
			// at +0.5 widths, half of each on screen.
			content.getChildAt(ii).setX(-val * Const.screenWidth + Const.screenWidth * ii);
		}
	}

	@Override
	public void onBackPressed()
	{
		Ln.d("main back pressed");
		// The first OverlayFragment whose onBack returns true consumes the press. Only if none
		// does is the activity's default back handling used.
		for (Fragment f : getSupportFragmentManager().getFragments()) {
			if (f instanceof OverlayFragment && (((OverlayFragment) f).onBack())) {
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Ln.d("main start");
	}

	/**
	 * The last background and overlay seen by the bindings in onResume, so the handlers react only
	 * to actual changes.
	 */
	private AppModel.BG shownBg;
	private AppModel.Overlay shownOverlay;

	@Override
	protected void onResume()
	{
		super.onResume();

		Ln.d("main resume");
		Config.collectLifecycleData(this);

		// Resetting shownBg makes the first background value after each resume count as firstTime.
		// It moves to the page without tracking. shownOverlay is not reset.
		shownBg = null;

		model.bg.bind(this, bg -> {
			if (shownBg != bg) {
				boolean firstTime = shownBg == null;
				shownBg = bg;
				switch (bg) {
					case EXTERIOR:
						if (!firstTime) Track.state("1_0_Exterior").add("augmentedr", AppModel.instance.augmented.get() ? "augmented_ON" : "augmented_OFF").track();
						page(0);
						break;
					case INTERIOR:
						if (!firstTime) Track.state("2_0_Interior").track();
						page(1);
						break;
				}
			}
		});

		model.overlay.bind(this, overlay -> {
			if (shownOverlay != overlay) {
				boolean overlayWasShown = shownOverlay != null;
				shownOverlay = overlay;

				// Only an overlay closing, meaning a non-null value changing to null, re-reports
				// the state of the background underneath.
				if (overlayWasShown && overlay == null) {
					switch (model.bg.get()) {
						case EXTERIOR:
							Track.state("1_0_Exterior").add("augmentedr", AppModel.instance.augmented.get() ? "augmented_ON" : "augmented_OFF").track();
							break;
						case INTERIOR:
							Track.state("2_0_Interior").track();
							break;
					}
				}
			}
		});

		// The onboarding pages show on first use and after a language change.
		if (!model.getShownOnboarding()) {
			model.overlay.set(AppModel.Overlay.ONBOARDING);
		}

		Binder.i.bind(this, AppModel.instance.startDownload, v -> {

		});

		// The locale is set again before recreate(). recreate() runs onPause, which unbinds, and
		// then builds the activity again with the new resources.
		Binder.i.bind(this, AppModel.instance.restart, o -> {
			String iso = AppModel.instance.getLanguage();
			if (iso != null && iso.length() > 0) {
				String[] ll = iso.split("_");
				final Locale locale = new Locale(ll[0], ll[1].toLowerCase());
				Ln.d("setting locale to country: " + locale.getCountry() + " language: " + locale.getLanguage());
				Locale.setDefault(locale);
				final Configuration config = getResources().getConfiguration();
				config.locale = locale;
				getResources().updateConfiguration(config, getResources().getDisplayMetrics());
			}
			recreate();
		});

		Binder.i.bind(this, AppModel.instance.fbshare, c -> {
			Ln.d("sharing " + c);
			// Guards against a share request arriving before onCreate has built the dialog.
			if (shareDialog != null) {
				shareDialog.show(c);
			}
		});
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Ln.d("main pause");
		Config.pauseCollectingLifecycleData();
		// Removes the Binder.i bindings registered for this activity in onResume, so the next
		// resume does not add duplicates.
		Binder.i.unbind(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Ln.d("main destroy");
		// AppModel.instance outlives the activity, so the download flags are reset here. A new
		// MainActivity then starts with no download marked as started or finished.
		AppModel.instance.downloadStarted = false;
		AppModel.instance.downloadFinished = false;
	}

	@Override
	public void onLowMemory()
	{
		Ln.e("low memory");
		VelroraDebug.log(Log.ERROR, "Low memory");
		VelroraDebug.logMemory(getApplicationContext());
	}
}
