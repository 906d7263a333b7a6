package com.ZalteZa;

import android.app.Application;

/**
 * Base Application of the framework; the app's own Application extends it.
 */
public class ZalteZaApp extends Application {
}
