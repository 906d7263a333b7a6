/*
 * Checks three helper classes under Robolectric. XmlDomWriter prints a parsed document compactly
 * and indented. ZoomBitmapDrawable reports its bitmap's size, or 0 with no bitmap. CubicEasing
 * gives known values halfway through a run.
 */
package com.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.external.imagezoom.drawable.ZoomBitmapDrawable;
import com.external.imagezoom.easing.CubicEasing;
import com.external.xml.XmlDomWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void xmlIsWrittenBackCompactAndIndented() throws Exception {
        XmlDomWriter writer = new XmlDomWriter(new ByteArrayInputStream("<a><b x=\"1\">t</b></a>".getBytes("UTF-8")));
        // The compact form keeps the input exactly, attributes and text included.
        assertTrue(writer.toString(), writer.toString().contains("<a><b x=\"1\">t</b></a>"));
        // With indent 2 the child element starts on a new line after two spaces.
        assertTrue(writer.toIndentedString(2), writer.toIndentedString(2).contains("\n  <b x=\"1\">t</b>"));
    }

    @Test
    public void zoomDrawableReportsBitmapSizeAndEasingCurves() {
        ZoomBitmapDrawable drawable = new ZoomBitmapDrawable(Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888));
        assertEquals(10, drawable.getIntrinsicWidth());
        assertEquals(20, drawable.getIntrinsicHeight());
        // With no bitmap the drawable reports width 0.
        assertEquals(0, new ZoomBitmapDrawable(null).getIntrinsicWidth());
        CubicEasing easing = new CubicEasing();
        // With t=5, start 0, change 1 and duration 10: t/d−1 = −0.5, cubed −0.125, plus 1 gives
        // 0.875.
        assertEquals(0.875, easing.easeOut(5, 0, 1, 10), 1e-9);
        // Halfway through easeInOut, t/(d/2) = 1, and 1/2·1³ + 0 gives 0.5.
        assertEquals(0.5, easing.easeInOut(5, 0, 1, 10), 1e-9);
    }
}
