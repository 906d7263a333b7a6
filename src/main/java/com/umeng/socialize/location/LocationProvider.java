/*
 * Wraps the system LocationManager so that each call handles a missing manager. The manager is
 * fetched in init only when fine or coarse location permission is granted. Until then, every query
 * returns null or false and every request or removal does nothing.
 */
package com.umeng.socialize.location;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.umeng.socialize.utils.PackageUtils;

public class LocationProvider {
	LocationManager l = null;
	
	public Location getLastLocation(String name){
		return l==null?null:l.getLastKnownLocation(name);
	}
	
	public String getBestProvider(Criteria criteria, boolean enabledOnly){
		return l==null?null:l.getBestProvider(criteria, enabledOnly);
	}
	
	/**
	 * Registration is posted to the activity's UI thread because requestLocationUpdates with a
	 * plain listener needs a Looper on the calling thread, which a background task's thread does
	 * not have.
	 */
	public void requestUpdates(Activity activity, final String provider,final long minTime,final float minDistance,final LocationListener listener){
		if(l!=null){
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					l.requestLocationUpdates(provider, minTime, minDistance, listener);
				}
			});
		}
	}
	
	public void init(Context context){
		if(PackageUtils.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION")
				|| PackageUtils.checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION")){
			// Calling init again after permission is granted picks up the manager; a later call
			// without permission keeps the manager fetched earlier.
			l = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		}
	}
	
	public void removeUpdates(LocationListener listener){
		if(l!=null)
			l.removeUpdates(listener);
	}
	
	public boolean isProviderEnabled(String name){
		return l==null?false:l.isProviderEnabled(name);
	}
}
