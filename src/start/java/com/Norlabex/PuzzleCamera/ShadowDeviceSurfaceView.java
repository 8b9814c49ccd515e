package com.Norlabex.PuzzleCamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

/**
 * Stand-in for the device's display behind a SurfaceView, which Robolectric leaves without a
 * surface: what is drawn through the holder goes into a bitmap of the view's size, and the view
 * shows the last posted frame. Registered in robolectric.properties.
 */
@Implements(SurfaceView.class)
public class ShadowDeviceSurfaceView extends ShadowView {

    @RealObject
    private SurfaceView view;
    private Bitmap frame;

    private final Surface surface = new Surface() {
        @Override
        public boolean isValid() {
            return view.getWidth() > 0 && view.getHeight() > 0;
        }
    };

    private final SurfaceHolder holder = new SurfaceHolder() {
        @Override
        public Canvas lockCanvas() {
            synchronized (ShadowDeviceSurfaceView.this) {
                if (frame == null || frame.getWidth() != view.getWidth() || frame.getHeight() != view.getHeight()) {
                    frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                }
                return new Canvas(frame);
            }
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            view.postInvalidate();
        }

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, view.getWidth(), view.getHeight());
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void addCallback(Callback callback) {
        }

        @Override
        public void removeCallback(Callback callback) {
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }
    };

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    protected void draw(Canvas canvas) {
        dispatchDraw(canvas);
    }

    @Implementation
    protected synchronized void dispatchDraw(Canvas canvas) {
        if (frame != null) {
            canvas.drawBitmap(frame, 0, 0, null);
        }
    }
}
