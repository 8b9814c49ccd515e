/*
 * Models a picture cut into a 5x5 grid of tile rectangles that can be zoomed and panned on a
 * fixed-size screen. mPivot is the picture's top-left corner on screen. It is 0 on an axis where
 * the picture fits and at most 0 where it is larger. Each zoom or pan moves the pivot, rebuilds
 * every tile rectangle from it and marks which tiles overlap the screen. getRectTile returns a
 * visible tile's rectangle, clipped to the screen, and null for any other tile.
 */
package com.Norlabex.PuzzleCamera;

import android.graphics.Point;
import android.graphics.Rect;

public class ImageTiles {

	private static final String TAG = GameConst.TAG_NAME;
    private static final boolean D = false;
    private static final boolean D1 = false;

	/**
	 * The edge flags are OR-ed into the result of setZoomInMovingPictureAround. Left and right use
	 * the low nibble, upper and bottom the high one, so 0x11 means the picture was stopped at both
	 * its left and top edges.
	 */
	static final int NO_SCREEN_BOUNDARY = 0;
	static final int LEFT_SCREEN_BOUNDARY = 0x01;
	static final int RIGHT_SCREEN_BOUNDARY = 0x02;
	static final int UPPER_SCREEN_BOUNDARY = 0x10;
	static final int BOTTOM_SCREEN_BOUNDARY = 0x20;
	
	static final float MAX_ZOOM = 5.0f;

	final static int MAX_ROW_TILES = 5;
	final static int MAX_COL_TILES = 5;

	private int mMinPicWidth; 
	private int mMinPicHeight; 
	private int mImageWidthSize; 
	private int mImageHeightSize;
	private int mPrevImageWidthSize; 
	private int mPrevImageHeightSize; 
	private final int mScreenWidth;
	private final int mScreenHeight;
	private int mTileWidth;
	private int mTileHeight;
	private int mMinTileWidth;
	private int mMinTileHeight;
	private int mRow, mCol;

	private Point mPivot;
	
	private int touchScreenZoomX, touchScreenZoomY;
	
	private float mZoom = 1;
	private float mPrevZoom = 1;
	private float mFixedZoom = 1;
	private float mPrevFixedZoom = 1;
	
	private Rect screenRect;
	private boolean[][] ChosenTiles;
	private Rect[][] tilesInRect;
	
	/**
	 * Lays the tiles out from the origin and then shifts them all by the pivot. Both steps create
	 * fresh rectangles, undoing the clipping left by setChosenTiles.
	 */
	private void BuildTilesRect() {
		
		
		for(int i = 0; i < MAX_ROW_TILES; i++)
			for(int j = 0 ; j < MAX_COL_TILES; j++)
				tilesInRect[i][j] = new Rect(j*mTileWidth, i*mTileHeight, j*mTileWidth+mTileWidth, i*mTileHeight+mTileHeight);
		
        // Set Rectangle in the proper position
		for(int i = 0; i < MAX_ROW_TILES; i++)
			for(int j = 0 ; j < MAX_COL_TILES; j++)
				tilesInRect[i][j].offset(mPivot.x, mPivot.y);
	}

	public ImageTiles(int minWidth, int minHeight, int screenWidth, int screenHeight) {
		
		mMinPicWidth = minWidth;
		mMinPicHeight = minHeight;
		mImageWidthSize = mMinPicWidth;
		mImageHeightSize = mMinPicHeight;
		mPrevImageWidthSize = mImageWidthSize;
		mPrevImageHeightSize = mImageHeightSize;
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
		// Integer division: a 1003x750 picture gives 200x150 tiles, so the last 3 columns of
		// pixels fall outside every tile.
		mTileWidth = mImageWidthSize / MAX_ROW_TILES;
		mTileHeight = mImageHeightSize / MAX_COL_TILES;
		mMinTileWidth = mTileWidth; 
		mMinTileHeight = mTileHeight;
		mPivot = new Point();
		mPivot.x = 0;
		mPivot.y = 0;
		touchScreenZoomX = 0; 
		touchScreenZoomY = 0;
		ChosenTiles = new boolean[MAX_ROW_TILES][MAX_COL_TILES];
		screenRect = new Rect(0,0,mScreenWidth,mScreenHeight);
		tilesInRect = new Rect[MAX_ROW_TILES][MAX_COL_TILES];
		BuildTilesRect();
	}

	/**
	 * Rect.intersect trims a rectangle to its overlap with the screen when they meet. After this,
	 * visible tiles hold only their on-screen part.
	 */
	public void setChosenTiles() {
		for(int i = 0; i < MAX_ROW_TILES; i++)
			for(int j = 0 ; j < MAX_COL_TILES; j++) {
				if(tilesInRect[i][j].intersect(screenRect))
					ChosenTiles[i][j] = true;							
				else
					ChosenTiles[i][j] = false;
			}
	}

	/**
	 * Moves the picture opposite to the drag, only on an axis where it is larger than the screen,
	 * then clamps it so no gap appears at an edge. Example: screen 1080, picture 2000, pivot -500,
	 * moveDeltaX 500 gives -1000. Since -500-1080-500 = -2080 <= -2000, the pivot is clamped to
	 * -920 and RIGHT is flagged.
	 */
	public int setZoomInMovingPictureAround(int moveDeltaX, int moveDeltaY) {
		
		int retval = 0;
		
		if(mImageWidthSize > mScreenWidth) {
			// A move that would put the left edge at or past the screen's left edge pins it at 0.
			if(mPivot.x - moveDeltaX >= 0) {
				mPivot.x = 0;
				retval |= LEFT_SCREEN_BOUNDARY;
			}
			else
				if(mPivot.x - mScreenWidth - moveDeltaX <= -mImageWidthSize) {
					// The right edge of the picture is pinned to the screen's right edge.
					mPivot.x = -mImageWidthSize +mScreenWidth;
					retval |= RIGHT_SCREEN_BOUNDARY;
				}
				else 
					mPivot.x -= moveDeltaX;
		}
		
		if(mImageHeightSize > mScreenHeight) {
			if(mPivot.y - moveDeltaY >= 0) {
				mPivot.y = 0;
				retval |= UPPER_SCREEN_BOUNDARY;
			}
			else
				if(mPivot.y - mScreenHeight - moveDeltaY <= -mImageHeightSize) {
					mPivot.y = -(mImageHeightSize) +mScreenHeight;
					retval |= BOTTOM_SCREEN_BOUNDARY;
				}
				else
					mPivot.y -= moveDeltaY;
		}
		
		BuildTilesRect();
		setChosenTiles();
		
		return retval;
	}

	/**
	 * The picture size is the minimum size times zoom, truncated. On each axis larger than the
	 * screen, the pivot shifts by 1% of the new size: left or up when the picture grew, right or
	 * down otherwise. An axis that fits is reset to 0. Example: width 1500 to 2000 moves pivot.x
	 * by -20.
	 */
	public void  setZoom(float zoom, int midpoint_x, int midpoint_y) {
		float temp;
		mPrevZoom = mZoom;
		mZoom = zoom;
		mPrevImageWidthSize = mImageWidthSize;
		mPrevImageHeightSize = mImageHeightSize;
		mImageWidthSize = (int) (mMinPicWidth * mZoom);
		mImageHeightSize = (int) (mMinPicHeight * mZoom);
		mTileWidth = mImageWidthSize / MAX_ROW_TILES;
		mTileHeight = mImageHeightSize / MAX_COL_TILES;

		if(mImageWidthSize > mScreenWidth) {
			temp = ((float) mImageWidthSize / mPrevImageWidthSize) * mPrevImageWidthSize / 100.0f;
			if((float) mImageWidthSize / mPrevImageWidthSize > 1)
				temp *= -1;
			mPivot.x = (int) (mPivot.x + temp);
			if(touchScreenZoomX != midpoint_x)
				touchScreenZoomX = midpoint_x;
		}
		else 
			mPivot.x = 0;
		if(mImageHeightSize > mScreenHeight) {
			temp = ((float) mImageHeightSize / mPrevImageHeightSize) * mPrevImageHeightSize / 100.0f;
			if((float) mImageHeightSize / mPrevImageHeightSize > 1)
				temp *= -1;
			mPivot.y = (int) (mPivot.y + temp);
			if(touchScreenZoomY != midpoint_y)
				touchScreenZoomY = midpoint_y;
		}
		else 
			mPivot.y = 0;
		
		BuildTilesRect();
		setChosenTiles();
		// A pan of zero re-clamps the shifted pivot inside the picture bounds and rebuilds the
		// tiles again.
		setZoomInMovingPictureAround(0,0);
	}

	/**
	 * Returns the live array, so changes made by the caller change this object's state.
	 */
	public boolean[][] getChosenTiles() {
		return ChosenTiles;
	}

	public boolean getChosenTile(int i ,int j) {
		return ChosenTiles[i][j];
	}

	public float getZoom() {
		return mZoom;
	}

	public int getTileWidth() {
		return mTileWidth;
	}

	public int getTileHeight() {
		return mTileHeight;
	}

	public int getPictureWidth() {
		return mImageWidthSize;
	}

	public int getPictureHeight() {
		return mImageHeightSize;
	}

	/**
	 * The rectangle returned is the stored one, already clipped to the screen, not a copy.
	 */
	public Rect getRectTile(int i, int j) {
		if(ChosenTiles[i][j])
			return tilesInRect[i][j];
		else
			return null;
	}

}
