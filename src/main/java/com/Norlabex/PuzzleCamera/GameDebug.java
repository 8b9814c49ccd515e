/*
 * Declares one compile-time flag, bDebugGame, set to false.
 */
package com.Norlabex.PuzzleCamera;

public interface GameDebug {
    public static final boolean bDebugGame    = false;
}
