/*
 * Robolectric tests of the main activity's three ways to pick a picture and of its menu. Before
 * each test a Reports server is started and the activity is built, and after it the server is
 * closed. Each path that succeeds must start Game with the picture in the IMAGE_FILE_NAME extra
 * and the path's name in CHOOSE_PICTURE_OPTION, and a report with that path's MSG must reach the
 * server. A cancelled camera or picker must open no Game.
 */
package com.Norlabex.PuzzleCamera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PuzzleCameraTest {

    private Reports reports;
    private PuzzleCamera main;

    @Before
    public void open() throws IOException {
        // Reports is made before the activity, so the device identification and the proxy port are
        // already set when the activity posts its reports.
        reports = new Reports();
        main = Robolectric.buildActivity(PuzzleCamera.class).setup().get();
    }

    @After
    public void stop() {
        // Puts the earlier proxy port back and stops the server, so the next test's Reports saves
        // the earlier value and not this test's port.
        reports.close();
    }

    /**
     * Takes the next started intent from the shadow's queue and checks that it targets Game; if
     * nothing was started, the null intent makes the call throw.
     */
    private Intent game() {
        Intent game = shadowOf(main).getNextStartedActivity();
        assertEquals(Game.class.getName(), game.getComponent().getClassName());
        return game;
    }

    /**
     * The returned intent is later passed to receiveResult, which uses it to find the request so
     * the activity gets the result for the right request code.
     */
    private IntentForResult clickForResult(int button) {
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void randomPictureOpensTheGameWithAPictureFromTheGalleryFolders() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Holiday");
        folder.mkdirs();
        // The single picture has an upper-case extension and sits beside a text file, so the test
        // passes only if the text file is never chosen and ".JPG" counts as a picture.
        File picture = new File(folder, "sea.JPG");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        Files.write(new File(folder, "notes.txt").toPath(), new byte[]{1});

        main.findViewById(R.id.random_picture).performClick();

        Intent game = game();
        assertEquals(picture.getPath(), game.getStringExtra("IMAGE_FILE_NAME"));
        assertEquals("Random", game.getStringExtra("CHOOSE_PICTURE_OPTION"));
        // Fails unless a report with this MSG reaches the server within 10 s.
        reports.await(GameNetworkConst.CAMERA_PUZZLE_CHOOSE_RANDOMLY_IMAGE_MSG);
    }

    @Test
    public void anEmptyGallerySaysSoAndStays() {
        // No folder or file was written, so the gallery folders hold no picture.
        main.findViewById(R.id.random_picture).performClick();

        assertEquals("No picture in the gallery", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theCameraAppsPhotoOpensTheGameAndACancelStays() throws Exception {
        IntentForResult camera = clickForResult(R.id.camera_picture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        byte[] photo = {4, 5, 6};
        // Stands in for the camera app: the photo bytes go to the EXTRA_OUTPUT URI that the
        // activity put in the capture intent.
        try (OutputStream out = main.getContentResolver().openOutputStream(
                (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo);
        }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        Intent game = game();
        // The file named in IMAGE_FILE_NAME must hold the same bytes, so the game gets a path to
        // the file behind that URI.
        assertArrayEquals(photo, Files.readAllBytes(new File(game.getStringExtra("IMAGE_FILE_NAME")).toPath()));
        assertEquals("Camera", game.getStringExtra("CHOOSE_PICTURE_OPTION"));
        reports.await(GameNetworkConst.CAMERA_PUZZLE_CHOOSE_CAMERA_IMAGE_MSG);

        camera = clickForResult(R.id.camera_picture);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        // The next started intent names no class, so the cancel opened no Game.
        assertNull(shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void thePickedPictureOpensTheGameAndACancelStays() throws Exception {
        IntentForResult picker = clickForResult(R.id.choose_picture);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        Intent game = game();
        // The picked content URI is passed on unchanged as a string; it is not copied to a file as
        // the camera photo is.
        assertEquals("content://media/external/images/media/7", game.getStringExtra("IMAGE_FILE_NAME"));
        assertEquals("Choose", game.getStringExtra("CHOOSE_PICTURE_OPTION"));
        reports.await(GameNetworkConst.CAMERA_PUZZLE_CHOOSE_SPECIFIC_IMAGE_MSG);

        picker = clickForResult(R.id.choose_picture);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void theMenuOpensSettingsAndAbout() {
        // Each menu title must be handled, and each one opens its own activity.
        assertTrue(Start.menu(main, "Settings"));
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Start.menu(main, "About"));
        assertEquals(About.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
