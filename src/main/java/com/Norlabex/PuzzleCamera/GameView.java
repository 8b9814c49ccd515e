/*
 * Runs a picture-swap puzzle: a bitmap is cut into cols×rows tiles, the tiles are shuffled, and
 * the player drags one tile onto another to swap their images until the picture is whole again.
 * Each slot in mBmpTile keeps a fixed pixel location and a home index, and holds the index of the
 * image it currently shows; bmpTilePicture holds the cut images by that index. The constructor
 * allocates the slots, and onSizeChanged centers the picture, cuts and scrambles the tiles, and
 * starts the clock. After that, onTouchEvent swaps image indexes and checks for a solved board,
 * which starts the game-over box and star animation. onDraw paints from this shared state, redrawn
 * by the repeating timer and by handler messages.
 */
package com.Norlabex.PuzzleCamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameView extends View {
    private static final String TAG = GameConst.TAG_NAME;
    private static final boolean DEBUG_LOG = false;
    private static final boolean DEBUG_TRACE = false;
    private static final boolean DEBUG_DRAW = false;
    private String mGameOrientation = "NULL"; // "Port" or "Land", set in onSizeChanged
    private final int GAME_INIT_STATE=0;
    private final int NO_ANIMATION_START_STATE = 0;
    private final int ANIMATION_STAR_IN_PROGRESS_STATE = 1;
    private final int ANIMATION_STAR_END_CMD_STATE = 2;
    private Bitmap mBmpCurrentMoveTile; // capture the picture for drawing in animation by touch move
    private GameOver mGameOver;

//  This flag is for put the number on each Tile as Hint Position for game
static final boolean PutNumberAsHint_MyDebugging = false;
private Point mImageTileLoc[][];
private Point mImageTileSize[][];
private String mPictureFileName;
    /**
     * The context must be a Game, or the cast below throws. Tile locations and images are not
     * built here, because centering them needs the view size that onSizeChanged supplies.
     */
    @SuppressLint("HandlerLeak")
    public GameView(Context context, Bitmap btmp_picture,int cols, int rows, float density)  {
        super(context);
        setFocusable(true);
         this.context = context;
         mBmpPicture = btmp_picture;
         bPuzzleViewReady = false;
         mScaleDensity = density;
         mGame = (Game)context;
         setBoardLayout(cols, rows);
         bInMoving = false;
         gameState = GAME_INIT_STATE;
	 // The network helper is created before the null check so that the missing-picture error can
	 // be reported through it.
	 gameNetwork = new GameNetwork(context); // new instance of gameNetwork
        // Without a picture the view reports the error, marks it and returns before the tile
        // arrays are allocated.
        if (null == mBmpPicture) {
        		bGameError = true;
        		gameNetwork.sendMessage(context, GameNetworkConst.ERROR_MSG_TYPE, "GameView(Context context,...mBmpPicture = null ", "GameView");
        		mGame.handleAlertDialogGame("ERROR", "Fail(Bitmap null) to get a picture of gallery(Game),\n\nPlease press OK to retry");
        		return;
        }
         // The sizes come from setBoardLayout just above. With the default 3×3 layout that gives 9
         // slots and 9 image entries.
         int NumberOfTiles = mMaxRow * mMaxCol;
         mBmpTile = new  PictureItem[NumberOfTiles]; // create array of puzzle pieces
         bmpTilePicture  = new  Bitmap[NumberOfTiles];
         presetPictureTiles();

         // Set animation color for the background game end
         setGameColors();
   } // end of contructor

    /**
     * Fills all MAX_COLORS (12) entries, which setGameOver picks from by a random permutation.
     */
    private void setGameColors() {
        ColorsBuff[0] = ContextCompat.getColor(context,R.color.LightPink1);
        ColorsBuff[1] = ContextCompat.getColor(context,R.color.GreenYellow);
        ColorsBuff[2] = ContextCompat.getColor(context,R.color.LawnGreen);
        ColorsBuff[3] = ContextCompat.getColor(context,R.color.OliveDrab1);
        ColorsBuff[4] = ContextCompat.getColor(context,R.color.SeaGreen1);
        ColorsBuff[5] = ContextCompat.getColor(context,R.color.DeepPink);
        ColorsBuff[6] = ContextCompat.getColor(context,R.color.HotPink2);
        ColorsBuff[7] = ContextCompat.getColor(context,R.color.IndianRed1);
        ColorsBuff[8] = ContextCompat.getColor(context,R.color.LightPink1);
        ColorsBuff[9] = ContextCompat.getColor(context,R.color.OrangeRed);
        ColorsBuff[10] = ContextCompat.getColor(context,R.color.PaleVioletRed1);
        ColorsBuff[11] = ContextCompat.getColor(context,R.color.VioletRed2);
    }

    /**
     * The order matters. Locations come first because they are the cut rectangles. The index reset
     * then makes each slot's index equal its slot number, so the cut images are stored by slot.
     * Only then are the indexes shuffled.
     */
    private void StartCameraPuzzleGame() {
        // scramling index to get random picture on each tile
        gameState = Game.GAME_MERGE_TILES_PICTURES_STATE; // init puzzle
        setPuzzleTilesLoc();
        presetPictureTilesInitItems();
        setCreatePuzzleTilesPicture();
        ScramblingTilesPuzzle(); // scramling the puzzle tiles
        gameState = Game.GAME_STARTED_STATE; // game in progress
    }
    /**
     * Reuses the locations and images already cut, and only resets and reshuffles the indexes. The
     * board size and picture stay the same.
     */
    public void RestartGame() {
        // scramling index to get random picture on each tile
        presetPictureTilesInitItems();
        ScramblingTilesPuzzle();
        gameState = Game.GAME_STARTED_STATE;
        bInMoving = false;
        mMoveCounter = 0;
        // Zero makes Game_Time take the current time as the new start on its next call.
        gameStartTime =0;
        strGameTotalTime ="";
        mStarList.clear(); // delete the animation

        invalidate();
    }

    /**
     * The box is 70% of the picture, centered over it. Example: a 900×900 picture at (90,510)
     * gives a 630×630 box at (225,645).
     */
    private void setGameOver() {
        int mScaleW = (int)(mBmpPicture.getWidth()*0.7F);
        int mScaleH = (int)(mBmpPicture.getHeight()*0.7F);
        int x = (mBmpPicture.getWidth()-mScaleW)/2 + mPictureLocX;
        int y = (mBmpPicture.getHeight()-mScaleH)/2 + mPictureLocY;
        // x,y left ,top point for rect
        mGameOver = new GameOver( x,y, mScaleW, mScaleH);

        //construct the stars ArrayList
        setGameColors();
        int[] arrRandX =  BuildDoubleRandomBuff(MAX_STARS, getWidth()); // multiple places of random number
        int[] arrRandY = BuildDoubleRandomBuff(MAX_STARS, getHeight());
        // With bufsize equal to maxvalue the result is a shuffle of 0..11, so no two of the first
        // 12 stars share a color.
        int[] arrRandColor=  BuildDoubleRandomBuff(MAX_COLORS, MAX_COLORS); // multiple places of random number
        int Clz;
        for (int iter = 0; iter < arrRandX.length; iter++) {
            // colors for star
            Clz = ColorsBuff [arrRandColor[iter%MAX_COLORS]];
            mStarList.add(new Star(arrRandX[iter], arrRandY[iter], Clz, mScaleDensity));
        }
        mStarThread = new StarThread( this );
        new Thread(mStarThread).start();

        AnimationState = ANIMATION_STAR_IN_PROGRESS_STATE; // star animation running
        mGame.PlayAnimSound(Game.INDEX_GAME_OVER);
    }
    /**
     * The board is solved when every slot shows the image whose index equals its home index. The
     * first mismatch ends the scan; with zero tiles it returns true.
     */
    boolean InspectGameOver(){
        boolean b = true;
        for (int iter = 0; iter < mMaxTiles; iter++) {
            if (mBmpTile[iter].getPictureItemInitIndex() != mBmpTile[iter].getPictureItemIndex()) {
                b = false;
                break;
            }
        }
        return b;
    }
    // fills a buffer with distinct random values in [0, maxvalue)
    private int[]  BuildDoubleRandomBuff(int bufsize, int maxvalue) {
        int arr[] = new int[bufsize];
        int value=0;
        boolean bfindit = false;
        for (int iter=0;iter<arr.length;iter++)    {
            arr[iter]=0xffff;
            bfindit = false;
        }
        // Slots are filled from the last index down, rejecting any value already stored, so this
        // only ends if maxvalue is at least bufsize.
        int Index = bufsize-1;
        Random generator = new Random();
        while (Index >= 0) {
            value = (int) (generator.nextDouble() * maxvalue);

            if (value < maxvalue) {
                bfindit = false;
                for (int iter = 0; iter < bufsize; iter++) {
                    if (arr[iter] == value) {
                        bfindit=true;
                        break;
                    }
                }
                if (!bfindit){ // value not yet in the buffer, store it; otherwise draw again
                    arr[Index] = value;
                    Index--;
                }
            }
        }
        return arr;
    }
    /**
     * Tile size is read from the image shown in slot 0, so bmpTilePicture must already be filled.
     * It also overwrites mTileWidth and mTileHeight.
     */
    private Point[] setOriginalListTilesLoc() {
        Point[] mTileOriginalLoc = new Point[mMaxTiles];
        int mTileX=0;
        int mTileY =0;
        mTileHeight = bmpTilePicture[mBmpTile[0].getPictureItemIndex()].getHeight();
        mTileWidth = bmpTilePicture[mBmpTile[0].getPictureItemIndex()].getWidth();

        for (int iRows=0;iRows< mMaxRow;iRows++)   {
            for (int ictl = 0; ictl< mMaxCol;ictl++)    {
                mTileX = mTileWidth*ictl;
                mTileY = mTileHeight*iRows;
                mTileOriginalLoc[iRows*mMaxCol+ictl] = new Point(mTileX,mTileY);
            }
        }
        return mTileOriginalLoc;
    }
    /**
     * Builds the same row-major grid as setPuzzleTilesLoc but returns it instead of storing it in
     * the slots. It also sets mTileWidth and mTileHeight.
     */
    private Point[] setoriginalPuzzleTilesLoc() {
        Point[] mTileOriginalLoc = new Point[mMaxTiles];
        int mTileX=0;
        int mTileY =0;
        mTileHeight = mBmpPicture.getHeight()/mMaxRow;
        mTileWidth = mBmpPicture.getWidth()/mMaxCol;

        for (int iRows=0;iRows< mMaxRow;iRows++)   {
            for (int ictl = 0; ictl< mMaxCol;ictl++)    {
                mTileX = mTileWidth*ictl;
                mTileY = mTileHeight*iRows;
                mTileOriginalLoc[iRows*mMaxCol+ictl] = new Point(mTileX,mTileY);
            }
        }
        return mTileOriginalLoc;
    }
    /**
     * Returns a grid point with the same step on both axes, for example column 2, row 1 and step
     * 50 give (100,50).
     */
    private Point getZoomTileLoc(int idx, int scaleDown, int colIdx,int rowIdx) {
        return new Point(colIdx*scaleDown, scaleDown*rowIdx);
    }

    /**
     * Slot i = row*cols + col gets the pixel offset of its cell inside the picture. Example:
     * 300×300 in 3×3 puts slot 5 (row 1, col 2) at (200,100).
     */
    private void setPuzzleTilesLoc() {
        int mTileX=0;
        int mTileY =0;
        int listIndexPuzzle=0;
        // Integer division drops any remainder, so a 301-pixel-wide picture in 3 columns gives
        // 100-pixel tiles and never shows its last pixel column.
        mTileHeight = mBmpPicture.getHeight()/mMaxRow;
        mTileWidth = mBmpPicture.getWidth()/mMaxCol;
        for (int iRows=0;iRows< mMaxRow;iRows++)   {
            for (int ictl = 0; ictl< mMaxCol;ictl++)    {
                mTileX = mTileWidth*ictl;
                mTileY = mTileHeight*iRows;
                listIndexPuzzle = iRows*mMaxCol+ictl;
                mBmpTile[listIndexPuzzle].setPictureItemLocation(new Point(mTileX,mTileY));
            }
        }
    }

    public static Bitmap rotatePhoto(Bitmap image, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }
    /**
     * Returns true only when the new bitmap is null, so true means failure. Tiles already cut keep
     * the old image until they are cut again.
     */
    public boolean rotatePhoto(int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        mBmpPicture = Bitmap.createBitmap(mBmpPicture, 0, 0, mBmpPicture.getWidth(), mBmpPicture.getHeight(), matrix, true);
        return (null == mBmpPicture);
    }
    private Bitmap CreateTileImage(Bitmap orgImage, int x, int y, int w,int h) {
        return Bitmap.createBitmap(orgImage, x,y,w,h);
    }
    /**
     * Bitmap.createBitmap throws when the rectangle falls outside the source. The exception is
     * printed and null is returned in its place.
     */
    private Bitmap CreatePuzzleTilesImage(int x, int y, int w,int h) {
        Bitmap newimage=null;
        try {
            newimage = Bitmap.createBitmap(mBmpPicture, x,y,w,h);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newimage;
    }

    /**
     * Despite their names, colIndex and rowIndex are pixel offsets. Each slot's location rectangle
     * becomes the image stored under that slot's current index.
     */
    public void setCreatePuzzleTilesPicture() {
        int colIndex=0;
        int rowIndex=0;
        Point mTileLoc;
        for (int iter = 0; iter < mMaxTiles; iter++) {
            mTileLoc = mBmpTile[iter].getPictureItemLocation();
            colIndex = mTileLoc.x;
            rowIndex = mTileLoc.y;
            bmpTilePicture[mBmpTile[iter].getPictureItemIndex()] = CreatePuzzleTilesImage(colIndex,rowIndex,mTileWidth,mTileHeight);
        }
    }
    public void ScramblingTilesPuzzle(){
		int pTileMaxIndex = mBmpTile.length-1;
    	int tile1,tile2;
    	boolean bScrambled=false;
    	int inspectCounter = 0;
    	while (!bScrambled) {
            Random rand = new Random();
            // Makes twice as many random swaps of image indexes as there are slots. Only indexes
            // move, never locations.
            for (int iter = 0; iter < mBmpTile.length*2; iter++) {
                // nextInt(pTileMaxIndex + 1) yields 0..length-1, so every slot can be picked. A
                // tile swapped with itself is a no-op.
                tile1 = rand.nextInt(pTileMaxIndex + 1);
                tile2 = rand.nextInt(pTileMaxIndex + 1);
                SwapTileIndexPuzzle(tile1,tile2);
            }
            inspectCounter++;
            // A shuffle that ends solved is redone up to three times. After that, fixed swaps
            // break it, and those use slots up to 8, so the board needs at least 9 tiles here.
            if (InspectGameOver())
            {
                if (inspectCounter <= 3) // still solved, scramble again
                    continue;
                // still solved after more than 3 tries, force a few swaps
                SwapTileIndexPuzzle(2,5);
                SwapTileIndexPuzzle(1,8);
                SwapTileIndexPuzzle(3,0);
            }
            bScrambled = true;
        }
    }
    /**
     * The timer is cancelled before the error check because it runs even when setup failed.
     */
    public void Cleanup() {
        cdGameTimer.cancel();
        // On the error path the constructor returned before allocating mBmpTile, so the loop below
        // must not run.
        if (bGameError)
            return;
    	if (mBmpPicture != null) {
    		mBmpPicture.recycle();
    	}
    	if (mBmBackground != null) {
    		mBmBackground.recycle();
    	}
        for (int iter=0;iter<mBmpTile.length;iter++) {
        	if (mBmpTile[iter] != null && bmpTilePicture[iter] != null) {
                bmpTilePicture[iter].recycle();
    		}
        }
    }
    @Override
    protected void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Every size change, rotation included, sets up and reshuffles the whole board and restarts
     * the clock.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bGameError)
            return;
        // The view counts as portrait when it is taller than wide.
        mGame.setGameorientation((h>w));
        mGameOrientation = (h>w)? "Port":"Land";
        mWidth = w;
        mHeight = h;
        mPaint.setStyle(Paint.Style.FILL);
        // Text size is 5% of the view height, for example 96 px on a 1920-px-tall view.
        mPaint.setTextSize(getHeight()*0.05F);
        mPaint.setColor(Color.WHITE);
        mPaintBoundary.setColor(Color.CYAN);
        // Must follow the mWidth/mHeight assignments: the background is scaled to them, and
        // setPictureGame centers with them.
        SetBackgroundAndButton();
        setPictureGame();
        StartCameraPuzzleGame();

        bPuzzleViewReady = true;
        gameStartTime = System.currentTimeMillis();// start game time to measure the play(mGame) time.
        cdGameTimer.start();
        invalidate();
        // report the game start
        if ( gameNetwork != null){
            gameNetwork.sendMessage(context, GameNetworkConst.INFO_MSG_TYPE, GameNetworkConst.START_GAME_INFO_MSG+mGame.getstartGameInfoExtra(), "GameView");
        }
    } // end of onSizeChange
      
    /**
     * Scales the decoded wood bitmap to the full view size. Any aspect ratio mismatch is
     * stretched.
     */
    private void SetBackgroundAndButton() {
          mBmBackground = BitmapFactory.decodeResource(getResources(), R.drawable.dark_wood);
		// scale it to fit the screen
		mBmBackground = Bitmap.createScaledBitmap(mBmBackground, mWidth, mHeight, true);
        
    } // end of SetBackgroundAndButton

    public boolean IsGameOver() {
        if (this.gameState == Game.GAME_START_GAME_OVER_STATE || this.gameState == Game.GAME_END_GAME_OVER_STATE)
            return true;
        else
            return false;
    }
    /**
     * onDraw paints the board in layers, with the hint mode drawing only the unscrambled picture.
     */
    @Override
    protected void onDraw(Canvas canvas) {
            if (bGameError )
                return;

        // Nothing is drawn before onSizeChanged finishes setup or while the state is
        // GAME_INIT_STATE.
        if (bPuzzleViewReady && this.gameState != GAME_INIT_STATE) {
            mPaint.setColor(Color.DKGRAY);
            mPaint.setARGB(255, 64, 64, 64);
            // x,y left ,top point for rect
            canvas.drawRect(0,0,mWidth,mHeight, mPaint);

            if (this.bShowCurrentPicture && (this.gameState == Game.GAME_STARTED_STATE || this.gameState == Game.GAME_START_GAME_OVER_STATE || this.gameState == Game.GAME_END_GAME_OVER_STATE)) {
                // Show original picture as Hint

                int temp_tiles_maps[] = new int[mBmpTile.length];
                // Home indexes equal slot numbers, so this maps each image index to the slot
                // showing it. Because that covers every slot once, the loop below draws
                // bmpTilePicture[s] at slot s for each s, which is the unscrambled picture.
                for (int iter = 0; iter < mBmpTile.length; iter++) {
                    temp_tiles_maps[mBmpTile[iter].getPictureItemIndex()] = mBmpTile[iter].getPictureItemInitIndex();
                }
                for (int iter = 0; iter < mBmpTile.length; iter++) {
                    int TempXloc = temp_tiles_maps[iter];
                    int x = mBmpTile[TempXloc].getPictureItemLocation().x;
                    int y = mBmpTile[TempXloc].getPictureItemLocation().y;
                    try {
                        canvas.drawBitmap(bmpTilePicture[TempXloc], mPictureLocX + x, mPictureLocY+ y, mPaint);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // In hint mode the counters, drag tile, game-over box and stars are not drawn.
                return; // skip other drawing
            }
            // draw all tiles
            for (int iter = 0; iter < mMaxTiles; iter++) {
                // The slot being dragged is left empty and its image is drawn at the finger offset
                // instead. Because 255 marks no drag, it never matches a slot on boards under 256
                // tiles.
                if (iter != CurrentTileIndex) {
                    int x = mBmpTile[iter].getPictureItemLocation().x;
                    int y = mBmpTile[iter].getPictureItemLocation().y;
                    int PuzzleIndex = mBmpTile[iter].getPictureItemIndex();
                    canvas.drawBitmap(bmpTilePicture[PuzzleIndex], mPictureLocX + x, mPictureLocY+y, mPaint);
                }
            }
            if (mBmpCurrentMoveTile != null) {
                canvas.drawBitmap(mBmpCurrentMoveTile, mPictureLocX+xMovTileLoc,mPictureLocY+yMovTileLoc, mPaint);
            }
                    
            if (this.gameState == Game.GAME_START_GAME_OVER_STATE) {   // Draw the game over dialog
                mGameOver.draw(canvas);
            }

            // draw all stars of the animation
            if (AnimationState == ANIMATION_STAR_IN_PROGRESS_STATE) {
                // Stars are drawn only while the animation runs. An end command stops drawing on
                // this frame and resets the state to idle.
                for (Star star : mStarList) {
                    star.draw(canvas); // Star.draw
                }
            }
            if (AnimationState == ANIMATION_STAR_END_CMD_STATE) { // stop the star animation
                AnimationState = NO_ANIMATION_START_STATE;
            }
            float xpos = 0;
            float ypos = (int) (getHeight() * yTitle_1_offset);
            String strTitle = "Moves: " + mMoveCounter;
            String gameTime = "Time: " + Game_Time();
            // The time text is right-aligned. Multiplying xpos by zero keeps the move count at the
            // left edge, and both share the baseline at about 4.65% of the height.
            xpos = getWidth() - mPaint.measureText(gameTime, 0, gameTime.length());
            mPaint.setColor(Color.WHITE);

            // draw move counter
            canvas.drawText(strTitle, xpos * 0, ypos, mPaint);
            // draw elapsed game time
            canvas.drawText(gameTime, xpos, ypos, mPaint);
        }
    }

    public void setShowCurrentPictureAsHint (boolean bCurrentPictureAsHint) {
        this.bShowCurrentPicture = bCurrentPictureAsHint;
    }
    /**
     * Tiles are recut for the new board size from the current picture. RestartGame at the end
     * resets the indexes, reshuffles, and sets GAME_STARTED_STATE.
     */
    public void setGameRestart(int cols, int rows) {
        setBoardLayout(cols, rows);
        // tile arrays of the new size, cut again from the picture
        mBmpTile = new PictureItem[mMaxTiles];
        bmpTilePicture = new Bitmap[mMaxTiles];
        presetPictureTiles();
        StartCameraPuzzleGame();
        bInMoving = false;
        gameState = GAME_INIT_STATE;
        int iter = 0;
        int[] difInitBuff = BuildDoubleRandomBuff( mMaxTiles, mMaxTiles);
        for (iter=0;iter<mBmpTile.length;iter++) {
        	mBmpTile[iter].setPictureItemIndex(difInitBuff[iter]);
        }
         //////// start restart again ////
        RestartGame();
    }
    // set game layout, cols and rows for the game
    public void setBoardLayout(int cols, int rows) {
        // Only the counts change; setGameRestart makes tile arrays of the new size.
        mMaxCol = cols;
        mMaxRow   = rows;
        mMaxTiles = mMaxRow*mMaxCol;
    }
    /**
     * Afterwards every slot shows its own image, so InspectGameOver would report solved until the
     * board is shuffled.
     */
    public void presetPictureTilesInitItems() {
        for (int iter=0;iter<mBmpTile.length;iter++) {
            mBmpTile[iter].setPictureItemIndex(iter);
            mBmpTile[iter].setPictureItemInitIndex(iter);
        }
    }
    /**
     * Makes one new item per slot. Locations and indexes are set later by setPuzzleTilesLoc and
     * presetPictureTilesInitItems.
     */
    public void presetPictureTiles(){
        for (int iter=0;iter<mBmpTile.length;iter++) {
            mBmpTile[iter] = new PictureItem(iter,iter,iter,null);
        }
    }
     /**
      * A picture larger than the view gives negative offsets. Example: a 1080×1920 view and a
      * 900×900 picture give (90,510).
      */
     public void setPictureGame() { // calculate the center at the screen for the mGame Picture
         gameState = Game.GAME_PRESTART_PREVIEW_PICTURE_STATE;
         mPictureLocX = (mWidth - mBmpPicture.getWidth())/2; // center horizontally
         mPictureLocY = (mHeight - mBmpPicture.getHeight())/2; // center vertically
    } 
     
   // find which tile is at (x,y)
   private int SearchTile (int x, int y){
	   // Returns -1 before any lookup when no slots exist.
	   if (mBmpTile == null)
		   return -1;
	   // Also returns -1 when the counts from setBoardLayout no longer match the allocated slots.
	   if (mMaxTiles != mBmpTile.length)
		   return -1;
	 int sx,sy;
	 int sw,sh;
	 int iter = 0;
	 try {
		 for (iter=0;iter<mMaxTiles;iter++) {
			 sx = mPictureLocX + mBmpTile[iter].getPictureItemLocation().x;
			 sy = mPictureLocY + mBmpTile[iter].getPictureItemLocation().y;
			 sw = sx+ mTileWidth;
			 sh = sy+mTileHeight;
			 // Rectangles are half-open, so a point on a shared edge belongs to the right-hand or
			 // lower tile.
			 if (x >= sx && x  < sw) {
				 if (y >= sy && y  < sh)
					 return iter;
			 }
		 }
	 } catch (Exception e) {
		 e.printStackTrace();
	 }
	 return -1;  // no found
   }
      
    /**
     * Exchanges only the image indexes of two slots. The same slot on both sides changes nothing.
     */
    private void SwapTileIndexPuzzle(int TileA, int TileB ) {
             int tmpIndex = mBmpTile[TileB].getPictureItemIndex() ; // PictureItem Index
             mBmpTile[TileB].setPictureItemIndex(mBmpTile[TileA].getPictureItemIndex());
             mBmpTile[TileA].setPictureItemIndex(tmpIndex);
    }
    /**
     * Exchanges both location and image index, copying the Points so the two items never share one
     * instance.
     */
    private void SwapTilePuzzle(int TileA, int TileB ) {
             Point Ploc = new Point(mBmpTile[TileB].getPictureItemLocation().x, mBmpTile[TileB].getPictureItemLocation().y );
             mBmpTile[TileB].setPictureItemLocation(new Point(mBmpTile[TileA].getPictureItemLocation()));
             mBmpTile[TileA].setPictureItemLocation(new Point(Ploc));

             int tmpIndex = mBmpTile[TileB].getPictureItemIndex() ; // PictureItem Index
             mBmpTile[TileB].setPictureItemIndex(mBmpTile[TileA].getPictureItemIndex());
             mBmpTile[TileA].setPictureItemIndex(tmpIndex);
    }

    /**
     * Synchronized on the view, the same lock that updateStarsValues takes.
     */
    @Override
    public synchronized boolean onTouchEvent (MotionEvent event) {
    	int action = event.getAction();
    	
		int x = (int)event.getX();
        int y = (int)event.getY();        
        int iCurrent=-1;
        if (this.gameState == Game.GAME_STARTED_STATE) { // limit the search and manipulation of the screen
    	    iCurrent = SearchTile(x,y); // find which tile to manipulate
    	    // A miss while a drag is in progress is not passed on, so a finger outside the board
    	    // keeps moving the tile and a release there counts as an illegal move.
    	    if (iCurrent==-1) { // not tile hit release touch event here
                if (!bInMoving)
                    return super.onTouchEvent(event);
            }
        }
		// While the game-over box shows, touches only test its close area. A touch there moves the
		// state on, which stops the box being drawn.
		if (this.gameState == Game.GAME_START_GAME_OVER_STATE) {
			 if ( mGameOver.IsCloseGameOver( x,  y )) {
				 this.gameState = Game.GAME_END_GAME_OVER_STATE;
			 }
			return true; // don't go further, ignore mousestate. for this state
		} 
		// don't get mouse events when animation is on
		if (this.gameState == Game.GAME_END_GAME_OVER_STATE) {
			return true; // don't go further, ignore mousestate. for this state
		}

    	try {
    		switch (action) {
    			case MotionEvent.ACTION_DOWN:{
    				if (this.gameState == Game.GAME_STARTED_STATE) {
    					// The drag starts from the slot's own location. The image is captured so
    					// onDraw can draw it at the moving offset.
    					CurrentTileIndex = iCurrent;
    					xMovingTile = x;   
    					yMovingTile = y;
        				xMovTileLoc = mBmpTile[CurrentTileIndex].getPictureItemLocation().x;
    					yMovTileLoc = mBmpTile[CurrentTileIndex].getPictureItemLocation().y;
    					int indexPuzzle = mBmpTile[CurrentTileIndex].getPictureItemIndex();
    					mBmpCurrentMoveTile = bmpTilePicture[indexPuzzle];
    					bInMoving = true;
    				}

    	            break;
    			} //  ACTION_DOWN
    			case MotionEvent.ACTION_MOVE:{
    					// Moves the tile by the change since the last event. Example: down at
    					// (120,40) then move to (130,45) shifts the tile by (10,5).
    					int dx = x - xMovingTile;   
    					int dy = y - yMovingTile;
    					xMovTileLoc = xMovTileLoc + dx;
    					yMovTileLoc = yMovTileLoc + dy;

    					xMovingTile = x;
    					yMovingTile = y;    					
    					invalidate();
    	            return super.onTouchEvent(event);
    			} // ACTION_MOVE
    			case MotionEvent.ACTION_UP:{
    				if (this.gameState == Game.GAME_STARTED_STATE) {
    					// Dropping back on the starting slot swaps it with itself, so it is
    					// neither counted nor sounded.
    					if (iCurrent >= 0 ) {
    						if (CurrentTileIndex != iCurrent)  {
    							mMoveCounter++;
    							mGame.PlayAnimSound(Game.INDEX_VALID_MOVE);
    						}
    						// Only images are exchanged; slot locations stay fixed, so the board
    						// layout never changes.
    						SwapTileIndexPuzzle(CurrentTileIndex,iCurrent); // Swap the TileIndex

    						vibrate(20);
    						if (InspectGameOver()){
                                // The state here is always GAME_STARTED_STATE, so the end-of-game
                                // message goes out once, just before the switch to game over.
                                if (gameNetwork != null && this.gameState != Game.GAME_START_GAME_OVER_STATE){
                                    gameNetwork.sendMessage(context, GameNetworkConst.INFO_MSG_TYPE, GameNetworkConst.END_GAME_INFO_MSG+"  "+mGameOrientation, "GameView");
                                }
                                this.gameState = Game.GAME_START_GAME_OVER_STATE;
    							setGameOver();
    						}
    					} else {
                            mGame.PlayAnimSound(Game.INDEX_ILLEGAL_MOVE);
                        }
    				}     				
    				// Runs on every release, so no drag is left behind even when the game is not
    				// in progress.
    				mBmpCurrentMoveTile = null;
    				CurrentTileIndex = 255;
					bInMoving = false;    					
					invalidate();
    	            break;
    			} // ACTION_UP
    			default:
    				return super.onTouchEvent(event);
    		} // end of switch
    	} catch (Exception e) {
		}
    	return true;
	}

      ////   animation thread

    static final String KIND_ZOOM = "KIND_ZOOM";
    static final int MSG_END_ANIM_STAR = 120;
    static final int MSG_UPDATE_ANIM_STAR = 100;
    static final int MSG_THREAD_GAME_INIT_COMPLETED = 130;
    /**
     * Fraction of the view height used as the text baseline, about 89 px on a 1920-px-tall view.
     */
    private final float yTitle_1_offset = 0.0465116F;
    StarThread mStarThread = null;
    /**
     * Filled in setGameOver and emptied by RestartGame. getStarPositions hands out this same list.
     */
    private List<Star> mStarList = new ArrayList<Star>();

    private boolean bPuzzleViewReady = false;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintBoundary = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mMaxRow = 3;
    private int mMaxCol =3;
    /**
     * Field initializers run before the constructor body, so these 3×3 defaults are replaced by
     * setBoardLayout at once.
     */
    private int mMaxTiles = mMaxRow*mMaxCol;

    private boolean bShowCurrentPicture = false;
    private float mScaleDensity = 1f;
    final int MAX_STARS = 15;
    final int MAX_COLORS = 12;
    Paint InitBG = new Paint ();
    int   ColorsBuff[] = new int[MAX_COLORS];
    int   IndexBG_Color = 0; // Game index for one of the color in background

    private PictureItem mBmpTile[];
    private Bitmap bmpTilePicture[];
    private int CurrentTileIndex = 255; // invalid Current Tile for moving
    private int mWidth =0;
    private int mHeight = 0;
    private int mPictureLocX = 0;
    private int mPictureLocY = 0;

    private Bitmap mBmBackground;
    private int mTileWidth = 0;
    private int mTileHeight = 0;
    private boolean bInMoving = false;
    private Bitmap mBmpPicture;

    private int gameState = GAME_INIT_STATE; // state of the mGame
         
    private volatile  int AnimationState = NO_ANIMATION_START_STATE; // test for Animation for finish

    private final int INVALID_TOUCH_SCREEN_TILE = -1;
     private int xMovingTile=0;
     private int yMovingTile=0;
     private int xMovTileLoc = 0;
     private int yMovTileLoc = 0;
     private int mMoveCounter = 0;

    private boolean bGameError = false;
    private String strGameTotalTime ="";
    private long gameStartTime = 0;
    private Object syncToken = new Object();
    private GameNetwork gameNetwork;
    private Game mGame;
    String strBtnName[] ={"Restart", "Back"};
    Context context;

    /**
     * Messages are told apart by arg1, not by what.
     */
    private Handler  handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.arg1) {
                case MSG_UPDATE_ANIM_STAR:
                    invalidate();
                    break;
                case MSG_THREAD_GAME_INIT_COMPLETED:
                    bPuzzleViewReady = true;
                    gameStartTime = System.currentTimeMillis();// start game time to measure the play(mGame) time.
                    cdGameTimer.start();
                    invalidate();
                    break;

                // Only requests the stop; the next onDraw skips the stars and sets the state back
                // to idle.
                case MSG_END_ANIM_STAR:
                    AnimationState =  ANIMATION_STAR_END_CMD_STATE;
                    invalidate();
                    break;
            }
        }
    };

    /**
     * Returns this view's own handler rather than the one from the window the view is attached to.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }
    /**
     * Replacing the handler leaves any messages already posted to the old one running there.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    public List<Star> getStarPositions() {
        return mStarList;
    }

    public void updateStarsValues(){
        // Same monitor as the synchronized onTouchEvent. The star list must hold no more than
        // MAX_STARS entries, and the view must be at least MAX_STARS px wide and tall.
        synchronized (this) {
            int iter = 0;
            int[] arrRandX = null;
            int[] arrRandY = null;
            try {
                arrRandX = BuildDoubleRandomBuff(this.MAX_STARS, getWidth()); // multiple places of random number
                arrRandY = BuildDoubleRandomBuff(this.MAX_STARS, getHeight());

                // Each star gets a distinct x and a distinct y. ArrayList.set does not change the
                // list's structure, so calling it inside the for-each does not break the
                // iteration.
                for (Star star : mStarList) {
                    star.MoveStar(arrRandX[iter], arrRandY[iter]);
                    mStarList.set(iter, star);
                    iter++;
                }
            } catch (Exception e) {
                String strError = "iter = "+Integer.toString(iter) +"\n"+
                        "X[].lenght = "+Integer.toString(arrRandX.length) +"\n"+
                        "Y[].lenght = "+Integer.toString(arrRandY.length) +"\n";
                gameNetwork.sendMessage(context, GameNetworkConst.ERROR_MSG_TYPE, "updateStarsValues Error\n"+strError, "GameView");
                e.printStackTrace();
            }
        }
    }


    // add vibrate on response
private void vibrate (int duration){
	// The game's vibration setting is checked first, then whether the device can vibrate. Any
	// exception is ignored.
	if (!mGame.isVibrateActive())
		return;
	try {
        Vibrator vibr = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibr.hasVibrator())
            vibr.vibrate(duration);
    } catch (Exception e) {
    }
    }
    /**
     * Cancels any running vibration, ignoring exceptions the same way as vibrate.
     */
    private void stopVibrate(){
        try {
            Vibrator stopvibr = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
            if (stopvibr.hasVibrator())
                stopvibr.cancel();
        } catch (Exception e) {

        }
   }
    // repeating timer that redraws the view
    public class GameViewTimer extends CountDownTimer {
        public GameViewTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        /**
         * Each 100 ms tick redraws, which keeps the elapsed time text current.
         */
        @Override
        public void onTick(long millisUntilFinished) {
             invalidate();
        }
        @Override
        public void onFinish() {
            start();
        }
    }
    /**
     * Counts down 10 s in 100 ms ticks, and onFinish restarts it, so it runs until Cleanup cancels it.
     */
    private GameViewTimer cdGameTimer = new GameViewTimer(10000, 100);
    /**
     * Formats elapsed play time as h:m:s without zero padding. Example: 3725 s gives "1:2:5".
     */
    private String Game_Time(){
        String strGameTime = "";
        // Outside play it returns the last computed string, so the time freezes at game over.
        if (gameState != Game.GAME_STARTED_STATE ) {
            strGameTime = strGameTotalTime;
            return strGameTime;
        }
        // A zero start, as set by RestartGame, is replaced by now, so the time starts at 0:0:0.
        if ( gameStartTime == 0) {
            gameStartTime = System.currentTimeMillis(); // start with time now ....
        }
        byte secondPos = 0;
        byte minutePos = 0;
        byte hourPos  = 0;
        long iStartTime = (System.currentTimeMillis()- gameStartTime) / 1000;
        hourPos = (byte)(iStartTime/3600);
        iStartTime = (iStartTime - hourPos*3600);
        minutePos = (byte)(iStartTime/60);
        secondPos = (byte)(iStartTime - minutePos*60);
        strGameTime = hourPos +":"+minutePos+":"+secondPos;
        strGameTotalTime = strGameTime;
        return strGameTime;
    }
}
// End of GameView
