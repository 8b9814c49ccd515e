/*
 * Robolectric tests of the splash activity's start-up with and without storage access. With both
 * permissions granted it shows a SurfaceView and opens PuzzleCamera on a tap or when its animation
 * ends. Without them it shows a message asking for access. OK requests both permissions, and
 * Cancel or a partial grant leads to a "Quit Appl" dialog whose OK finishes the activity. A grant
 * of both restarts the app through System.exit, which the test catches with a SecurityManager.
 */
package com.Norlabex.PuzzleCamera;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

import static com.Norlabex.PuzzleCamera.GameTest.answer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * The order matters: the requested permissions are compared in this order, and the grant
     * results given back are matched to it by index.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void assertOpens(SplashScreen splash, Class<?> next) {
        assertEquals(next.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withThePermissionsTheSplashShowsAndATapOpensTheMainScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Cleared before setup, so the "defined" checked after it must have been set while the
        // splash started.
        DeviceHwInfo.strDeviceHwInfoIsDefined = null;
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        SplashScreen splash = controller.get();
        assertEquals("defined", DeviceHwInfo.strDeviceHwInfoIsDefined);
        assertEquals("Mobile", DeviceHwInfo.strDeviceType);
        View view = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(view instanceof SurfaceView);

        // A single press at (10, 10) with zero times and no meta state is enough to leave the
        // splash.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));

        assertOpens(splash, PuzzleCamera.class);
        assertTrue(splash.isFinishing());
        // the main screen comes up: the splash's drawing thread stops
        controller.pause();
    }

    @Test
    public void theEndOfTheAnimationOpensTheMainScreen() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Polls every 50 ms up to 100 times, so up to 5 s, and stops early once the animation has
        // finished the activity.
        for (int wait = 0; wait < 100 && !splash.isFinishing(); wait++) {
            Thread.sleep(50);
        }
        assertOpens(splash, PuzzleCamera.class);
    }

    @Test
    public void withoutThemOkAsksTheSystemAndARefusalQuitsTheApp() {
        // No permission is granted here, so the access message is what setup shows.
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        SplashScreen splash = controller.get();
        assertEquals("You need to allow access to Gallery Photos", shadowOf(dialog()).getMessage().toString());

        answer(DialogInterface.BUTTON_POSITIVE);
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // Results follow STORAGE by index: read granted, write denied, which is not both, so the
        // quit dialog follows.
        splash.onRequestPermissionsResult(request.requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Quit Appl", shadowOf(dialog()).getTitle().toString());

        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        // The lifecycle is run through to destroy before the process kill is checked.
        controller.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void cancelShowsTheQuitDialogWhoseOkEndsTheApp() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // No permission was granted, so the latest dialog is the access message, and its negative
        // button is pressed.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Quit Appl", shadowOf(dialog()).getTitle().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void bothGrantedRestartTheApp() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        answer(DialogInterface.BUTTON_POSITIVE);
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // System.exit would end the test JVM. This manager turns it into a SecurityException that
        // carries the status, and its empty checkPermission allows every other check, including
        // putting the old manager back.
        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            splash.onRequestPermissionsResult(request.requestCode, STORAGE,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            // Reached only if the grant of both never called System.exit.
            fail("the app did not end");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Runs even when the asserts fail, so later tests run under the old manager.
            System.setSecurityManager(system);
        }
        // The restart intent is still queued after the exit was caught, so it was started before
        // System.exit; CLEAR_TASK starts the splash in a fresh task.
        Intent restart = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
