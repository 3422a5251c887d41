/*
 * Shows the photo held in the shared pictureTaken property and lets the user take, retake, save or
 * share it. The picture button either clears the property or asks the model for a new picture and
 * shows a spinner. When the property changes, the bound callback dismisses the spinner, loads the
 * image from its file path, switches the button label and refreshes which share buttons are
 * visible. Saving and the system chooser both copy the file's bytes into a new MediaStore entry
 * and pass on its content URI, while Facebook and Twitter get a file URI. Detaching unbinds and
 * clears the property.
 */
package de.cydafen.app.overlays;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import de.belvivel.bindings.Binder;
import de.belvivel.bindings.properties.Property;
import de.belvivel.log.Ln;
import de.belvivel.ui.text.CustomButton;
import de.cydafen.app.R;
import de.cydafen.app.Track;
import de.cydafen.app.model.AppModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import rx.functions.Action1;

public class ShareOverlay extends AOverlay {

	/**
	 * Copy buffer of 1024 * 2048 = 2,097,152 bytes (2 MiB), allocated anew on each save or share.
	 */
	private static final int BUFFER_SIZE = 1024 * 2048;
	
	private ProgressDialog progress;
	private CustomButton btn;
	private ImageView pic;
	/**
	 * Set once a picture has loaded; it only chooses the tracking label "redoPhoto" over
	 * "takePhoto".
	 */
	private boolean retake;
	
	/**
	 * The model's own property, so this overlay and the model read and write the same picture
	 * path; null means no picture.
	 */
	public final Property<String> pictureTaken = AppModel.instance.pictureTaken;

	public ShareOverlay(Context context) {
		super(context);
	}

	public ShareOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShareOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void init(LayoutInflater inflater) {
		
		Track.state("4_0_Share_n_Save").track();
		
		contentFrame.setBgColor(0x33FFFFFF);
		
		inflater.inflate(R.layout.share, content);

		btn = (CustomButton)findViewById(R.id.picButton);
		btn.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				Track.action("takeScreenshot")
					.addExtCombo()
						.add("action", retake?"redoPhoto":"takePhoto")
					.track();
				
				// With a picture present, the button discards it; the bound callback then clears
				// the image and restores the take label.
				if (pictureTaken.get() != null) {
					pictureTaken.set(null);
				} else {
					// The spinner stays until pictureTaken changes and the bound callback
					// dismisses it; the last argument makes it cancelable, so the user can close
					// it early.
					AppModel.instance.takePicture.onNext(null);
					progress = ProgressDialog.show(getContext(), null, null, true, true);
				}				
			}
		});
		
		pic = (ImageView)findViewById(R.id.pic);
		
		inflater.inflate(R.layout.share_buttons, rightFrame);
		
		// Sizes the button frame from two model values; the float difference is truncated to an
		// int.
		findViewById(R.id.bframe).getLayoutParams().width = (int)(AppModel.overlayRightSize - AppModel.overlayDiff);
		
		findViewById(R.id.saveButton).setOnClickListener(new OnClickListener() {							
			@Override
			public void onClick(View v) {
				if (pictureTaken.get() != null) {
					Track.action("shareScreenshot")
						.addExtCombo()
							.add("medium", "gallery")
						.track();
					
					// Saving copies the picture's bytes rather than pointing the gallery at its
					// path.
					addImageToGallery(new File(pictureTaken.get())); 
				}				
			}
		});
		
		findViewById(R.id.fbButton).setOnClickListener(new OnClickListener() {							
			@Override
			public void onClick(View v) {
				if (pictureTaken.get() != null) {
					Track.action("shareScreenshot")
						.addExtCombo()
							.add("medium", "facebook")
						.track();
					File myImageFile = new File(pictureTaken.get());
					if (myImageFile != null) {
						Uri myImageUri = Uri.fromFile(myImageFile);
						// The SDK gets a file URI of the picture, and the built content is sent to
						// the model's fbshare stream rather than shown here.
						SharePhoto photo = new SharePhoto.Builder().setImageUrl(myImageUri).build();
						SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
						if (content != null) {
							AppModel.instance.fbshare.onNext(content);
						}
					}
				}				
			}
		});
		
		findViewById(R.id.twitterButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pictureTaken.get() != null) {
					Track.action("shareScreenshot")
							.addExtCombo()
								.add("medium", "twitter")
							.track();
					File myImageFile = new File(pictureTaken.get());
					Uri myImageUri = Uri.fromFile(myImageFile);

					// The composer gets only the image URI; no tweet text is set.
					final TweetComposer.Builder builder = new TweetComposer.Builder(getContext())
							.image(myImageUri);
					builder.show();
				}
			}
		});
		
		findViewById(R.id.mailButton).setOnClickListener(new OnClickListener() {							
			@Override
			public void onClick(View v) {
				Track.action("shareScreenshot")
					.addExtCombo()
						.add("medium", "mail")				
					.track();
				// Mail and messaging open the same chooser; only the tracking medium differs, and
				// share() itself checks for a picture.
				share();
			}
		});
		
		findViewById(R.id.whatsappButton).setOnClickListener(new OnClickListener() {							
			@Override
			public void onClick(View v) {
				Track.action("shareScreenshot")
					.addExtCombo()
						.add("medium", "messaging")
					.track();
				share();
			}
		});
		
	}
	
	/**
	 * Shows the share buttons when a picture exists and hides them all otherwise; Facebook is
	 * shown only when getApplicationInfo finds its package, since the lookup throws when it is
	 * absent.
	 */
	private void checkButtons() {
		if (pictureTaken.get() != null) {
			try {
				getContext().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
				findViewById(R.id.fbButton).setVisibility(VISIBLE);
			} catch (Exception e) {
				findViewById(R.id.fbButton).setVisibility(GONE);
			}	
			findViewById(R.id.twitterButton).setVisibility(VISIBLE);
			findViewById(R.id.mailButton).setVisibility(VISIBLE);
			findViewById(R.id.whatsappButton).setVisibility(VISIBLE);
			findViewById(R.id.saveButton).setVisibility(VISIBLE);
		} else {
			findViewById(R.id.fbButton).setVisibility(GONE);
			findViewById(R.id.twitterButton).setVisibility(GONE);
			findViewById(R.id.mailButton).setVisibility(GONE);
			findViewById(R.id.whatsappButton).setVisibility(GONE);
			findViewById(R.id.saveButton).setVisibility(GONE);
		}
	}
	
	/**
	 * Mail and messaging go through the system chooser, which needs a content URI, so the picture
	 * is copied into a new MediaStore entry first and that URI is passed as the stream.
	 */
	private void share() {
		
		// Refreshes button visibility first; with no picture nothing further happens.
		checkButtons();
		
		if (pictureTaken.get() != null) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpeg");

			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

			// The new entry carries only a MIME type; its URI is what the chooser's target
			// receives as the stream.
			Uri uri = getContext().getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// The entry gets the picture's bytes: apps may not set its DATA path (API 29+).
			try (InputStream in = new FileInputStream(pictureTaken.get());
					OutputStream out = getContext().getContentResolver().openOutputStream(uri)) {
				byte[] buffer = new byte[BUFFER_SIZE];
				// Copies until read returns -1, writing exactly n bytes each time so a short last
				// chunk is not padded; a 5 MiB file takes reads of 2, 2 and 1 MiB.
				for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
			} catch (IOException e) {
				Ln.e(e);
				// A failed copy removes the half-written entry and returns before the chooser
				// opens.
				getContext().getContentResolver().delete(uri, null, null);
				return;
			}
			share.putExtra(Intent.EXTRA_STREAM, uri);

			getContext().startActivity(Intent.createChooser(share, "Share"));
		}
	}

	@Override
	protected void onAttachedToWindow() {

		super.onAttachedToWindow();
		
		// Syncs the buttons with whatever picture is already set before the binding below takes
		// over.
		checkButtons();

		pictureTaken.bind(this, new Action1<String>(){

			@Override
			public void call(final String picpath) {
				
				checkButtons();
				
				// Drops the spinner opened by the picture button, whether a picture arrived or was
				// cleared.
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}

				if (picpath != null) {
					ImageLoader imageLoader = ImageLoader.getInstance();
					DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.build();
					Ln.d("loading "+picpath);
					imageLoader.displayImage("file://" + picpath, pic, options);
					btn.setText(R.string.share_cta_retake);
					retake = true;
				} else {
					pic.setImageBitmap(null);
					btn.setText(R.string.share_cta_take);
				}

			}

		});

	}
	
	/**
	 * Copies the photo into a new MediaStore entry and opens it in a viewer. A failed copy deletes
	 * the entry, shows an error Toast and returns before the viewer starts; any other failure
	 * deletes the entry it inserted.
	 */
	private void addImageToGallery(File source) {
	    
	    // Save image to gallery
	    
	    Uri uri = null;
	    // The outer catch covers failures outside the copy, such as inserting the entry or
	    // starting the viewer, and deletes the entry it made.
	    try {
	        ContentValues values = new ContentValues();
	        
	        values.put(MediaStore.Images.Media.TITLE, "SEAT AR Marker");
	        values.put(MediaStore.Images.Media.DISPLAY_NAME, "SEAT AR Marker");
	        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
	        // Both dates get the current time in milliseconds.
	        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
	        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
	        ContentResolver contentResolver = getContext().getContentResolver();
	        uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	    	
	    	OutputStream imageOut = null;
	    	InputStream is = null;
	    	
	        try {
	       	imageOut = contentResolver.openOutputStream(uri);
	        is = new FileInputStream(source);
	        
			    byte[] buffer = new byte[BUFFER_SIZE];
			    int bytesRead = is.read(buffer);
			    while (bytesRead != -1) {
			        imageOut.write(buffer, 0, bytesRead);
			        bytesRead = is.read(buffer);
			    }
	        } catch (Exception ex) {
				    ex.printStackTrace();
				    // Removes the partly written entry so the gallery keeps no broken picture.
				    if (uri != null) contentResolver.delete(uri, null, null);
				    Toast.makeText(getContext(), "error "+ex.getMessage(), Toast.LENGTH_LONG).show();
				    return;
	        } finally {
	        	// Each stream is closed in its own try so a failing close of one still lets the
	        	// other close.
	        	try {
		        	imageOut.close(); 
				    } catch (IOException e) {
				        e.printStackTrace();
				    }
					  try {
						  is.close(); 
						} catch (IOException e) {
						    e.printStackTrace();
						}
	        }
			  
	        // Opens the new entry in whichever app handles viewing its content URI.
	        getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));

			} catch (Exception ex) {
				if (uri != null) {
					getContext().getContentResolver().delete(uri, null, null);
					uri = null;
				}
				Toast.makeText(getContext(), "error "+ex.getMessage(), Toast.LENGTH_LONG).show();
				ex.printStackTrace();
			}		    
	} 
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Binder.i.unbind(this);
		pictureTaken.set(null);
	}
	
	@Override
	public boolean back() {
		return false;
	}
	
}
