package com.Norlabex.PuzzleCamera;

/**
 * Marks the screens that read the game's preferences (board layout, vibration, sounds).
 */
public interface PuzzleCameraGamePref {
}
