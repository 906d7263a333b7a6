package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.MarkerOptions;

/**
 * Stand-in for the AMap SDK (maps, location and POI search are not served by any registry):
 * a plain map renderer: a light ground with a dot for each marker at the view's centre and the
 * camera's coordinates written on it.
 */
public class MapView extends View {
    private final AMap map = new AMap(new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    });
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle state) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public AMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
        paint.setColor(Color.rgb(0xE4, 0x39, 0x3C));
        for (MarkerOptions marker : map.markers) {
            // Every marker lands on the view's centre, not at its position as on an AMap map.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 12, paint);
        }
        if (map.getCameraPosition() != null) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(24);
            canvas.drawText(String.format("%.5f, %.5f", map.getCameraPosition().target.latitude,
                    map.getCameraPosition().target.longitude), 16, 32, paint);
        }
    }
}
