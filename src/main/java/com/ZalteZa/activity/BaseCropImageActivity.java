package com.ZalteZa.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A screen that lets the user pick an image through the system's picker, crops it through the
 * system's crop screen and hands the cropped bitmap to a(requestCode, resultCode, bitmap).
 */
public class BaseCropImageActivity extends BaseActivity {

    /**
     * The two request codes tell the pick result and the crop result apart in onActivityResult.
     */
    protected static final int PICK_IMAGE = 1;
    protected static final int CROP_IMAGE = 2;

    /** Crop options: a scale to the output size; c:d the aspect ratio; e x f the output size. */
    public static class a {
        public boolean a;
        public int c;
        public int d;
        public int e;
        public int f;
    }

    /**
     * Set by a(options) and read when the pick returns, so a crop needs a pick started through
     * a(options).
     */
    private a options;

    /** Starts picking an image; the crop follows with these options. */
    public void a(a options) {
        this.options = options;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    /** The cropped image; subclasses show or upload it. */
    protected void a(int requestCode, int resultCode, Bitmap bitmap) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop, or a result without data, ends here with no callback.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == PICK_IMAGE && data.getData() != null) {
            crop(data.getData());
        } else if (requestCode == CROP_IMAGE) {
            // Because return-data is true, the crop screen hands back the bitmap itself in the
            // "data" extra.
            Bitmap bitmap = data.getParcelableExtra("data");
            if (bitmap != null) {
                a(requestCode, resultCode, bitmap);
            }
        }
    }

    private void crop(Uri uri) {
        // If no installed screen handles this action, startActivityForResult throws
        // ActivityNotFoundException.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", options.a);
        intent.putExtra("aspectX", options.c);
        intent.putExtra("aspectY", options.d);
        intent.putExtra("outputX", options.e);
        intent.putExtra("outputY", options.f);
        // The bitmap travels inside the result intent, so the output size e x f should stay small.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_IMAGE);
    }
}
