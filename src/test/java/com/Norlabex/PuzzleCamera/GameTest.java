package com.Norlabex.PuzzleCamera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

    private Reports reports;
    private ActivityController<Game> controller;
    private Game game;

    @Before
    public void serve() throws IOException {
        reports = new Reports();
    }

    @After
    public void stop() {
        reports.close();
    }

    /** Six stripes, red at the left to magenta at the right. */
    static File picture(File file, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < 6; i++) {
            paint.setColor(Color.HSVToColor(new float[]{i * 60f, 1f, 1f}));
            canvas.drawRect(i * width / 6f, 0, (i + 1) * width / 6f, height, paint);
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static ActivityController<Game> open(String pictureFileName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Game.class)
                .putExtra("IMAGE_FILE_NAME", pictureFileName).putExtra("CHOOSE_PICTURE_OPTION", "Random");
        return Robolectric.buildActivity(Game.class, intent).setup();
    }

    static Game game(String pictureFileName) {
        return open(pictureFileName).get();
    }

    /** The device draws the preview, the player taps Start. */
    static GameView start(Game game) {
        Start.display(game);
        idle();
        assertTrue(Start.menu(game, "Start"));
        idle();
        return (GameView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** A game with a wide picture, in its preview. */
    private Game open() throws IOException {
        controller = open(picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png"), 800, 500).getPath());
        return game = controller.get();
    }

    private GameView start() throws IOException {
        return start(open());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    static PictureItem[] tiles(GameView board) throws Exception {
        return (PictureItem[]) field(board, "mBmpTile");
    }

    static int moves(GameView board) throws Exception {
        return (int) field(board, "mMoveCounter");
    }

    static Point centre(GameView board, int slot) throws Exception {
        Point loc = tiles(board)[slot].getPictureItemLocation();
        return new Point((int) field(board, "mPictureLocX") + loc.x + (int) field(board, "mTileWidth") / 2,
                (int) field(board, "mPictureLocY") + loc.y + (int) field(board, "mTileHeight") / 2);
    }

    static void touch(GameView board, int action, int x, int y) {
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Drags the tile of slot from to the point (x, y) of the board. */
    static void drag(GameView board, int from, int x, int y) throws Exception {
        Point start = centre(board, from);
        touch(board, MotionEvent.ACTION_DOWN, start.x, start.y);
        touch(board, MotionEvent.ACTION_MOVE, x, y);
        touch(board, MotionEvent.ACTION_UP, x, y);
    }

    static ShadowSoundPool sounds(Game game) throws Exception {
        return shadowOf((SoundPool) field(field(game, "mSoundManager"), "mSoundPool"));
    }

    static long vibrated() {
        return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Vibrator.class)).getMilliseconds();
    }

    private static int[] indices(GameView board) throws Exception {
        int[] indices = new int[tiles(board).length];
        for (int slot = 0; slot < indices.length; slot++) {
            indices[slot] = tiles(board)[slot].getPictureItemIndex();
        }
        return indices;
    }

    static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void thePreviewShowsThePictureThenStartOpensTheScrambledBoardOverItsArea() throws Exception {
        game = game(picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png"), 800, 500).getPath());
        assertTrue(Start.menuItem(game, "action_progress_bar").isVisible());
        assertFalse(Start.menuItem(game, "Start").isVisible());

        GameView board = start(game);

        Bitmap captured = (Bitmap) field(board, "mBmpPicture");
        assertEquals(320, captured.getWidth());
        assertEquals(200, captured.getHeight());
        assertEquals(Color.RED, captured.getPixel(1, 100));
        assertEquals(Color.MAGENTA, captured.getPixel(318, 100));
        assertEquals(9, tiles(board).length);
        assertFalse(board.InspectGameOver());
        assertEquals(0, moves(board));
        assertEquals("GameView", reports.await("START GAME  (Random 3X3)").get("CLASS_NAME"));
    }

    @Test
    public void aTileDroppedOnAnotherSwapsWithItCountsAMoveSoundsAndVibrates() throws Exception {
        GameView board = start();
        int[] before = indices(board);
        Point second = centre(board, 1);

        drag(board, 0, second.x, second.y);

        assertEquals(before[1], indices(board)[0]);
        assertEquals(before[0], indices(board)[1]);
        assertEquals(1, moves(board));
        assertTrue(sounds(game).wasResourcePlayed(R.raw.clock_2));
        assertEquals(20, vibrated());
    }

    @Test
    public void aDropOnItsOwnSlotOrOffThePictureChangesNothingAndTilesEndBeforeTheirRightEdge() throws Exception {
        GameView board = start();
        int[] before = indices(board);
        Point own = centre(board, 0);
        int left = (int) field(board, "mPictureLocX");
        int width = (int) field(board, "mTileWidth");

        drag(board, 0, left + width - 1, own.y);
        drag(board, 0, own.x, (int) field(board, "mPictureLocY") - 1);
        assertEquals(0, moves(board));
        assertEquals(before[0], indices(board)[0]);

        drag(board, 0, left + width, own.y);
        assertEquals(1, moves(board));
        assertEquals(before[1], indices(board)[0]);
    }

    @Test
    public void theScrambleNeverLeavesTheBoardSolvedAndMovesEveryTile() throws Exception {
        GameView board = start();
        boolean[] moved = new boolean[9];
        for (int i = 0; i < 300; i++) {
            board.RestartGame();
            assertFalse(board.InspectGameOver());
            for (int slot = 0; slot < 9; slot++) {
                moved[slot] |= tiles(board)[slot].getPictureItemIndex() != slot;
            }
        }
        for (boolean tileMoved : moved) {
            assertTrue(tileMoved);
        }
    }

    @Test
    public void everyTileHomeEndsTheGameAndAfterCloseTouchesAreIgnored() throws Exception {
        GameView board = start();
        for (int slot = 0; slot < 9; slot++) {
            int holder = slot;
            while (tiles(board)[holder].getPictureItemIndex() != slot) {
                holder++;
            }
            if (holder != slot) {
                assertFalse(board.InspectGameOver());
                Point home = centre(board, slot);
                drag(board, holder, home.x, home.y);
            }
        }

        assertTrue(board.IsGameOver());
        reports.await("GAME ENDED  Port");
        assertTrue(sounds(game).wasResourcePlayed(R.raw.mario_bros_game_over_3));
        assertEquals(15, board.getStarPositions().size());

        GameOver panel = (GameOver) field(board, "mGameOver");
        touch(board, MotionEvent.ACTION_DOWN, (int) field(panel, "closeLocX"), (int) field(panel, "closeLocY"));
        assertEquals(5, field(board, "gameState"));
        int moves = moves(board);
        Point second = centre(board, 1);
        drag(board, 0, second.x, second.y);
        assertEquals(moves, moves(board));
        assertTrue(board.InspectGameOver());
    }

    @Test
    public void theCloseButtonHoldsItsLeftAndTopEdgesButNotItsRightAndBottom() {
        // a 500 px panel at (100, 50): the button ends 15 px in from the right, spans y 450 to 509
        GameOver panel = new GameOver(100, 50, 500, 500);
        assertTrue(panel.IsCloseGameOver(584, 450));
        assertTrue(panel.IsCloseGameOver(584, 509));
        assertFalse(panel.IsCloseGameOver(585, 450));
        assertFalse(panel.IsCloseGameOver(584, 449));
        assertFalse(panel.IsCloseGameOver(584, 510));
        assertFalse(panel.IsCloseGameOver(110, 480));
    }

    @Test
    public void theMenuShowsThePictureRestartsTurnsTheSoundOffAndOnAndQuits() throws Exception {
        GameView board = start();
        assertTrue(Start.menu(game, "Picture"));
        assertTrue((boolean) field(board, "bShowCurrentPicture"));
        assertTrue(Start.menu(game, "Back"));
        assertFalse((boolean) field(board, "bShowCurrentPicture"));

        Point second = centre(board, 1);
        drag(board, 0, second.x, second.y);
        assertTrue(Start.menu(game, "Restart"));
        assertEquals(0, moves(board));
        assertEquals(0L, field(board, "gameStartTime"));
        assertFalse(board.InspectGameOver());

        assertTrue(Start.menu(game, "Sound On"));
        sounds(game).clearPlayed();
        drag(board, 0, second.x, second.y);
        assertFalse(sounds(game).wasResourcePlayed(R.raw.clock_2));
        assertTrue(Start.menu(game, "Sound Off"));
        drag(board, 0, second.x, second.y);
        assertTrue(sounds(game).wasResourcePlayed(R.raw.clock_2));

        assertTrue(Start.menu(game, "Quit"));
        assertTrue(game.isFinishing());

        // the closed game's clock stops redrawing the board
        controller.pause().stop().destroy();
        shadowOf(board).clearWasInvalidated();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shadowOf(board).wasInvalidated());
    }

    @Test
    public void theBackKeyAsksBeforeLeavingTheGame() throws Exception {
        start();
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Do you really want to Exit the Game ?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(game.isFinishing());

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void aGameWithoutAPictureShowsTheErrorWhoseOkClosesIt() throws Exception {
        game = game(null);
        assertEquals("ERROR", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());

        // the board made with no picture captured: the error, laid out and closed without a crash
        open();
        Method createGameView = Game.class.getDeclaredMethod("CreateGameView");
        createGameView.setAccessible(true);
        createGameView.invoke(game);
        idle();
        Start.display(game);
        assertEquals("ERROR", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
        controller.pause().stop().destroy();
    }
}
