/*
 * Builds the three shared image-display option sets once, at application start, and stores them in
 * static fields for other code to read. Each set caches in memory and on disk; they differ in
 * placeholder images, scaling and bitmap format.
 */
package com.telvevex;

import android.graphics.Bitmap;

import com.ZalteZa.ZalteZaApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class BuyerApp extends ZalteZaApp {
  
  public static DisplayImageOptions displayOptions;
  
  public static DisplayImageOptions exactlyScaleOptions;
  
  public static DisplayImageOptions avatarOptions;
  
  @Override
  public void onCreate () {
    super.onCreate();
    
    // RGB_565 uses two bytes per pixel instead of four and has no alpha channel, so these bitmaps
    // take half the memory of the default format.
    displayOptions = new DisplayImageOptions.Builder()
              .showImageForEmptyUri(R.drawable.default_image).showImageOnFail(R.drawable.default_image)
              .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    
    // EXACTLY scaling decodes images to the target view size, and the def2 drawable stands in
    // while loading or when the URI is empty.
    exactlyScaleOptions = new DisplayImageOptions.Builder()
    .showImageOnLoading(R.drawable.def2).showImageForEmptyUri(R.drawable.def2)
    .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    
    // Avatar options keep the default bitmap format, so avatar images keep their transparency.
    avatarOptions = new DisplayImageOptions.Builder()
              .showImageOnLoading(R.drawable.profile_no_avarta_icon).showImageForEmptyUri(R.drawable.profile_no_avarta_icon)
              .showImageOnFail(R.drawable.profile_no_avarta_icon).cacheInMemory(true).cacheOnDisk(true).build();
    
  }
}
