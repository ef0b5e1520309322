package com.fenrovan.navigationdrawer;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Decodes image resources scaled down to about the size that they are shown at.
 */
public class BitmapUtility {

    public static void loadBitmap(Context context, int resId, ImageView imageView,
                                  int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image's size, without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        // A 1000×800 image with 200×200 requested gets 4 and decodes to 250×200.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), resId, options));
    }

    /**
     * The largest power of two that keeps both sides at least as large as requested.
     */
    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Doubles while one more halving still meets both requested sides. The result is always a
        // power of two, at least 1.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
