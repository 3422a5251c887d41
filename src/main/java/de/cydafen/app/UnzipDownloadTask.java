/*
 * Extracts a downloaded zip archive into the download's target directory on a plain thread and
 * reports the outcome on two Rx subjects. start runs doInBackground off-thread. onPostExecute is
 * then posted through a Handler bound to the thread that constructed the task, so that thread
 * needs a Looper. onPostExecute deletes the archive either way and emits the download on decoded
 * if the entry loop finished, or on error otherwise.
 */
package de.cydafen.app;

import android.os.Handler;

import de.belvivel.log.Ln;
import de.cydafen.app.model.Download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import rx.subjects.PublishSubject;

public class UnzipDownloadTask {

	/**
	 * Emissions happen on the constructing thread, and each run fires exactly one of the two
	 * subjects.
	 */
	public final PublishSubject<Download> decoded = PublishSubject.create();
	public final PublishSubject<Download> error = PublishSubject.create();
	
	private Download download;
	private File zipFile;
	private ZipInputStream zin;
	private boolean cancelled;
	private String workingdir;
	/**
	 * True only if the entry loop ended without an exception.
	 */
	private boolean finished;
	private int bytesExtracted;
	private Handler handler;
	private Thread thread;
	
	public UnzipDownloadTask(Download download) {
		this.download = download;
		handler =new Handler();
	}
	
	public void start() {
		thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				doInBackground();
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						onPostExecute();
					}
				});
			}
		});
		thread.setPriority(Thread.NORM_PRIORITY);
		thread.start();
	}
	
	protected void doInBackground() {
		zipFile = new File(download.downloadTo);

		Ln.d("unzipping " + zipFile.getAbsolutePath());
		
		try {
			zin = new ZipInputStream(new FileInputStream(zipFile));
			workingdir = download.unzipTo + "/";
			Ln.d("unzipping to: " + workingdir);
			ZipEntry ze = null;
			final int BUFFER_SIZE = 16384;
			byte[] buffer = new byte[BUFFER_SIZE]; 
			// getNextEntry returns null after the last entry; the cancelled flag can also stop the
			// loop between entries.
			while ((ze = zin.getNextEntry()) != null && !cancelled) {
				if (ze.isDirectory()) {
					File f = new File(workingdir + ze.getName());
					ensureInsideWorkingDir(f, ze.getName());
					Ln.v("creating directory: " + f.getAbsolutePath());
					if (!f.isDirectory()) {
						f.mkdirs();
					}
					continue;
				}
				File f = new File(workingdir + ze.getName());
				ensureInsideWorkingDir(f, ze.getName());
				// Parent directories are created because a file entry may arrive without a
				// preceding directory entry.
				f.getParentFile().mkdirs();
				try (FileOutputStream fout = new FileOutputStream(workingdir + ze.getName())) {
					int bytesRead = -1;
					// read returns -1 at the end of the current entry, not at the end of the whole
					// archive.
					while ((bytesRead = zin.read(buffer)) != -1) { 
						fout.write(buffer, 0, bytesRead);
						bytesExtracted += bytesRead;
			        }
					zin.closeEntry();
				}
			}
			finished = true;
		} catch (Exception e) {
			Ln.e("unzip", e);
			e.printStackTrace();
		} finally {
			try {
				if (zin != null)
					zin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// rejects entries whose path would leave the target directory
	private void ensureInsideWorkingDir(File f, String entryName) throws IOException {
		// Canonical paths resolve ".." and symbolic links, so an entry "../x" lands beside the
		// base and fails both checks. The separator suffix keeps a sibling such as "out2" from
		// matching a base "out".
		String base = new File(workingdir).getCanonicalPath();
		String target = f.getCanonicalPath();
		if (!target.equals(base) && !target.startsWith(base + File.separator)) {
			throw new IOException("zip entry outside target directory: " + entryName);
		}
	}
	
	public void cancel() {
	}

	protected void onPostExecute() {
		// Runs before the outcome check, so the archive is removed even when extraction failed.
		zipFile.delete();
		if (finished) {
			decoded.onNext(download);
		} else {
			Ln.e("error unzipping " + download.downloadUrl);
			error.onNext(download);
		}
	}
}
