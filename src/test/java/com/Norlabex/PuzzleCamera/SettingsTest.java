/*
 * One Robolectric test, with native graphics, checks that choices made on the settings screen rule
 * the next game. choose clicks a setting by its text and then, when a value is given, clicks that
 * value in the dialog that opens. A game is then started on an 800×500 picture through the
 * GameTest helpers. One drag must count one move with no vibration and no clock sound.
 */
package com.Norlabex.PuzzleCamera;

import android.graphics.Point;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static com.Norlabex.PuzzleCamera.GameTest.centre;
import static com.Norlabex.PuzzleCamera.GameTest.drag;
import static com.Norlabex.PuzzleCamera.GameTest.idle;
import static com.Norlabex.PuzzleCamera.GameTest.moves;
import static com.Norlabex.PuzzleCamera.GameTest.sounds;
import static com.Norlabex.PuzzleCamera.GameTest.tiles;
import static com.Norlabex.PuzzleCamera.GameTest.vibrated;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * With a null value only the setting itself is clicked, and no dialog is answered.
     */
    private static void choose(View screen, String setting, String value) {
        assertTrue(Start.click(screen, setting));
        idle();
        if (value != null) {
            assertTrue(Start.click(Start.dialog().getWindow().getDecorView(), value));
            idle();
        }
    }

    @Test
    public void theBoardVibrationAndSoundChosenRuleTheNextGame() throws Exception {
        View screen = Robolectric.buildActivity(SettingsActivity.class).setup().get().getWindow().getDecorView();
        choose(screen, "Board layout", "4X6");
        choose(screen, "Vibration", "Off");
        choose(screen, "Swapping pieces of image sound", null);

        Game game = GameTest.game(GameTest.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png"), 800, 500).getPath());
        GameView board = GameTest.start(game);
        // The "4X6" layout gives 4 × 6 = 24 tiles.
        assertEquals(24, tiles(board).length);
        Point second = centre(board, 1);
        // Tile 0 is dragged onto tile 1's centre, which must count as exactly one move.
        drag(board, 0, second.x, second.y);
        assertEquals(1, moves(board));
        assertEquals(0, vibrated());
        // Clicking the sound setting once leaves the clock sound silent on a swap.
        assertFalse(sounds(game).wasResourcePlayed(R.raw.clock_2));
    }
}
