/*
 * Draws the end-of-game overlay: a translucent green panel, a white "Great Job!" box near the top
 * and a cyan "Close" box near the bottom right. All box positions are computed once in the
 * constructor from the panel bounds. IsCloseGameOver tests a touch against the same Close box that
 * draw paints. UpdateStarAnimation moves the star only when one is set.
 */
package com.Norlabex.PuzzleCamera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class GameOver {

	private int mGameOverLocX, mGameOverLocY, mGameOverWidth, mGameOverHeight;
	private int gjRectWidth, gjRectHeight, gjRectLocX, gjRectLocY;
	private int closeRectWidth, closeRectHeight, closeLocX, closeLocY;
	private Rect gameOverRect, gjRect, closeRect;
	private Paint tmpPaint;
	private Paint paintRectGameOvr;
	final String strGreatJob = "Great Job!", strClose = "Close";
	private Star star;

	public GameOver(int x, int y, int width, int height) {
		this.mGameOverLocX = x;
		this.mGameOverLocY = y;
		this.mGameOverWidth = width;
		this.mGameOverHeight = height;

		paintRectGameOvr = new Paint();
		paintRectGameOvr.setStyle(Paint.Style.FILL);
		paintRectGameOvr.setColor(Color.GREEN);
		paintRectGameOvr.setAlpha(60);
		gameOverRect = new Rect();
		gameOverRect.set(mGameOverLocX, mGameOverLocY, mGameOverLocX
				+ mGameOverWidth, mGameOverLocY + mGameOverHeight);

		// This single paint is used to measure text here and again for every box and string in
		// draw, so its size, color and alignment carry over from one use to the next.
		tmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The box width is the panel width minus the measured text width at the paint's starting
		// size, plus 20. Example: panel 600 wide and text measuring 60 gives 560, centred at x
		// offset (600-560)/2 = 20.
		gjRectWidth = (int) (mGameOverWidth - tmpPaint.measureText(
				strGreatJob, 0, strGreatJob.length()) + 20f);
		// For a panel 500 high, this box is 65 high with its top at 30 from the panel top.
		gjRectHeight = (int) (mGameOverHeight * 0.13f);
		gjRectLocX = (mGameOverWidth - gjRectWidth) / 2 + mGameOverLocX;
		gjRectLocY = (int) (mGameOverHeight * 0.06f) + mGameOverLocY;
		gjRect = new Rect();
		gjRect.set(gjRectLocX, gjRectLocY, gjRectLocX + gjRectWidth, gjRectLocY
				+ gjRectHeight);

		// Close is measured at 70% of the Great Job box height. It is then made 20 wider than its
		// text, placed 15 in from the panel's right edge, and set at 80% of the panel height (top
		// at 400 for a 500-high panel).
		tmpPaint.setTextSize(gjRectHeight * 0.7f);
		closeRectWidth = (int) (tmpPaint.measureText(strClose, 0,
				strClose.length()) + 20f);
		closeRectHeight = (int) (mGameOverHeight * 0.12f);
		closeLocX = mGameOverLocX + mGameOverWidth - closeRectWidth - 15;
		closeLocY = mGameOverLocY + (int) (mGameOverHeight * 0.8f);
		closeRect = new Rect();
		closeRect.set(closeLocX, closeLocY, closeLocX + closeRectWidth,
				closeLocY + closeRectHeight);

	}

	/**
	 * Returns false and does nothing while star is null. Otherwise it moves the star by 5 on each
	 * axis and returns true.
	 */
	public boolean UpdateStarAnimation() {
		if (star == null)
			return false;
		star.MoveStar(5, 5);
		return true;
	}

	/**
	 * The ranges are half-open, so a touch exactly on the right or bottom edge of the Close box
	 * does not count.
	 */
	public boolean IsCloseGameOver(int x, int y) {

		if (x >= closeLocX && x < (closeLocX + closeRectWidth)) {
			if (y >= closeLocY && y < (closeLocY + closeRectHeight)) {
				return true;
			}
		}
		return false;
	}

	void draw(final Canvas c) {

		c.drawRect(gameOverRect, paintRectGameOvr);

		// Draw Great Job
		tmpPaint.setColor(Color.WHITE);
		tmpPaint.setAlpha(255);
		c.drawRect(gjRect, tmpPaint);

		// The metrics are taken at whatever size the paint holds at this point, before the text is
		// resized below. The same metrics are reused to centre Close.
		Paint.FontMetrics fmActual = tmpPaint.getFontMetrics();
		int textGJ_X = gjRectLocX + gjRectWidth / 2;

		// The baseline is box top + half height - (ascent + descent)/2, with ascent negative.
		// Example: height 65, ascent -20, descent 5 gives 32 + 7.5 = 39.5, truncated to 39 below
		// the box top.
		int textGJ_Y = gjRectLocY
				+ (int) (gjRectHeight / 2 - (fmActual.ascent + fmActual.descent)
						/ 2.0f);
		tmpPaint.setTextSize(gjRectHeight * 0.8f);
		tmpPaint.setTextAlign(Paint.Align.CENTER);
		tmpPaint.setColor(Color.BLACK);
		tmpPaint.setStyle(Paint.Style.FILL);

		c.drawText(strGreatJob, textGJ_X, textGJ_Y, tmpPaint);

		// Draw Close

		tmpPaint.setColor(Color.CYAN);
		tmpPaint.setAlpha(255);
		c.drawRect(closeRect, tmpPaint);

		int textClose_X = closeLocX + closeRectWidth / 2;

		int textClose_Y = closeLocY
				+ (int) (closeRectHeight / 2 - (fmActual.ascent + fmActual.descent)
						/ 2.0f);
		tmpPaint.setTextSize(closeRectHeight * 0.8f);
		tmpPaint.setTextAlign(Paint.Align.CENTER);
		tmpPaint.setColor(Color.WHITE);
		tmpPaint.setStyle(Paint.Style.FILL);

		c.drawText(strClose, textClose_X, textClose_Y, tmpPaint);

	}
}
