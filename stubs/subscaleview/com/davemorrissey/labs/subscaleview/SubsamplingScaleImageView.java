/*
 * Stand-in for the subsampling-scale-image-view library's view: the sources call members that the
 * served library lacks. Own code, only what Game and its layout use: it shows one bitmap, sampled
 * down near the view's size, whole, scaled to fit and centred.
 */
package com.davemorrissey.labs.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

public class SubsamplingScaleImageView extends View {

    public interface OnBitmapIsReadyListener {
        void onBitmapReady();
    }

    private ImageSource source;
    private Bitmap bitmap;
    private OnBitmapIsReadyListener listener;
    private final RectF shown = new RectF();

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(ImageSource imageSource) {
        source = imageSource;
        bitmap = null;
        if (getWidth() > 0 && getHeight() > 0) {
            load();
        }
    }

    public void setListner(OnBitmapIsReadyListener onBitmapIsReadyListener) {
        listener = onBitmapIsReadyListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (source != null && w > 0 && h > 0) {
            load();
        }
    }

    /**
     * Decodes on the calling thread, unlike the library, which loads the image on a background
     * task.
     */
    private void load() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(options);
            options.inSampleSize = 1;
            // Halves the size while both sides stay at least the view's size. For a 4000×3000
            // image in a 900×600 view the sample size is 4.
            while (options.outWidth / (options.inSampleSize * 2) >= getWidth()
                    && options.outHeight / (options.inSampleSize * 2) >= getHeight()) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            bitmap = decode(options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        shown.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
        invalidate();
    }

    private Bitmap decode(BitmapFactory.Options options) throws Exception {
        InputStream in = getContext().getContentResolver().openInputStream(source.getUri());
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Draws the whole bitmap fitted and centred. Touch is not handled, so the picture cannot be
     * zoomed or panned, unlike the library.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, shown, null);
        if (listener != null) {
            listener.onBitmapReady();
        }
    }

    public float getImageMinX() {
        return shown.left;
    }

    public float getImageMaxX() {
        return shown.right;
    }

    public float getImageMinY() {
        return shown.top;
    }

    public float getImageMaxY() {
        return shown.bottom;
    }

    public float getOffsetX() {
        return shown.left;
    }

    public float getOffsetY() {
        return shown.top;
    }

    /**
     * Always true: this view shows one plain bitmap.
     */
    public boolean getIsBMP() {
        return true;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
