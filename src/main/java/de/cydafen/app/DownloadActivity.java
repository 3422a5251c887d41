/*
 * Builds the car catalogue on startup. It clears the shared app model and fetches the car list for
 * the device's country. Each entry becomes an exterior and an interior value object, dealer-only
 * entries are dropped for non-dealers, and one zip download is queued per object in the shared
 * Downloader, which is then started. The downloader's progress drives the progress bar. When it
 * reports that it has finished, finalizeModels fills the cars model, republishes the color pack
 * and interior lists and opens MainActivity.
 */
package de.cydafen.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.adobe.mobile.Config;
import com.koushikdutta.ion.Ion;
import com.splunk.mint.Mint;

import de.belvivel.bindings.Binder;
import de.belvivel.bindings.properties.collection.ListTransaction;
import de.belvivel.log.Ln;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.model.CarsModel;
import de.cydafen.app.model.Download;
import de.cydafen.app.model.InteriorModel;
import de.cydafen.app.model.MarketModel;
import de.cydafen.app.model.exterior.CarBodyModel;
import de.cydafen.app.model.exterior.CarColorModel;
import de.cydafen.app.model.exterior.CarColorPackModel;
import de.cydafen.app.model.exterior.CarModel;
import de.cydafen.app.model.exterior.CarTrimModel;
import de.cydafen.app.model.vo.ExteriorVO2;
import de.cydafen.app.model.vo.InteriorVO2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadActivity extends Activity {

	Downloader downloader = Downloader.instance;
	List<ExteriorVO2> exteriors = new ArrayList<ExteriorVO2>();
	final CarsModel cars = AppModel.instance.cars;
	Set<InteriorVO2> interiors = new HashSet<InteriorVO2>();
	private ProgressBar progressBar;
	private String basePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Mint.initAndStartSession(this,"YOUR_MINT_API_KEY");
		
		// Cleared first so a restart does not mix old cars with the newly loaded ones.
		AppModel.instance.clear();
		
		basePath = getExternalFilesDir(null).getAbsolutePath();
		Ln.d("loading files...");
		// The country code is lower-cased, so "DE" becomes "de".
		String url = "https://ar-app.example/api/cars/"+Locale.getDefault().getCountry().toLowerCase();
		Ln.d("loading "+url);
		setContentView(R.layout.download_activity);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		Ion.with(this)
		  .load(url)
		  .asString()
		  .setCallback((e,result) -> {
				// On a network error or an empty body nothing is queued and start is not called,
				// so finished is not emitted from this path.
				if (e!=null) {
					e.printStackTrace();
				}
				else if (result==null || result.length()==0) {
					Ln.e("no result");
				}
				else {
					try {
						JSONObject json = new JSONObject(result);
						MarketModel mm = new MarketModel();
						mm.updateFrom(json.getJSONObject("market"));
						AppModel.instance.setMarket(mm);
						String fileBase = json.getString("PATH_FILE_BASE");
						JSONArray arr = json.getJSONArray("data");
						boolean dealer = AppModel.instance.isDealer();
						Ln.d("is dealer " + dealer);
						for (int ii=0;ii<arr.length();ii++) {
							JSONObject oo = arr.getJSONObject(ii);
							// Each entry has its own try block, so a malformed entry or a rejected
							// path is logged and skipped while the rest still load.
							try {
								ExteriorVO2 exterior = new ExteriorVO2();
								exterior.importFrom(oo);
								// An entry is kept when it is not dealer-only or when the current
								// user is a dealer.
								if (!exterior.dealerOnly || dealer) {
									exterior.path = childPath(basePath+"/exteriors", String.valueOf(exterior.uid));
									exteriors.add(exterior);
									InteriorVO2 interior = new InteriorVO2();
									interior.importFrom(oo.getJSONObject("interior"));
									interior.path = childPath(basePath+"/interiors", String.valueOf(interior.uid));
									// Interiors are stored in a HashSet, so an interior equal to
									// one already added is queued only once.
									interiors.add(interior);
									exterior.interiorId = interior.id;
								}
							}
							catch (Exception ex) {
								Ln.e(ex.getMessage());
							}
						}
						for (ExteriorVO2 ext : exteriors) {
							Download m = new Download();
							m.downloadId = ext.uid;
							// Example: uid 42 is fetched from fileBase + "cars/42.zip", saved
							// under download/exteriors/42 and unzipped to the exterior's path.
							m.downloadUrl = fileBase+"cars/"+m.downloadId+".zip";
							m.downloadTo = basePath+"/download/exteriors/"+m.downloadId;
							m.unzipTo = ext.path;
							m.dataid = ext.id;
							// Downloader compares this timestamp to decide whether an already
							// known download must be fetched again.
							m.updatedAt = ext.fileUpdated;
							downloader.add(m);
						}
						for (InteriorVO2 in : interiors) {
							Download m = new Download();
							m.downloadId = in.uid;
							m.downloadUrl = fileBase+"interiors/"+m.downloadId+".zip";
							m.downloadTo = basePath+"/download/interiors/"+m.downloadId;
							m.unzipTo = in.path;
							m.dataid = in.id;
							m.updatedAt = in.updatedAt;
							downloader.add(m);
						}
						downloader.start();
					}
					catch (Exception ex) {
						Ln.d("result made exception: "+result);
						Ln.e(ex);
					}
				}
			});
		// A maximum of 10000 maps the downloader's 0 to 1 fraction in steps of 0.0001, so 0.375
		// becomes 3750.
		progressBar.setMax(10000);
		// Bound with this activity as owner, so the unbind in onDestroy removes the binding.
		Binder.i.bind(this,downloader.finished, o -> {
			finalizeModels();
		});
		downloader.progress.bind(this,progress -> {
			progressBar.setProgress(Math.round(progress * 10000));
		});
	}
	
	/**
	 * Resolves both paths canonically and requires the child to lie strictly inside the base
	 * directory, so a name such as "../x" throws. The return value joins the original,
	 * non-canonical strings.
	 */
	private static String childPath(String base, String name) throws IOException {
		File dir = new File(base).getCanonicalFile();
		File child = new File(dir, name).getCanonicalFile();
		if (!child.getPath().startsWith(dir.getPath() + File.separator)) {
			throw new IOException("invalid path: " + name);
		}
		return base + "/" + name;
	}
	
	private void finalizeModels() {
		for (ExteriorVO2 e : exteriors) {
			cars.add(e);
		}
		for (InteriorVO2 i : interiors) {
			InteriorModel m = new InteriorModel();
			m.updateFrom(i);
			cars.interiors.put(i.id,m);
		}
		// Lists are built before the loop below reads cars.models.
		cars.buildLists(getResources());
		// All color packs go into a single transaction, sorted by globalId and committed once.
		// Observers therefore see one complete replacement.
		ListTransaction<CarColorPackModel> tx = AppModel.instance.arCars.beginTransaction();
		tx.clear();
		Set<InteriorModel> interiorset = new HashSet<InteriorModel>();
		for (CarModel	c : cars.models) {
			for (CarBodyModel b : c.bodys()) {
				for (CarTrimModel t : b.trims()) {
					for (CarColorModel col : t.colors()) {
						for (CarColorPackModel pack : col.colorPacks()) {
							tx.add(pack);
							// The set collects each interior that some pack refers to, with
							// duplicates merged.
							interiorset.add(cars.interiors.get(pack.interiorId));
						}
					}
				}
			}
		}
		tx.sort(new ColorPackComparator());
		tx.commit();
		
		ListTransaction<InteriorModel> itx = AppModel.instance.selectedInteriors.beginTransaction();
		itx.clear();
		itx.addAll(interiorset);
		itx.commit();
		done();
	}
	
	@Override
	protected void onDestroy() {
		Binder.i.unbind(this);
		super.onDestroy();
	}
	
	/**
	 * Finishing the activity keeps Back from returning to the download screen.
	 */
	private void done() {
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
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
}
