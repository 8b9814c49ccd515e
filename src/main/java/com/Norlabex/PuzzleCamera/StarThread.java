package com.Norlabex.PuzzleCamera;

import android.os.Message;

public class StarThread implements Runnable {
    private GameView mGameView;

    int iter = 0;
    int MAX_ITER = 10;

    StarThread(GameView _gameView) {
        mGameView = _gameView;
    }

    @Override
    public void run() {
        // Every 200 ms tick counts, so the loop ends after MAX_ITER ticks even when the stars are
        // gone (a restart clears them).
        while (iter < MAX_ITER) {
            try {
                Thread.sleep(200);
            } catch (Exception e) {

            }

            mGameView.updateStarsValues();

            if (mGameView.getStarPositions().size() > 0) {
                Message msg = Message.obtain();
                msg.arg1 = GameView.MSG_UPDATE_ANIM_STAR;
                mGameView.getHandler().sendMessage(msg);
            }
            iter++;
        }

        // MSG_END_ANIM_STAR is sent exactly once, after MAX_ITER ticks.
        Message msg = Message.obtain();
        msg.arg1 = GameView.MSG_END_ANIM_STAR;
        mGameView.getHandler().sendMessage(msg);
    }
}
