/*
 * Wraps a bitmap as a Drawable that paints it unscaled at the canvas origin, reporting the
 * bitmap's pixel size as both its intrinsic and minimum size. Alpha and colour filter changes go
 * to the one Paint that every draw uses.
 */
package com.external.imagezoom.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap at the origin
 *
 */
public class ZoomBitmapDrawable extends Drawable {

    protected Paint paint;
    
    protected Bitmap bitmap;
    
    protected int height;
    protected int width;
    
    /**
     * Size is read once here, so a null bitmap reports 0 by 0.
     */
    public ZoomBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        if(this.bitmap != null) {
            width = this.bitmap.getWidth();
            height = this.bitmap.getHeight();
        } else{
            width = 0;
            height = 0;
        }
        
        paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }
    
    @Override
    public void draw(Canvas canvas) {
        // Skipping a recycled bitmap keeps Canvas from throwing when asked to draw freed pixels.
        if(bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getMinimumHeight() {
        return height;
    }

    @Override
    public int getMinimumWidth() {
        return width;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
