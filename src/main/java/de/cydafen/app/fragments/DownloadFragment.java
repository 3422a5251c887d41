/*
 * Fetches the car catalog for the current country as JSON, falling back to the cached response
 * when the request fails, is empty or does not parse. It then queues one zip download per exterior
 * and per interior and starts the shared downloader. onCreate binds to the downloader's finished
 * and progress signals and to the app-wide startDownload signal, while onResume starts the first
 * fetch only when AppModel.instance.downloadStarted is false. onresult fills the exteriors and
 * interiors fields, and finalizeModels copies them into the shared cars model and the AR list when
 * the downloader reports finished.
 */
package de.cydafen.app.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import de.belvivel.bindings.Binder;
import de.belvivel.log.Ln;
import de.cydafen.app.Downloader;
import de.cydafen.app.R;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.model.CarsModel;
import de.cydafen.app.model.DeeplinkModel;
import de.cydafen.app.model.Download;
import de.cydafen.app.model.InteriorModel;
import de.cydafen.app.model.MarketModel;
import de.cydafen.app.model.vo.ExteriorVO2;
import de.cydafen.app.model.vo.InteriorVO2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadFragment extends Fragment {

    Downloader downloader = Downloader.instance;

    List<ExteriorVO2> exteriors = new ArrayList<>();
    final CarsModel cars = AppModel.instance.cars;
    /**
     * Interiors shared by several exteriors collapse into one entry only as far as InteriorVO2's
     * equals and hashCode treat them as equal.
     */
    Set<InteriorVO2> interiors = new HashSet<>();
    private View container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Binder.i.bind(this, downloader.finished, finished -> {
            finalizeModels();
        });
        // This handler uses container, which is assigned in onCreateView, so the signal must
        // arrive after the view exists.
        Binder.i.bind(this, AppModel.instance.startDownload, ignored -> {
            container.setVisibility(View.VISIBLE);
            startDownload();
        });
        downloader.progress.bind(this, progress -> {
            // Progress can be reported before onCreateView has created the bar, hence the null
            // check.
            if (progressBar != null) {
                // A progress of 0.4567 becomes 4567 of the bar's 10000 steps.
                progressBar.setProgress(Math.round(progress * 10000));
            }
        });
    }

    private ProgressBar progressBar;
    private TextView tx;
    private String basePath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.download_activity, null);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        progressBar.setMax(10000);
        tx = (TextView) v.findViewById(R.id.textView);
        // All exterior, interior and download paths below are built under this app-specific
        // external directory.
        basePath = inflater.getContext().getExternalFilesDir(null).getAbsolutePath();

        this.container = v.findViewById(R.id.rel);
        this.container.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the Binder.i bindings registered with this fragment as owner in onCreate.
        Binder.i.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is app-wide, so returning to this fragment does not refetch. The fetch callback
        // resets it to false when no usable cache exists, which lets the next onResume retry.
        if (!AppModel.instance.downloadStarted) {
            AppModel.instance.downloadStarted = true;
            AppModel.instance.downloadFinished = false;

            container.setVisibility(View.VISIBLE);

            startDownload();
        }
    }

    private void startDownload() {
        final String url = "https://api.example/api/cars/" + AppModel.instance.getCountry();
        Ln.d("loading data " + url);
        Ion.with(this)
                .load(url)
                .asString()
                .setCallback((e, result) -> {
                    // On a network error the cached response is used instead. onresult is still
                    // called with a null or empty cache: null is skipped there, and an empty
                    // string fails parsing inside its catch.
                    if (e != null) {
                        e.printStackTrace();
                        String res = AppModel.instance.getResultCache();
                        if (res == null || res.length() == 0) {
                            AppModel.instance.downloadStarted = false;
                        }
                        onresult(res);
                    } else {
                        // An empty body is handled like a network error.
                        if (result == null || result.length() == 0) {
                            Ln.e("no result");
                            String res = AppModel.instance.getResultCache();
                            if (res == null || res.length() == 0) {
                                AppModel.instance.downloadStarted = false;
                            }
                            onresult(res);
                        } else {
                            try {
                                // only cache the response if it is valid JSON
                                new JSONObject(result);

                                AppModel.instance.setResultCache(result);
                                onresult(result);
                            } catch (Exception ee) {
                                // The unparseable response is never cached, so the previous good
                                // cache stays in place.
                                Ln.e(ee, "could not parse, using old cache");
                                String res = AppModel.instance.getResultCache();
                                if (res == null || res.length() == 0) {
                                    AppModel.instance.downloadStarted = false;
                                }
                                onresult(res);
                            }

                        }
                    }
                });
    }

    private void onresult(String result) {
        // This marks the fetch phase as done even when result is null. File downloads finish later
        // through the downloader.
        AppModel.instance.downloadFinished = true;
        if (result != null) {
            try {
                JSONObject o = new JSONObject(result);

                MarketModel mm = new MarketModel();
                // A missing market object throws, and the outer catch then abandons the whole
                // result.
                mm.updateFrom(o.getJSONObject("market"));
                AppModel.instance.setMarket(mm);

                List<DeeplinkModel> list = new ArrayList<>();
                // Deeplinks are optional. If reading them fails midway, the entries parsed before
                // the failure are still stored.
                try {
                    JSONArray deeplinks = o.getJSONArray("deeplinks");
                    for (int ii = 0; ii < deeplinks.length(); ii++) {
                        JSONObject deeplinkVO = deeplinks.getJSONObject(ii);
                        DeeplinkModel dm = new DeeplinkModel();
                        dm.updateFrom(deeplinkVO);
                        list.add(dm);
                        Ln.d("added deeplink " + dm);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppModel.instance.setDeepLinks(list);

                Ln.d("got market with dealercode " + AppModel.instance.getMarket().dealerCode);
                // FILE_BASE is concatenated directly with "cars/" or "interiors/", so it must end
                // with a slash.
                String FILE_BASE = o.getString("PATH_FILE_BASE");
                JSONArray arr = o.getJSONArray("data");


                boolean dealer = AppModel.instance.isDealer();
                Ln.d("is dealer " + dealer);
                Ln.d("got " + arr.length() + " exteriors");

                // Both collections are cleared first, so a repeated fetch does not duplicate
                // entries.
                exteriors.clear();
                interiors.clear();
                for (int ii = 0; ii < arr.length(); ii++) {
                    JSONObject oo = arr.getJSONObject(ii);
                    try {
                        ExteriorVO2 exterior = new ExteriorVO2();
                        exterior.importFrom(oo);

                        // A dealer-only exterior is skipped for non-dealers together with its
                        // interior.
                        if (exterior.dealerOnly && !dealer) continue;

                        exterior.path = basePath + "/exteriors/" + exterior.uid;
                        // A uid such as "../x" resolves outside the target directory and throws.
                        // The catch below logs the error and skips only this entry.
                        if (!isWithin(basePath + "/exteriors", exterior.path)
                                || !isWithin(basePath + "/download/exteriors", basePath + "/download/exteriors/" + exterior.uid)) {
                            throw new IOException("invalid exterior uid " + exterior.uid);
                        }
                        exteriors.add(exterior);

                        InteriorVO2 interior = new InteriorVO2();
                        interior.importFrom(oo.getJSONObject("interior"));
                        interior.path = basePath + "/interiors/" + interior.uid;
                        if (!isWithin(basePath + "/interiors", interior.path)
                                || !isWithin(basePath + "/download/interiors", basePath + "/download/interiors/" + interior.uid)) {
                            throw new IOException("invalid interior uid " + interior.uid);
                        }
                        interiors.add(interior);
                        // If the interior fails its check, the exterior is already in the list and
                        // keeps interiorId unset.
                        exterior.interiorId = interior.id;
                    } catch (Exception e) {
                        Ln.e(e.getMessage());
                    }
                }

                for (ExteriorVO2 ext : exteriors) {
                    Download m = new Download();
                    m.downloadId = ext.uid;
                    // For uid "abc" the file is FILE_BASE + "cars/abc.zip". It is saved to
                    // basePath/download/exteriors/abc and unzipped to basePath/exteriors/abc.
                    m.downloadUrl = FILE_BASE + "cars/" + m.downloadId + ".zip";
                    m.downloadTo = basePath + "/download/exteriors/" + m.downloadId;
                    m.unzipTo = ext.path;
                    m.dataid = ext.id;
                    m.updatedAt = ext.fileUpdated;
                    downloader.add(m);
                }
                for (InteriorVO2 in : interiors) {
                    Download m = new Download();
                    m.downloadId = in.uid;
                    m.downloadUrl = FILE_BASE + "interiors/" + m.downloadId + ".zip";
                    m.downloadTo = basePath + "/download/interiors/" + m.downloadId;
                    m.unzipTo = in.path;
                    m.dataid = in.id;
                    m.updatedAt = in.updatedAt;
                    downloader.add(m);
                }

                // The label switches to the loading text only when more than two downloads are
                // queued.
                if (downloader.size() > 2) {
                    tx.setText(R.string.global_loading);
                }
                // Downloads start only after every item is queued. Their finished signal drives
                // finalizeModels.
                downloader.start();

            } catch (Exception ex) {
                // The raw response is logged so the failing input can be inspected.
                Ln.d("result made exception: " + result);
                Ln.e(ex);
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator rejects siblings
     * such as "/b/exteriors2" and the directory itself: an empty uid gives "/b/exteriors/", which
     * canonicalizes to "/b/exteriors" and fails.
     */
    private static boolean isWithin(String dir, String path) throws IOException {
        String base = new File(dir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    private void finalizeModels() {
        // The app-wide car model is emptied before it is refilled from this fetch.
        AppModel.instance.cars.clear();
        for (ExteriorVO2 e : exteriors) {
            cars.add(e);
        }
        for (InteriorVO2 i : interiors) {
            InteriorModel m = new InteriorModel();
            m.updateFrom(i);
            // Interiors are keyed by id, so a later interior with the same id replaces an earlier
            // one.
            cars.interiors.put(i.id, m);
        }
        // Derived lists such as colorPacks are built only after all exteriors and interiors are in
        // place.
        cars.buildLists(getResources());

        // The AR list is replaced in a single transaction, clearing it and adding the new color
        // packs before commit.
        AppModel.instance.arCars.beginTransaction()
                .clear()
                .addAll(cars.colorPacks)
                .commit();
        done();
    }

    private void done() {
        // Hides the progress panel once the models are rebuilt.
        container.setVisibility(View.GONE);
    }
}
