/*
 * Holds app-wide constants: the log tag, a game identifier string, the version name and code, and
 * a production flag.
 */
package com.Norlabex.PuzzleCamera;

public class GameConst {
    static final String TAG_NAME            = "PuzCam";
    static final String CAMERA_PUZZLE_ID_GAME   = "1023";
    static final String VersionName             = "1.6";
    static final String VersionCode             = "15";

    public static final boolean bProduction = true;

}
