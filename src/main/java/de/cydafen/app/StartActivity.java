/*
 * Splash screen that prepares app-wide state and then hands off to a language screen. onCreate
 * starts analytics and crash reporting, applies any saved language to the default locale and to
 * the resources, and records whether a dial intent can be handled. After the first layout pass, it
 * derives menu geometry from the measured root view into static fields of Const and AppModel, then
 * starts background asset extraction. If extraction succeeds, the next activity opens after three
 * seconds unless back was pressed. If it fails, a toast is shown and the activity finishes.
 */
package de.cydafen.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.adobe.mobile.Config;
import com.velrora.sdk.VelroraDebug;
import com.velrora.tools.io.AssetsManager;
import com.splunk.mint.Mint;

import de.belvivel.log.Ln;
import de.belvivel.ui.Const;
import de.cydafen.app.model.AppModel;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class StartActivity extends FragmentActivity {
    /**
     * Set by onBackPressed and read by the delayed hand-off, so that no next activity is launched
     * once the user has left the splash screen.
     */
    private boolean cancelled;
    private AssetsExtracter mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

		Config.setContext(this.getApplicationContext());
        VelroraDebug.enableLogging(false);
        System.loadLibrary("glues");
        // App model
        AppModel.instance.clear();
        String iso = AppModel.instance.getLanguage();
        // The stored value is split on the underscore, so it must contain one: the first part
        // becomes the language and the second, lowercased, the country.
        if (iso != null && iso.length() > 0) {
        	String[] ll = iso.split("_");
        	Locale locale = new Locale(ll[0], ll[1].toLowerCase());
        	Ln.d("setting locale to country: " + locale.getCountry() + " language: " + locale.getLanguage());
        	// Both the JVM default locale and the resource configuration are updated, so formatted
        	// text and loaded resources follow the saved language.
        	Locale.setDefault(locale);
        	Configuration config = getResources().getConfiguration();
        	config.locale = locale;
        	getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        PackageManager manager = getPackageManager();
        // Asks the package manager for activities that handle a dial intent; canMakeCalls is true
        // when at least one is found.
        List<ResolveInfo> resolveInfo = manager.queryIntentActivities(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:01234567890")), 0);
        if (resolveInfo.size() > 0) {
        	AppModel.instance.canMakeCalls = true;
        } else {
        	AppModel.instance.canMakeCalls = false;
        }
        // activity layout
        setContentView(R.layout.activity_start);
        final View cf = findViewById(R.id.cf);
        ViewTreeObserver vto = cf
                .getViewTreeObserver();
        // View sizes are zero until layout, so the geometry is computed in a layout callback that
        // removes itself after its first run; asset extraction starts from that callback, so it
        // runs once and only after layout.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
			@Override
            public void onGlobalLayout() {
            	Const.screenHeight = cf.getHeight(); 
            	Const.screenWidth = cf.getWidth();
                // Width left of the top-right overlay, which is the screen width minus that
                // overlay's dimension.
                AppModel.overlayLeftSize = Const.screenWidth - getResources().getDimensionPixelOffset(R.dimen.overlay_top_right_width);
                // menu edges are slanted at 74 degrees; compute the horizontal offsets
                double alpha = Math.toRadians(74);
                // Horizontal run of a 74-degree edge over the full height; tan(74°) is about 3.49,
                // so a 1000 px tall screen gives an offset of about 287 px.
                double diff = Const.screenHeight / Math.tan(alpha);
                AppModel.overlayDiff = (float) diff;
                int overlay_spacing = getResources().getDimensionPixelOffset(R.dimen.menu_spacing); 
                AppModel.overlayRightSize = AppModel.overlayDiff + (Const.screenWidth - AppModel.overlayLeftSize);
                
                AppModel.botMenuWidth = findViewById(R.id.bml).getWidth();
                // The bottom menu width is raised to at least the value Const.wwr(0.6f) returns.
                if(AppModel.botMenuWidth < Const.wwr(0.6f)) {
                	AppModel.botMenuWidth = Const.wwr(0.6f);
                }
                Ln.d("botmenu width" + AppModel.botMenuWidth);
                double bm_height = getResources().getDimensionPixelOffset(R.dimen.botmenu_height);
                // Slant offset across the bottom menu's own height.
                diff = bm_height / Math.tan(alpha);
                AppModel.botMenuDiff = (float) diff;
                // Adding the spacing gives the offset at the main menu's lower edge, so the main
                // menu is narrower than the bottom menu by that amount; for example, a height of
                // 100 px plus 20 px spacing trims about 34 px.
                bm_height += overlay_spacing;
                diff = bm_height / Math.tan(alpha);
                AppModel.mainMenuWidth = AppModel.botMenuWidth - (float) diff;
                
                // The height remaining above the bottom menu and spacing becomes the main menu's
                // slant offset.
                bm_height = Const.screenHeight - bm_height;
                AppModel.mainMenuDiff = (float) (bm_height / Math.tan(alpha));
                cf.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mTask = new AssetsExtracter();
    	        mTask.execute(0);
            }
        });
        // screen state tracking
        Track.state("0_0_Splashscreen").track();
    }
    
    @Override
	protected void onResume() {
	    super.onResume();
	    Config.collectLifecycleData(this);
	}
    
    @Override
	protected void onPause() {
	    super.onPause();
	    Config.pauseCollectingLifecycleData();
	}
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		cancelled = true;
	}

    /**
     * Extracts the bundled assets off the main thread and passes a success flag to onPostExecute,
     * which runs on the main thread.
     */
    class AssetsExtracter extends AsyncTask<Integer, Integer, Boolean> {
		
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			try
            { 
                AssetsManager.extractAllAssets(getApplicationContext(), false);
            }
            catch (IOException e) 
            {
                VelroraDebug.log(Log.ERROR, "Error extracting assets: "+e.getMessage());
                VelroraDebug.printStackTrace(Log.ERROR, e);
                // Returning false makes onPostExecute show the error toast and close the screen.
                return false;
            }
			return true;
		}
	
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// The Handler is created on the main thread, so the hand-off runs there after a
				// fixed 3000 ms delay.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!cancelled) {
							// With no saved language the chooser opens, otherwise
							// LanguageSetActivity; finish removes the splash screen from the back
							// stack.
							Intent i = new Intent(StartActivity.this, AppModel.instance.getLanguage() == null ? LanguageChooserActivity.class : LanguageSetActivity.class);
							startActivity(i);
							finish();
						}
					}
				}, 3000);
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), "Error extracting application assets!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
				finish();
			}
		}
    }
}
