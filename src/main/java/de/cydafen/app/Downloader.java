/*
 * Runs a shared queue of Download entries one at a time. add merges duplicates, and start clears
 * the failure set and calls nextdl. nextdl updates the progress, saves the list, picks the next
 * entry in INIT state that has not failed, downloads it to a file and then unzips it. Each success
 * or failure calls nextdl again, and when no entry is left the list is saved and finished emits.
 * setContext must be called before start, because the downloads and toasts use the stored context.
 */
package de.cydafen.app;

import android.content.Context;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import de.belvivel.bindings.properties.Property;
import de.belvivel.log.Ln;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.model.CarsModel;
import de.cydafen.app.model.Download;
import de.cydafen.app.model.DownloadState;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import rx.subjects.PublishSubject;

public class Downloader {

	public static final Downloader instance = new Downloader();
	private Context context;
	final Set<Download> downloads = AppModel.instance.downloads;
	final CarsModel cars = AppModel.instance.cars;
	final Set<Download> failed = new HashSet<>();
	public final PublishSubject<Boolean> finished = PublishSubject.create();
	public final Property<Float> progress = Property.create(0f);
	
	
	public void setContext(Context context) {
		// The application context is kept, so the singleton does not hold on to an activity.
		this.context = context.getApplicationContext();
	}
	
	public void add(Download m) {
		if (downloads.contains(m)) {
			for (Download d : downloads) {
				if (d.equals(m)) {
					Ln.d("already have download " + d.downloadId + " in state " + d.state);
					// Example: an existing entry with updatedAt 100 and an incoming one with 120
					// resets the entry to INIT, so it is fetched again. An equal or older
					// timestamp changes nothing.
					if (m.updatedAt>d.updatedAt) {
						Ln.d("download timestamp " + m.updatedAt + " is bigger than existing " + d.updatedAt);
						d.state = DownloadState.INIT;
						d.progress = 0;
						d.updatedAt = m.updatedAt;
						// download update, reset state
					}
					return;
				}
			}
			return;
		}
		Ln.d("added " + m.downloadId + " : " + m.downloadUrl);
		downloads.add(m);
	}

	private void nextdl() {
		updateProgress();
		saveDownloads();
		final Download download = findNextDownload();
		if (download==null) {
			Ln.d("finished");
			//done
			finalizeModels();
			return;
		}
		File file = new File(download.downloadTo);
		file.getParentFile().mkdirs();
		// Any earlier file at this path is removed before the new download writes to it.
		if (file.exists()) {
			file.delete();
		}
		download.state = DownloadState.DOWNLOADING;
		Ion.with(context).load(download.downloadUrl).noCache().progress(new ProgressCallback() {
			
			@Override
			public void onProgress(long got, long all) {
				// Example: 3 MB of 12 MB gives 0.25. An unknown total gives 0.
				download.progress = all > 0 ? (float) (((double) got / all)) : 0;
				updateProgress();
			}
		}).write(file)
		.setCallback((e,f)-> {
			if (e!=null || f==null) {
				Ln.e("error downloading: " + download.downloadUrl);
				download.state = DownloadState.INIT;
				// The failure set keeps findNextDownload from picking this entry again during this
				// run, so the queue moves on instead of retrying. start clears the set.
				failed.add(download);
				Toast.makeText(context, "error downloading "+ download.downloadId, Toast.LENGTH_LONG).show();
				nextdl();
			}
			else {
				Ln.d("downloaded:" + download.downloadUrl);
				Ln.d("to: "+ download.downloadTo);
				download.state = DownloadState.DOWNLOADED;
				unzip(download);
			}
		});
	}

	private void saveDownloads() {
		AppModel.instance.saveDownloads();
	}

	private Download findNextDownload() {
		for (Download m : downloads) {
			if (m.state==DownloadState.INIT && !failed.contains(m)) {
				return m;
			}
		}
		return null;
	}

	private void unzip(final Download m) {
		updateProgress();
		m.state= DownloadState.UNZIPPING;
		UnzipDownloadTask unzipTask = new UnzipDownloadTask(m);
		unzipTask.decoded.subscribe(download -> {
			Ln.d("unzipped: "+download.downloadUrl);
			download.state = DownloadState.UNZIPPED;
			nextdl();
		});
		unzipTask.error.subscribe(download -> {
			Ln.d("unzip error: "+download.downloadUrl);
			download.state = DownloadState.INIT;
			failed.add(download);
			Toast.makeText(context, "could not unzip "+ download.downloadId, Toast.LENGTH_LONG).show();
			nextdl();
		});
		unzipTask.start();
	}

	private void updateProgress() {
		float num = downloads.size();
		float progress = 0;
		// downloading fills the first half of each item, unzipping completes it
		for (Download d : downloads) {
			switch (d.state) {
			case INIT:
				break;
			case DOWNLOADING:
				progress += d.progress / 2.0f;
				break;
			case DOWNLOADED:
				progress += 0.5f;
				break;
			case UNZIPPING:
				progress += 0.5f;
				break;
			case UNZIPPED:
				progress += 1.0f;
				break;
			}
		}
		// Example: with two entries, one UNZIPPED and one DOWNLOADING at 0.4, the result is (1 +
		// 0.2) / 2 = 0.6.
		this.progress.set(progress / num);
	}

	private void finalizeModels() {
		saveDownloads();
		finished.onNext(null);
	}
	
	public void start() {
		failed.clear();
		nextdl();
	}

	/**
	 * Counts the entries still in INIT state, including those that failed during the last run.
	 */
	public int size() {
		int count = 0;
		for (Download m : downloads) {
			if (m.state==DownloadState.INIT) {
				count++;
			}
		}
		return count;
	}
}
