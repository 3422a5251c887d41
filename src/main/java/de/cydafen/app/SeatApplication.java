/*
 * Sets up process-wide services before any activity runs. It connects AppModel, gives Downloader
 * the context, sets up Ln and keeps a static reference to the application. It then configures the
 * image loader's memory cache and registers TweetComposer with Fabric.
 */
package de.cydafen.app;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import de.belvivel.log.Ln;
import de.cydafen.app.model.AppModel;

import io.fabric.sdk.android.Fabric;

public class SeatApplication extends Application
{
	private static SeatApplication instance;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The activities read AppModel.instance in their onCreate, so it is connected here first.
		AppModel.instance.connect(this);
		Downloader.instance.setContext(this);
		Ln.setup(this);
		instance = this;

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.memoryCacheSize(50 * 1024 * 1024) // 50 Mb
				.memoryCacheSizePercentage(35)
				.build();
		ImageLoader.getInstance().init(config);

		Fabric.with(this, new TweetComposer());
	}

	/**
	 * Returns the application through the static field set in onCreate. It is null until onCreate
	 * has run.
	 */
	public static Context getInstance()
	{
		return instance;
	}

}
