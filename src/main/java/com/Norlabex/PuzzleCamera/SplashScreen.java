/*
 * Shows a full-screen animated splash and, on Android 6.0 (API 23) and later, gets read and write
 * access to external storage before the game runs. An inner SurfaceView runs a daemon drawing
 * thread that fades in a background picture, slides a logo across it, holds a still frame and then
 * calls startAppl to open the PuzzleCamera activity; a touch does the same sooner. onResume and
 * onPause start and join that thread. When permissions are missing, dialogs and the system request
 * lead either to a restart of the app task once granted, or to a quit dialog and a process kill in
 * onDestroy once refused.
 */
package com.Norlabex.PuzzleCamera;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class SplashScreen extends AppCompatActivity {
    /**
     * Request code for the two-permission storage request made in InspectGamePermission;
     * onRequestPermissionsResult branches on it.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 2;

    public static String SPLASH_GAME_PERMISSION_KEY = "SPLASH_GAME_PERMISSION_KEY ";

    private SplashScreenView mSplashScreenView;
    private final boolean bIgnoreRequestPermission = true;
    private static final boolean DEBUG = false;
    private static final String TAG = GameConst.TAG_NAME;
    private GameNetwork gameNetwork;

    private final String strLogo = "Lumasoft";
    private Paint paintLogo = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * True while a system permission request is open; the splash view then ignores touches so they
     * can't skip to the game mid-request.
     */
    private boolean bRequestPermission = true;
    /**
     * Set only when the system storage request is refused; onDestroy then kills the process.
     */
    private boolean bPermissionDenied = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which both branches below call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DisplayMetrics outMetrics = new DisplayMetrics();
        // Real pixel size of the display; the view scales its bitmap, logo and steps from these
        // numbers, so they are read before the view is built.
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        DeviceHwInfo.setDeviceInfo(this, getApplicationContext());
        int screen_width = outMetrics.widthPixels;
        int screen_height = outMetrics.heightPixels;
        mSplashScreenView = new SplashScreenView(this, screen_width, screen_height);

        // Below API 23 permissions are granted at install, so the splash view is shown straight
        // away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            bRequestPermission = false;
            setContentView(mSplashScreenView);
        } else {
            // gameNetwork is created only on this branch; the dialog helpers that use it are
            // reached only from this branch as well.
            gameNetwork = new GameNetwork(this.getApplicationContext());
            bRequestPermission = false;
            setContentView(mSplashScreenView);
            // The layout replaces the splash view set just above; InspectGamePermission puts the
            // view back only when both permissions are already held, so the layout stays up while
            // a dialog or request is open.
            setContentView(R.layout.splash);

            InspectGamePermission();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (bPermissionDenied) {
            // Only a refused system storage request sets the flag, so only that path ends the
            // process here; the next launch then starts in a new process.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts a new drawing thread each time the activity comes to the front; pause must have
        // joined the previous one.
        mSplashScreenView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Blocks until the drawing thread exits, so no frame is drawn on a surface that is being
        // torn down.
        mSplashScreenView.pause();
    }

    /**
     * Reached from a touch and from the drawing thread at the end of the animation; finish removes
     * the splash so Back from PuzzleCamera doesn't return to it.
     */
    public void startAppl() {
        Intent PuzzleCameraIntent = new Intent(this, PuzzleCamera.class);
        startActivity(PuzzleCameraIntent);

        this.finish();
    }

    private void PermissionDenied(String _strPermissionsMess) {
        showCloseMessageUponDeniedPermission();
        // The flag is set after the dialog is shown, and pressing OK there finishes the activity,
        // which makes onDestroy kill the process.
        bPermissionDenied = true;
    }

    private void RestartPuzzleCamera() {
        // Clearing the flag keeps onDestroy off its kill path during the restart.
        bPermissionDenied = false;

        Intent i = getPackageManager()
                .getLaunchIntentForPackage(getPackageName());
        // Relaunches the launcher activity in a fresh task, then exits this process, so the app
        // restarts in a new process that holds the just-granted storage permissions.
        startActivity(Intent.makeRestartActivityTask(i.getComponent()));
        System.exit(0);
    }

    private void showCloseMessageUponDeniedPermission() {
        // Reports the refusal through gameNetwork before the dialog appears; OK finishes the
        // activity, and the process is killed only if bPermissionDenied is set.
        gameNetwork.sendMessage(getApplicationContext(), GameNetworkConst.INFO_MSG_TYPE, GameNetworkConst.REQUEST_PERMISSION_DENIED, "SplashScreen");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Quit Appl");
        alertDialogBuilder
                .setMessage("Press On OK to Quit Puzzzle Camera Appl upon Denied Permission")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        // Reports that the explanation is being shown; OK runs okListener, while Cancel opens the
        // quit dialog without setting bPermissionDenied, so that path finishes the activity
        // without the kill.
        gameNetwork.sendMessage(getApplicationContext(), GameNetworkConst.INFO_MSG_TYPE, GameNetworkConst.ASK_REQUEST_PERMISSION, "SplashScreen");

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showCloseMessageUponDeniedPermission();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // The request under this code asks for read then write storage, so both result
                // slots must be granted; an empty result, which the system returns for an
                // interrupted request, counts as a refusal.
                if (grantResults.length == 2
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults.length == 2
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    RestartPuzzleCamera();
                } else {
                    PermissionDenied("READ_EXTERNAL_STORAGE "
                            + " OR WRITE_EXTERNAL_STORAGE"
                            + "Permission is Denied");

                }
                break;
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // Each of the four permissions starts as granted and is overwritten by its
                // matching result, so one absent from the result counts as granted; a result with
                // only INTERNET denied still fails the check and shows the toast.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.INTERNET, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_NETWORK_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_WIFI_STATE, PackageManager.PERMISSION_GRANTED);

                // permissions and grantResults are parallel arrays of equal length.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
                    RestartPuzzleCamera();
                } else {
                    Toast.makeText(this.getApplicationContext(),
                            "Some Permission is Denied", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
                break;
        }
    }

    private void InspectGamePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            bRequestPermission = false;
            setContentView(mSplashScreenView);
        } else {
            // Both storage permissions are checked; lacking either one leads to a request for
            // both.
            int hasReadPermissions = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasWritePermission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (hasReadPermissions != PackageManager.PERMISSION_GRANTED
                    || hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                // shouldShowRequestPermissionRationale is false before the first request and after
                // a permanent refusal, so in those cases the explanation dialog comes first and
                // the request waits for OK.
                if (!(ActivityCompat
                        .shouldShowRequestPermissionRationale(this,
                                Manifest.permission.READ_EXTERNAL_STORAGE))
                        || !(ActivityCompat
                        .shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                    showMessageOKCancel(
                            "You need to allow access to Gallery Photos",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat
                                            .requestPermissions(
                                                    SplashScreen.this,
                                                    new String[]{
                                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    REQUEST_CODE_ASK_PERMISSIONS);
                                }
                            });
                    // Nothing more happens until the dialog is answered; a request started from OK
                    // reports back through onRequestPermissionsResult.
                    return;
                } else {
                    // Both rationales are true here, meaning an earlier request was refused, so
                    // the system request is made directly and touches are ignored meanwhile.
                    bRequestPermission = true;
                    ActivityCompat
                            .requestPermissions(
                                    SplashScreen.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_CODE_ASK_PERMISSIONS);
                }
            } else {
                // Both permissions are held: show the animated splash view.
                bRequestPermission = false;
                setContentView(mSplashScreenView);
            }
        }
    }

    /**
     * Full-screen view drawn by its own thread as a three-state machine: state 0 fades and moves,
     * state 1 draws one still frame, state 2 waits and then opens the game.
     */
    class SplashScreenView extends SurfaceView implements Runnable {
        private int mHeight;
        private int mWidth;
        private Bitmap mBmBackgroundRose;

        /**
         * Alpha of the background bitmap in state 0; starts faint and rises by diffAlfa each
         * frame.
         */
        private int alfa = 30;
        private int diffAlfa = 6;
        /**
         * (x0, y0) is where the logo starts; (xt, yt) is its current point, moved by (diffX,
         * diffY) each frame.
         */
        private int x0, y0, xt, yt;
        private int diffX, diffY;

        Thread drawingThread = null;
        /**
         * Written by the UI thread in pause and by the drawing thread, read by the loop; volatile
         * makes the stop visible across threads.
         */
        volatile boolean running = false;
        private int stateView = 0;

        /**
         * Counts valid frames, about one per 30 ms; reset on resume and when state 1 ends.
         */
        long timer;
        SurfaceHolder surfaceHolder;

        private static final boolean DEBUG = false;
        private static final String TAG = GameConst.TAG_NAME;

        public SplashScreenView(Context context, int screen_width, int screen_height) {
            super(context);

            // The view handles user input
            setFocusable(true);
            setFocusableInTouchMode(true);

            mWidth = screen_width;
            mHeight = screen_height;

            // The logo starts 40 px from the right edge and at 20% of the height.
            x0 = mWidth - 40;
            y0 = (int) (mHeight * 0.2f);
            xt = x0;
            yt = y0;

            // Each step is 5% of half the screen; on a 1080 x 1920 screen diffX is 27 and diffY is
            // 48, so the logo moves from (1040, 384) to (473, 1392) over its 21 updates in state
            // 0.
            diffX = (int) (((mWidth / 2) * 0.05));
            diffY = (int) (((mHeight / 2) * 0.05));

            paintLogo.setColor(Color.BLACK);
            paintLogo.setStyle(Paint.Style.FILL);
            // Text height is 5% of the screen height, and glyphs are stretched 2.5 times in width.
            paintLogo.setTextSize((float) (mHeight * 0.05));
            paintLogo.setTextAlign(Paint.Align.CENTER);
            paintLogo.setTextScaleX(0.5f * 5);

            Bitmap mBPbackgroundRose = BitmapFactory.decodeResource(
                    getResources(), R.drawable.bg_rose);

            // Stretched to exactly the screen size, ignoring aspect ratio, so it can be drawn at
            // (0, 0) with no further scaling.
            mBmBackgroundRose = Bitmap.createScaledBitmap(mBPbackgroundRose, mWidth, mHeight, true);

            timer = 0;

            // initiate holder to draw on canvas
            surfaceHolder = getHolder();
        }

        @Override
        public synchronized boolean onTouchEvent(MotionEvent event) {
            // While a permission request is open a touch does nothing; otherwise a press opens the
            // game at once without waiting for the animation.
            if (bRequestPermission) {
                return super.onTouchEvent(event);
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startAppl();
            }

            return super.onTouchEvent(event);
        }

        public void resume() {
            running = true;
            // A Thread can't be restarted, so each resume makes a new one; as a daemon it doesn't
            // keep the JVM alive on its own.
            drawingThread = new Thread(this);
            drawingThread.setDaemon(true);
            drawingThread.start();

            timer = 0;
        }

        @Override
        public void run() {
            Paint paint = new Paint();

            while (running) {
                try {
                    // Sets the frame pace at roughly 30 ms plus drawing time.
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                }

                // Until the surface exists, for example while the layout still replaces this view,
                // frames are skipped and the timer doesn't advance, so the animation waits.
                if (!surfaceHolder.getSurface().isValid()) {
                    continue;
                }

                timer++;

                switch (stateView) {
                    case 0: {
                        // lockCanvas must be paired with the unlockCanvasAndPost below, which
                        // shows the frame and releases the surface.
                        Canvas canvas = surfaceHolder.lockCanvas();
                        paint.setColor(Color.YELLOW);
                        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

                        // Paint alpha applies to the bitmap draw; it climbs 30, 36, 42 and so on,
                        // and the cap keeps it inside the 0–255 range.
                        paint.setAlpha(alfa);
                        canvas.drawBitmap(mBmBackgroundRose, 0, 0, paint);
                        alfa += diffAlfa;
                        if (alfa > 255) {
                            alfa = 255;
                        }

                        // The logo is drawn before it moves, so the first frame shows it at (x0,
                        // y0).
                        canvas.drawText(strLogo, xt, yt, paintLogo);
                        xt -= diffX;
                        yt += diffY;

                        surfaceHolder.unlockCanvasAndPost(canvas);

                        // timer passes 20 on the 21st valid frame, so state 0 draws 21 frames,
                        // about 0.6 s.
                        if (timer > 20) {
                            stateView = 1;
                        }
                    }
                    break;
                    case 1: {
                        Canvas canvas = surfaceHolder.lockCanvas();
                        // Full-opacity background with the logo centred at 70% of the height;
                        // drawn once and left on screen through state 2.
                        paint.setAlpha(255);
                        canvas.drawBitmap(mBmBackgroundRose, 0, 0, paint);
                        canvas.drawText(strLogo, (int) (mWidth * 0.5),
                                (int) (mHeight * 0.7), paintLogo);
                        surfaceHolder.unlockCanvasAndPost(canvas);

                        stateView = 2;
                        // Resetting the timer lets state 2 measure its own wait.
                        timer = 0;
                    }
                    break;
                    case 2: {
                        // Waits 41 ticks, about 1.2 s, then opens the game; clearing running ends
                        // the loop after this pass.
                        if (timer > 40) {
                            startAppl();

                            running = false;
                        }
                    }
                    break;
                }
            }
        }

        public void pause() {
            // Clearing running first lets the loop exit within about one sleep, so join can
            // return.
            running = false;
            boolean retry = true;
            // Retry until the drawing thread has been joined.
            while (retry) {
                try {
                    drawingThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
