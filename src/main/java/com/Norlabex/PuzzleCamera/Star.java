/*
 * A filled eight-corner outline around a reference point, sized by a scale factor, that can be
 * moved by one thread and drawn by another. setStar derives the corners from (x1, y1) and the
 * steps dx and dy, createStar joins them into path_star, and draw fills that path in the star's
 * colour. StarsAnim starts a thread that moves the star in steps and asks gameView's handler to
 * redraw; objSync keeps a move and a draw from overlapping.
 */
package com.Norlabex.PuzzleCamera;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Message;

public class Star {
    private GameView gameView;
    Path path_star;

    /**
     * Corners in path order; (x1, y1) is the reference point and the others follow from it.
     */
    int x1, y1, x2, y2, x3, y3, x4, y4, x5, y5, x6, y6, x7, y7, x8, y8;
    final float DefaultDX = 5;
    final float DefaultDY = 5;
    float dx = 6;
    float dy = 6;
    int color;

    static final int MSG_STAR_2_UPDATE_GAMEVIEW = 100;

    /**
     * Guards the corners and path_star between the animation thread and the drawing thread.
     */
    Object objSync = new Object();

    public Star(int _x1, int _y1, int _color, float _sf) {
        x1 = _x1;
        y1 = _y1;

        // Both steps come from DefaultDX; for _sf = 2 they are 10, and the star spans 3 steps each
        // way, 30 x 30 px.
        dx = dy = DefaultDX * _sf;

        color = _color;

        setStar();

        createStar();
    }

    public void setStar() {
        // With (x1, y1) = (100, 100) and dx = dy = 10 the corners are (100,100), (105,90),
        // (110,100), (120,105), (110,110), (105,120), (100,110) and (90,105).
        x2 = x1 + (int) (dx / 2);
        y2 = (int) (y1 - dy);


        x3 = (int) (x1 + dx);
        y3 = y1;


        x4 = (int) (x3 + dx);
        y4 = (int) (y3 + dy / 2);


        x5 = x3;
        y5 = (int) (y3 + dy);


        x6 = x2;
        y6 = (int) (y5 + dy);


        x7 = x1;
        y7 = y5;

        x8 = (int) (x1 - dx);
        y8 = y4;
    }

    public void MoveStar(int x, int y) {
        // Corners and path are rebuilt under one lock, so draw never fills a path built from
        // half-updated corners.
        synchronized (objSync) {
            x1 = x;
            y1 = y;

            setStar();

            createStar();
        }
    }

    public void createStar() {
        synchronized (objSync) {
            path_star = new Path();

            path_star.moveTo(x1, y1);
            path_star.lineTo(x2, y2);
            path_star.lineTo(x3, y3);
            path_star.lineTo(x4, y4);
            path_star.lineTo(x5, y5);
            path_star.lineTo(x6, y6);
            path_star.lineTo(x7, y7);
            path_star.lineTo(x8, y8);
            path_star.lineTo(x1, y1);
            path_star.close();
        }
    }

    public void draw(Canvas canvas) {
        synchronized (objSync) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);

            paint.setColor(color);

            float sf = 1;
            if (DeviceHwInfo.screen_type > 2)
                sf = 1.0f;
            else if (DeviceHwInfo.screen_type == 2)
                sf = 1.0f;

            if (DeviceHwInfo.screen_type == 3)
            {
                sf = 3.5f;
            } else if (DeviceHwInfo.screen_type == 4)
            {
                sf = 4.5f;
            } else {
                sf = 1.3f;
            }

            Matrix m = new Matrix();
            m.setScale(sf, sf);

            // Fills the path built by the latest createStar, in screen coordinates.
            canvas.drawPath(path_star, paint);
        }
    }

    /**
     * Ten steps: the first after 1 s, then one every 100 ms, each moving the star by (20, 60), for
     * a total shift of (200, 600), each redrawing gameView.
     */
    public void StarsAnim(GameView _gameView) {
        gameView = _gameView;
        Thread threadStarAnim = new Thread(new Runnable() {
            int iter = 0;

            @Override
            public void run() {
                while (iter < 10) {
                    try {
                        if (iter == 0) {
                            Thread.sleep(1000);
                        } else {
                            Thread.sleep(100);
                        }

                        MoveStar(x1 + 20, y1 + 60);

                        Message msg = Message.obtain();
                        msg.arg1 = MSG_STAR_2_UPDATE_GAMEVIEW;
                        // The redraw is posted to the view's handler, which reads arg1, so drawing
                        // happens on the UI thread.
                        gameView.getHandler().sendMessageDelayed(msg, 0);

                        iter++;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        threadStarAnim.start();
    }
}
