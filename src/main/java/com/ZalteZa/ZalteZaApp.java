package com.ZalteZa;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Base Application of the framework; the app's own Application extends it. It sets up the image
 * loader the app's lists and screens show their pictures with.
 */
public class ZalteZaApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The image loader is set up once for the whole app before any screen shows pictures.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
