/*
 * Runs one puzzle session: it previews a picture file named in the launching intent, captures what
 * the preview shows once the user taps start, and hands that bitmap to a GameView split into the
 * grid size chosen in preferences. The preview viewer reports when its bitmap is ready, which
 * rebuilds the action bar so the start action appears. Starting then swaps the preview for the
 * game view and the play menu. Public methods expose sound playback, the vibration flag, the grid
 * label, orientation control and dialogs, and load failures are reported through GameNetwork
 * before the activity closes.
 */
package com.Norlabex.PuzzleCamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class Game extends AppCompatActivity implements PuzzleCameraGamePref{

    private static final String TAG = GameConst.TAG_NAME;

    static final int GAME_INIT_STATE	                    = 0;
    static final int GAME_PRESTART_PREVIEW_PICTURE_STATE	= 1;
    static final int GAME_MERGE_TILES_PICTURES_STATE	    = 2;
    static final int GAME_STARTED_STATE						= 3;
    static final int GAME_START_GAME_OVER_STATE				= 4;
    static final int GAME_END_GAME_OVER_STATE			    = 5;

    SubsamplingScaleImageView imageView;
    private GameView mGameView;

    private Bitmap mBmpPicture;
    /**
     * False while the original picture is shown as a hint; PlayAnimSound stays silent while it is
     * false.
     */
    private boolean bShowPicture = true;
    private boolean bSoundOn     = true;
    private boolean bTapStartGame= false;
    private boolean bMoveTileSoundOn = true;
    private boolean bGameOverSoundOn = true;
    private boolean bIllegalMoveTileSoundOn = true;
    /**
     * Set once by the preview's ready callback; it decides which icon set onCreateOptionsMenu
     * shows.
     */
    private boolean bBitmapIsReady = false;

    /**
     * Held from onCreateOptionsMenu; the setIcon methods dereference it, so they need the menu to
     * have been created first.
     */
    private Menu mMenu;

    private String ChoosePictureOption;
    private String startGameInfoExtra;
    private int UseCameraAppl  = 0;
    private boolean bVibrate = false;
    Activity context;

    // menu groups
    static final int GROUP_PUZZLE_LAYOUT	    = 1;
    static final int GROUP_SOUND_ON_OPTION	    = 2;
    static final int GROUP_SOUND_OFF_OPTION	    = 3;
    static final int GROUP_SHOW_PICTURE_OPTION	= 4;
    static final int GROUP_CLOSE_PICTURE_OPTION	= 5;

    /**
     * Sound slots: only valid-move and game-over get a sample in CreateGameView, and illegal moves
     * play nothing.
     */
    static final int INDEX_ILLEGAL_MOVE         = 1;
    static final int INDEX_VALID_MOVE           = 2;
    static final int INDEX_GAME_OVER            = 3;

    /**
     * Grid size from setGamePref; it is 3x3 until preferences are read.
     */
    private int  mMaxRow                        = 3;
    private int  mMaxCol                        = 3;

    private SoundManager mSoundManager          ;

    private GameNetwork gameNetwork 	        ;

    private AlertDialog.Builder _AlertDialog    ;

    /**
     * Reads sound flags and list preferences; the lists are stored as numeric strings, so a
     * non-numeric value makes Integer.parseInt throw out of this method. ChoosePictureOption must
     * be set before the call because it is built into startGameInfoExtra.
     */
    private void setGamePref(){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        bMoveTileSoundOn        = prefs.getBoolean("SwappingPiecesOfImageSound", true);
        bGameOverSoundOn        = prefs.getBoolean("GameOverSound", true);
        bIllegalMoveTileSoundOn = prefs.getBoolean("IllegalMoveSound", true);
        int iLayout             = Integer.parseInt(prefs.getString("board_layout_list", "0"));
        int iVibrationOption    = Integer.parseInt(prefs.getString("vibration_list", "0"));

        // Vibration option 0 means on; any other index turns it off.
        if(       iVibrationOption == 0  ) // on
            bVibrate = true;
        else   //off
            bVibrate = false;

        // The layout index picks rows then columns. Index 3 gives 4 rows by 6 columns and, with
        // picture option X, the label "  (X 4X6)"; unknown indices fall back to 3x3.
        switch (iLayout) {
            case 0: // 3 X 3
                mMaxRow                 = 3;
                mMaxCol				    = 3;
                startGameInfoExtra = "  (" + ChoosePictureOption + " 3X3)";
                break;


            case 1: // 4X4
                mMaxRow                 = 4;
                mMaxCol                 = 4;
                startGameInfoExtra = "  (" + ChoosePictureOption + " 4X4)";
                break;


            case 2: // 5 x 5
                mMaxRow                 = 5;
                mMaxCol                 = 5;
                startGameInfoExtra = "  (" + ChoosePictureOption + " 5X5)";
                break;


            case 3: // 4 x 6
                mMaxRow                 = 4;
                mMaxCol                 = 6;
                startGameInfoExtra = "  ("+ ChoosePictureOption + " 4X6)";
                break;

            case 4: // 5x6
                mMaxRow                 = 5;
                mMaxCol                 = 6;
                startGameInfoExtra = "  ("+ ChoosePictureOption + " 5X6)";
                break;

            case 5: // 5x7
                mMaxRow                 = 5;
                mMaxCol                 = 7;
                startGameInfoExtra = "  ("+ ChoosePictureOption + " 5X7)";
                break;

            default:
                mMaxRow                 = 3;
                mMaxCol                 = 3;
                startGameInfoExtra = "  ("+ ChoosePictureOption + " 3X3)";
                break;
        }
    }

    public boolean isVibrateActive(){
        return bVibrate;
    }

    public String getstartGameInfoExtra(){
        return startGameInfoExtra;
    }

    /**
     * Menu while the preview is still loading: only the progress indicator is shown.
     */
    public void setIconPriorGameStarted(){
        mMenu.setGroupVisible(R.id.action_start_puzzle_group, false);
        mMenu.setGroupVisible(R.id.action_progress_bar_group, true);
        mMenu.setGroupVisible(R.id.action_sound_on_group, false);
        mMenu.setGroupVisible(R.id.action_sound_off_group, false);
        mMenu.setGroupVisible(R.id.action_picture_group, false);
        mMenu.setGroupVisible(R.id.action_show_picture_back_group, false);
        mMenu.setGroupVisible(R.id.action_restart_group, false);
    }

    /**
     * Menu once the preview bitmap is ready: only the start action is shown.
     */
    public void setIconSubsamplingReady(){
        mMenu.setGroupVisible(R.id.action_start_puzzle_group, true);
        mMenu.setGroupVisible(R.id.action_progress_bar_group, false);
        mMenu.setGroupVisible(R.id.action_sound_on_group, false);
        mMenu.setGroupVisible(R.id.action_sound_off_group, false);
        mMenu.setGroupVisible(R.id.action_picture_group, false);
        mMenu.setGroupVisible(R.id.action_show_picture_back_group, false);
        mMenu.setGroupVisible(R.id.action_restart_group, false);
    }

    /**
     * Play menu: picture hint, sound-on and restart are shown. The progress group is left as it
     * was, which is already hidden whenever the start action was reachable.
     */
    public void setIconAfterGameStarted(){
        mMenu.setGroupVisible(R.id.action_picture_group, true);
        mMenu.setGroupVisible(R.id.action_show_picture_back_group, false);
        mMenu.setGroupVisible(R.id.action_sound_on_group, true);
        mMenu.setGroupVisible(R.id.action_sound_off_group, false);
        mMenu.setGroupVisible(R.id.action_restart_group, true);
        mMenu.setGroupVisible(R.id.action_start_puzzle_group, false);
    }

    // menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.mMenu = menu;
        getMenuInflater().inflate(R.menu.main, menu);

        // This runs again after invalidateOptionsMenu from the ready callback, which is how the
        // start action replaces the progress indicator.
        if(bBitmapIsReady)
            setIconSubsamplingReady();
        else
            setIconPriorGameStarted();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.action_start_puzzle_more:
                // Captures the visible preview and builds the game view before switching to the
                // play icons.
                bTapStartGame = true;
                takeScreenshot();
                setIconAfterGameStarted();
                break;
            case R.id.action_picture:
                // Toggles the hint: the first tap shows the whole picture in the game view and
                // turns the item into Back; the next tap reverts both.
                if (bShowPicture){
                    bShowPicture = false;
                    item.setIcon(R.mipmap.ic_action_back);
                    item.setTitle("Back");
                    mGameView.setShowCurrentPictureAsHint(true);
                }
                else{
                    bShowPicture = true;
                    item.setIcon(R.mipmap.ic_action_picture);
                    item.setTitle("Picture");
                    mGameView.setShowCurrentPictureAsHint(false);
                }
                break;
            case R.id.action_restart:
                mGameView.RestartGame();
                break;
            case R.id.action_quit:
                finish();
                break;
            // The visible sound item shows the current state; tapping the sound-off item turns
            // sound back on and swaps which group is visible, and tapping sound-on does the
            // reverse.
            case R.id.action_sound_off:
                mMenu.setGroupVisible(R.id.action_sound_on_group, true);
                mMenu.setGroupVisible(R.id.action_sound_off_group, false);
                bSoundOn = true;
                break;
            case R.id.action_sound_on:
                mMenu.setGroupVisible(R.id.action_sound_on_group, false);
                mMenu.setGroupVisible(R.id.action_sound_off_group, true);
                bSoundOn = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Copies the picture area of the preview into mBmpPicture, releases the preview viewer and
     * builds the game view. Any Throwable, including running out of memory, is reported and opens
     * the ERROR dialog, whose OK closes the activity.
     */
    private void takeScreenshot() {
        try {
            float xMin = imageView.getImageMinX();
            float xMax = imageView.getImageMaxX();
            float yMin = imageView.getImageMinY();
            float yMax = imageView.getImageMaxY();
            boolean bmp = imageView.getIsBMP();
            float offsetX = imageView.getOffsetX();
            float offsetY = imageView.getOffsetY();
            int w = imageView.getWidth();
            int h = imageView.getHeight();
            int new_w, new_h;
            // Letterboxed bitmap case: the picture is centred, so its size is the view minus the
            // offset on both sides. A 1080x1920 view with offsetX 0 and offsetY 360 gives
            // 1080x1200 starting at y 360.
            if(bmp){
                new_w = (int) (w - offsetX * 2.0f);
                new_h = (int) (h - 2.0f * offsetY);
                yMin = offsetY;
            }
            else{
                // Otherwise the picture bounds come straight from the viewer's min and max image
                // coordinates.
                offsetX = xMin;
                new_w = (int) (xMax - xMin);
                new_h = (int) (yMax - yMin);
            }

            // crop origin; falls back to the full view when the picture fills it
            int left, top;
            // If the computed area is not smaller than the view, the whole view is used from
            // origin 0, so the crop never reaches past the cached bitmap.
            if(new_w < w){
                left = (int) offsetX;
            }
            else{
                new_w = w;
                left = 0;
            }
            if(new_h < h){
                top = (int) yMin;
            }
            else{
                new_h = h;
                top = 0;
            }

            imageView.setDrawingCacheEnabled(true);
            // createBitmap copies the drawing cache so the picture survives disabling the cache;
            // the crop runs only when one dimension is smaller than the view.
            mBmpPicture = Bitmap.createBitmap(imageView.getDrawingCache());
            if(new_w<w ||  new_h<h)
                mBmpPicture = Bitmap.createBitmap(mBmpPicture, left, top, new_w, new_h);
            imageView.setDrawingCacheEnabled(false);

            // The viewer is recycled before the game view replaces it as content, so imageView is
            // not shown again.
            imageView.recycle();
            CreateGameView();

        } catch (Throwable e) {
            gameNetwork.sendMessage(context, GameNetworkConst.ERROR_MSG_TYPE, "takeScreenshot Throwable","Game");
            handleAlertDialogGame("ERROR", "Fail(I'm sorry) to get a picture of gallery(Game),\n\nPlease press OK to retry");
            e.printStackTrace();
        }

    }

    /**
     * Renders any view into a new ARGB_8888 bitmap of the same size at 4 bytes per pixel, so a
     * 1080x1920 view takes about 8.3 MB.
     */
    public Bitmap screenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Shows the preview layout and loads the file as a URI. The listener checks bBitmapIsReady so
     * the menu is rebuilt only on the first ready report.
     */
    private void CreateSubsamplingPicture(String pictureFileName){
        setContentView(R.layout.image_preview);
        imageView = findViewById(R.id.imageView);
        imageView.setImage(ImageSource.uri(pictureFileName));
        imageView.setListner(new SubsamplingScaleImageView.OnBitmapIsReadyListener() {
            @Override
            public void onBitmapReady() {
                if (!bBitmapIsReady) {
                    bBitmapIsReady = true;
                    invalidateOptionsMenu();
                }
            }

        });
    }

    /**
     * Re-reads the picture option so setGamePref can build the label. It then passes columns
     * before rows to GameView along with screen density, registers the two sounds and replaces the
     * preview with the game view.
     */
    private void CreateGameView(){
        ChoosePictureOption = getIntent().getStringExtra("CHOOSE_PICTURE_OPTION");

        float density = getApplicationContext().getResources().getDisplayMetrics().density;

        setGamePref();
        // Game View
        mGameView = new GameView(this, mBmpPicture, mMaxCol, mMaxRow,density);

        mSoundManager = new SoundManager();
        mSoundManager.initSounds(getBaseContext());
        mSoundManager.addSound(INDEX_VALID_MOVE, R.raw.clock_2);
        mSoundManager.addSound(INDEX_GAME_OVER, R.raw.mario_bros_game_over_3);
        setContentView(mGameView);
    }

    public void setGameorientation(boolean _bVMOrientation){
        // portrait or landscape
        if(_bVMOrientation)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        bTapStartGame = false;

        // Network
        gameNetwork = new GameNetwork(context);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // set application icon in the action bar
        getSupportActionBar().setIcon(R.mipmap.ic_action_puzzle_camera);

        // Both extras come from the launching intent; without a file name, no preview is created
        // and the ERROR dialog closes the activity on OK.
        String pictureFileName = getIntent().getStringExtra("IMAGE_FILE_NAME");
        ChoosePictureOption = getIntent().getStringExtra("CHOOSE_PICTURE_OPTION");
        if(pictureFileName == null){
            //error
            gameNetwork.sendMessage(context, GameNetworkConst.ERROR_MSG_TYPE, "pcitureFileName is NULL","Game");
            handleAlertDialogGame("ERROR", "Fail to get a picture of gallery(Game),\n\nPlease press OK to retry");
            return;
        }
        else {
            CreateSubsamplingPicture(pictureFileName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Deprecated
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // GC
        super.onDestroy();
        // mGameView is still null if the activity closes before a game was started.
        if(mGameView!=null)
            mGameView.Cleanup();

        // These calls only request a collection; the sound pool is released afterwards through
        // killMediaPlayer.
        System.gc();
        Runtime.getRuntime().gc();
        killMediaPlayer();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation only while a game runs and is not over; on the preview or
        // after game over, default handling applies. A repeat count of 0 keeps a held key from
        // opening repeated dialogs.
        if((mGameView != null) && !mGameView.IsGameOver()){
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                // back key was pressed
                handleAlertDialogGame("BACK", "Do you really want to Exit the Game ?");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void killMediaPlayer() {
        // mSoundManager exists only after CreateGameView, so nothing is released when no game was
        // started.
        if(mSoundManager!=null){
            try {
                mSoundManager.ReleaseSoundPool();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized on the activity so concurrent callers take turns. It is silent while the hint
     * picture is shown or sound is off, and each sound also obeys its own preference flag.
     */
    public synchronized void PlayAnimSound(int mGamePlay) {

        if(!bShowPicture)
            return;

        if(!bSoundOn)
            return;

        try {

            switch (mGamePlay) {
                case INDEX_ILLEGAL_MOVE:
                    // no sound for an illegal move
                    break;

                case INDEX_VALID_MOVE:

                    if(bMoveTileSoundOn)
                        mSoundManager.playSound(INDEX_VALID_MOVE);
                    break;

                case INDEX_GAME_OVER:

                    if(bGameOverSoundOn)
                        mSoundManager.playSound(INDEX_GAME_OVER);
                    break;

                default:
                    break;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The title selects the buttons: WARNING gets an OK that only dismisses, ERROR an OK that
     * finishes the activity, and any other title a YES/NO pair. There YES finishes on BACK,
     * restarts on RESTART and otherwise just dismisses. The title is final so the listeners can
     * read it.
     */
    public void handleAlertDialogGame(final String strTitle ,String strMsg){

        _AlertDialog = new AlertDialog.Builder(this);

        _AlertDialog.setTitle(strTitle);
        _AlertDialog.setMessage(strMsg);

        if(strTitle.contentEquals("WARNING"))
            _AlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        else if(strTitle.contentEquals("ERROR"))
            _AlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        else{ //YES NO
            _AlertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(strTitle.contentEquals("BACK")){
                        finish();
                    }
                    else if(strTitle.contentEquals("RESTART")){
                        mGameView.RestartGame();
                    }
                }
            });
            _AlertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        _AlertDialog.show();
    }
}
