/*
 * Configures the Universal Image Loader singleton so every display call caches in memory and on
 * disk unless it passes its own options.
 */
package com.ixmerio.oxygen.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderFactory {
	/**
	 * Sets up the ImageLoader singleton (memory and disk cache by default). A second call is
	 * ignored by ImageLoader.
	 */
	public static void initImageLoader(Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options).build();
		// Must run before the first display call, which fails on an ImageLoader that has not been
		// initialized.
		ImageLoader.getInstance().init(config);
	}
}
