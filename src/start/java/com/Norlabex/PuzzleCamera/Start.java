package com.Norlabex.PuzzleCamera;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.ActionMenuView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start on its host, Robolectric: the device. It starts the manifest's launcher
 * activity with the storage permissions granted (as after a first run), taps the splash, and
 * follows the user's steps (-Dsteps, comma separated, or -Dsteps=@FILE, read from FILE as a person
 * writes them there, till a line "end"), saving each screen it reaches as a PNG under
 * target/screens. -Dgallery=DIR copies DIR's pictures into the device's DCIM folder.
 * Steps: tap X Y | drag X1 Y1 X2 Y2 | click TEXT-OR-ID | menu TITLE-OR-ID | back | wait MS |
 * camera FILE | pick FILE | cancel (answers the camera or gallery app).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private final Deque<ActivityController<? extends Activity>> tasks = new ArrayDeque<>();
    private IntentForResult outside;
    private int screen;
    private String lastToast;

    @Test
    public void run() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a17e3c0d4b2f6a1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String gallery = System.getProperty("gallery");
        if (gallery != null) {
            File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            dcim.mkdirs();
            for (File picture : new File(gallery).listFiles()) {
                Files.copy(picture.toPath(), new File(dcim, picture.getName()).toPath());
            }
        }
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launcher);
        settle(300);
        save("splash");
        tap(160, 240);
        settle(0);
        save("tap");
        String steps = System.getProperty("steps", "");
        if (steps.startsWith("@")) {
            // the steps a person writes into that file as the screens come, one a line, till "end"
            try (BufferedReader in = new BufferedReader(new FileReader(steps.substring(1)))) {
                for (String step; !"end".equals(step = in.readLine()); ) {
                    if (step == null) {
                        settle(200);
                    } else {
                        perform(step);
                    }
                }
            }
        } else {
            for (String step : steps.split(",")) {
                perform(step);
            }
        }
        // lets the reports in flight reach the server
        Thread.sleep(1000);
    }

    private void perform(String step) throws Exception {
        String[] w = step.trim().split("\\s+");
        if (!w[0].isEmpty()) {
            step(w);
            settle(100);
            save(w[0] + (w.length > 1 ? "-" + w[1] : ""));
        }
    }

    private void step(String[] w) throws Exception {
        switch (w[0]) {
            case "tap":
                tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                break;
            case "drag":
                touch(MotionEvent.ACTION_DOWN, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                touch(MotionEvent.ACTION_MOVE, (Integer.parseInt(w[1]) + Integer.parseInt(w[3])) / 2,
                        (Integer.parseInt(w[2]) + Integer.parseInt(w[4])) / 2);
                touch(MotionEvent.ACTION_MOVE, Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                touch(MotionEvent.ACTION_UP, Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                break;
            case "click":
                click(screen(), join(w));
                break;
            case "menu":
                menu(top(), join(w));
                break;
            case "back":
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                settle(Long.parseLong(w[1]));
                break;
            case "camera":
            case "pick":
            case "cancel":
                answer(w);
                break;
            default:
                System.out.println("device: unknown step " + w[0]);
        }
    }

    private static String join(String[] w) {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i < w.length; i++) {
            text.append(i > 1 ? " " : "").append(w[i]);
        }
        return text.toString();
    }

    private Activity top() {
        return tasks.peek().get();
    }

    private void open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        tasks.push(Robolectric.buildActivity(cls, intent).setup());
        System.out.println("device: shows " + cls.getSimpleName());
    }

    /** Runs the main thread for ms, then follows what the app started and finished. */
    private void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            Thread.sleep(Math.min(50, ms));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms)));
            display(top());
            shadowOf(Looper.getMainLooper()).idle();
            IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                ActivityController<? extends Activity> from = tasks.peek();
                open(next.intent);
                if (from.get().isFinishing()) {
                    tasks.remove(from);
                    from.pause().stop().destroy();
                }
            } else if (next != null) {
                outside = next;
                System.out.println("device: the app asks another app: " + next.intent);
            }
            while (tasks.size() > 1 && top().isFinishing()) {
                tasks.pop().pause().stop().destroy();
                tasks.peek().restart().resume();
                System.out.println("device: back to " + top().getClass().getSimpleName());
            }
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("device: toast \"" + toast + "\"");
                lastToast = toast;
            }
        } while (System.currentTimeMillis() < end);
        // one more frame, as the device draws what the last tasks changed
        display(top());
        shadowOf(Looper.getMainLooper()).idle();
        if (top().isFinishing()) {
            System.out.println("device: the app has ended");
        }
    }

    private void answer(String[] w) throws Exception {
        Intent data = new Intent();
        int result = Activity.RESULT_CANCELED;
        if (w[0].equals("camera")) {
            Uri output = outside.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (InputStream in = Files.newInputStream(new File(w[1]).toPath());
                 OutputStream out = top().getContentResolver().openOutputStream(output)) {
                in.transferTo(out);
            }
            result = Activity.RESULT_OK;
        } else if (w[0].equals("pick")) {
            data.setData(Uri.fromFile(new File(w[1])));
            result = Activity.RESULT_OK;
        }
        shadowOf(top()).receiveResult(outside.intent, result, data);
        outside = null;
    }

    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The window the user sees on top: a dialog, or the activity. */
    private View screen() {
        return dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        screen().dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the view under root with that id name or text. */
    static boolean click(View root, String name) {
        View view = find(root, v -> v.isShown() && ((v.getId() > 0 && name.equals(idName(v.getId())))
                || (v instanceof TextView && name.equalsIgnoreCase(((TextView) v).getText().toString()))));
        if (view == null) {
            System.out.println("device: nothing shows " + name);
            return false;
        }
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) v.getParent();
                int position = list.getPositionForView(v);
                return list.performItemClick(v, position, list.getItemIdAtPosition(position));
            }
            if (v.isClickable()) {
                return v.performClick();
            }
        }
        return false;
    }

    /** The first view under view, itself included, that wanted takes. */
    private static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String idName(int id) {
        try {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return "";
        }
    }

    /** A tap on the action bar's item, or on the overflow's, by its title or id name. */
    static boolean menu(Activity activity, String name) {
        MenuItem item = menuItem(activity, name);
        if (item == null || !item.isVisible()) {
            System.out.println("device: the menu does not show " + name);
            return false;
        }
        return findBar(activity.getWindow().getDecorView()).getMenu().performIdentifierAction(item.getItemId(), 0);
    }

    static MenuItem menuItem(Activity activity, String name) {
        Menu menu = findBar(activity.getWindow().getDecorView()).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (name.equalsIgnoreCase(String.valueOf(item.getTitle())) || name.equals(idName(item.getItemId()))) {
                return item;
            }
        }
        return null;
    }

    private static ActionMenuView findBar(View view) {
        return (ActionMenuView) find(view, v -> v instanceof ActionMenuView);
    }

    /** What the device's display shows: the activity, and a dialog over it. */
    static Bitmap display(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog() != null) {
            View window = dialog().getWindow().getDecorView();
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        return bitmap;
    }

    private void save(String name) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++screen, name.replaceAll("[^A-Za-z0-9_]", "_")));
        try (FileOutputStream out = new FileOutputStream(file)) {
            display(top()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("device: screen " + file);
    }
}
