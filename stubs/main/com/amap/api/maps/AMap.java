package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap SDK (maps, location and POI search are not served by any registry):
 * the map a MapView shows: its camera and markers. A camera move ends at once and tells the camera
 * listener; turning the own location on activates the location source (each fix redraws the map),
 * turning it off deactivates it.
 */
public class AMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
    }

    private final UiSettings uiSettings = new UiSettings();
    private final Runnable redraw;
    private OnCameraChangeListener cameraListener;
    private LocationSource locationSource;
    private CameraPosition camera;
    public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

    AMap(Runnable redraw) {
        this.redraw = redraw;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    /**
     * The listener is dropped, so map taps never call back here, unlike AMap.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void animateCamera(CameraUpdate update) {
        camera = update.position;
        redraw.run();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cameraListener != null) {
                    cameraListener.onCameraChange(camera);
                    cameraListener.onCameraChangeFinish(camera);
                }
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && locationSource != null) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    redraw.run();
                }
            });
        } else if (!enabled && locationSource != null) {
            locationSource.deactivate();
        }
    }

    public void clear() {
        markers.clear();
        redraw.run();
    }

    /**
     * Returns the options themselves; AMap returns a Marker.
     */
    public Object addMarker(MarkerOptions options) {
        markers.add(options);
        redraw.run();
        return options;
    }
}
