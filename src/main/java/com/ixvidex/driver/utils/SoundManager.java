package com.ixvidex.driver.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays the app's raw sounds, one at a time: a new sound stops the one playing. initialize gives
 * it a context; until then getInstance still works, but nothing can be played.
 */
public class SoundManager {

    private static final String TAG = SoundManager.class.getSimpleName();

    private static SoundManager sInstance;

    private Context mContext;
    private MediaPlayer mPlayer;

    private SoundManager() {
    }

    public static synchronized void initialize(Context context) {
        getInstance().mContext = context.getApplicationContext();
    }

    public static synchronized SoundManager getInstance() {
        if (sInstance == null) {
            sInstance = new SoundManager();
        }
        return sInstance;
    }

    /**
     * Plays a raw resource. loop is a loop count: -1 repeats until the next sound, 0 plays once.
     */
    public synchronized void playSound(int rawRes, int loop) {
        if (mContext == null) {
            Log.w(TAG, "playSound before initialize");
            return;
        }
        stop();
        mPlayer = MediaPlayer.create(mContext, rawRes);
        if (mPlayer == null) {
            Log.w(TAG, "Cannot play sound " + rawRes);
            return;
        }
        mPlayer.setLooping(loop != 0);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                synchronized (SoundManager.this) {
                    if (mPlayer == mp) mPlayer = null;
                }
                mp.release();
            }
        });
        mPlayer.start();
    }

    private void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }
}
