/*
 * Holds fixed strings passed to GameNetwork.sendMessage: message texts for picture choice,
 * permission requests and game start, abort and end, plus the three codes for the MSG_TYPE field.
 */
package com.Norlabex.PuzzleCamera;

public class GameNetworkConst {
	
		static final String CAMERA_PUZZLE_CHOOSE_CAMERA_IMAGE_MSG = "Camera Puzzle Option chosen - Camera Picture";
		static final String CAMERA_PUZZLE_CHOOSE_RANDOMLY_IMAGE_MSG = "Camera Puzzle Option chosen - Randomly Picture";
		static final String CAMERA_PUZZLE_CHOOSE_SPECIFIC_IMAGE_MSG = "Camera Puzzle Option chosen - Choose Picture";
		
		static final String ASK_REQUEST_PERMISSION = "ASK REQUEST PERMISSION"; 
		static final String REQUEST_PERMISSION_ACCEPTED = "REQUEST PERMISSION ACCEPTED"; 
		static final String REQUEST_PERMISSION_DENIED = "REQUEST PERMISSION DENIED";
		
		/**
		 * These codes match the list beside MSG_TYPE in sendMessage: 1 information, 2 warning, 3
		 * error.
		 */
		static final String INFO_MSG_TYPE = "1"; 
		static final String WARNING_MSG_TYPE = "2";
		static final String ERROR_MSG_TYPE = "3";

		static final String START_GAME_INFO_MSG = "START GAME";
		static final String START_PICKUP_RANDOM_PICTURE_INFO_MSG = "PICK UP PICTURE";
		static final String ABORT_GAME_INFO_MSG = "GAME ABORT";
		static final String END_GAME_INFO_MSG = "GAME ENDED";
}
