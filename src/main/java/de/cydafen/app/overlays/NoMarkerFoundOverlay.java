/*
 * Offers two choices: save a bundled marker image to the public Pictures folder and open it, or
 * carry on without it. The save button copies the asset, registers the file with the media
 * scanner, opens it in a viewer through a `FileProvider` content URI, then records the answer and
 * sets the model's overlay to null. The continue button records the answer, turns `augmented` off
 * and also sets the overlay to null. Both `back()` and `onClosing()` increment
 * `nomarkerclickawaycount`.
 */
package de.cydafen.app.overlays;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import de.belvivel.log.Ln;
import de.cydafen.app.BuildConfig;
import de.cydafen.app.R;
import de.cydafen.app.model.AppModel;
import de.cydafen.app.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class NoMarkerFoundOverlay extends AOverlay {
	/**
	 * Copy buffer of 2 MiB (2,097,152 bytes) per read.
	 */
	private static final int BUFFER_SIZE = 1024 * 1024 * 2;

	public NoMarkerFoundOverlay(Context context) {
		super(context);
	}

	public NoMarkerFoundOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public NoMarkerFoundOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void init(LayoutInflater inflater) {
		inflater.inflate(R.layout.no_marker_found, content);

		// 0xcc alpha makes the white background about 80% opaque (204/255).
		contentFrame.setBgColor(0xccffffff);

		findViewById(R.id.getMarkerButton).setOnClickListener(view -> {
			InputStream in = null;

			Ln.d("saving marker... ");

			File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			// The name is fixed, so each save writes over the earlier copy.
			File file = new File(path, "SEATARMARKER.jpg");
			Ln.d("to " + file.getAbsolutePath());
			OutputStream out = null;
			try {
				out = new FileOutputStream(file);

				in = getContext().getAssets().open("150511_seat_auto_raster_marker_1.jpg");
				byte[] buffer = new byte[BUFFER_SIZE];
				// `read` returns -1 at end of stream, and only the bytes actually read are written
				// each time.
				int read = in.read(buffer);

				while(read != -1){
					out.write(buffer, 0, read);
					read = in.read(buffer);
				}
				Toast.makeText(getContext(), R.string.marker_copy_success, Toast.LENGTH_LONG).show();
			} catch(Exception e) {
				e.printStackTrace();
				// On failure a toast is shown and the handler returns before scanning or opening,
				// so the answer is not recorded and the overlay stays open.
				Toast.makeText(getContext(), "error " + e.getMessage(), Toast.LENGTH_LONG).show();
				return;
			} finally {
				// Each stream is closed in its own try block, so a failure closing one does not
				// stop the other from closing.
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// add file to gallery (apps may not set the DATA path of a MediaStore entry from API 29)
			MediaScannerConnection.scanFile(getContext(), new String[] {file.getAbsolutePath()}, new String[] {"image/jpeg"}, null);

			// open the saved file in a viewer
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// other apps get a content URI (a file URI throws from Android 7)
			intent.setDataAndType(FileProvider.getUriForFile(getContext(), BuildConfig.APPLICATION_ID + ".files", file), "image/jpeg");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Util.startActivity(getContext(), intent);
			// promise not to show this anymore
			AppModel.instance.noMarkerOverlayAnswered.set(true);

			AppModel.instance.overlay.set(null);
		});

		findViewById(R.id.continueButton).setOnClickListener(view -> {
			// promise not to show this anymore
			AppModel.instance.noMarkerOverlayAnswered.set(true);
			AppModel.instance.augmented.set(false);
			AppModel.instance.overlay.set(null);
		});
	}

	@Override
	public boolean back() {
		// Counts this way of leaving the overlay, and still returns false.
		AppModel.instance.nomarkerclickawaycount++;
		return false;
	}

	@Override
	protected void onClosing() {
		super.onClosing();
		AppModel.instance.nomarkerclickawaycount++;
	}
}
