package com.Norlabex.PuzzleCamera;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Short game sounds on a SoundPool, each registered under the game's own index.
 */
public class SoundManager {

    private SoundPool mSoundPool;
    private SparseIntArray mSoundPoolMap;
    private Context mContext;

    public void initSounds(Context theContext) {
        mContext = theContext;
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new SparseIntArray();
    }

    public void addSound(int index, int soundId) {
        mSoundPoolMap.put(index, mSoundPool.load(mContext, soundId, 1));
    }

    public void playSound(int index) {
        mSoundPool.play(mSoundPoolMap.get(index), 1.0f, 1.0f, 1, 0, 1.0f);
    }

    public void ReleaseSoundPool() {
        mSoundPool.release();
        mSoundPool = null;
    }
}
