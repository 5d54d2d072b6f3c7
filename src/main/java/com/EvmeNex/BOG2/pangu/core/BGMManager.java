/*
 * Plays the looping login music through a single static MediaPlayer that lives beyond any one
 * activity. Callers can resume, pause or release it, or hand it off by releasing it and taking the
 * playback position in milliseconds.
 */
package com.EvmeNex.BOG2.pangu.core;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;

import com.EvmeNex.BOG2.pangu.R;

/**
 * Singleton around one static MediaPlayer shared by every caller. PlayBGM creates it with the
 * login BGM; every other method returns early while the player is null, and release() sets it
 * back to null.
 */
public class BGMManager {
    private static final String TAG = "---BGMManager";
    private static final BGMManager ourInstance = new BGMManager();
    static MediaPlayer mediaPlayer;

    public static BGMManager getInstance() {
        return ourInstance;
    }

    private BGMManager() {
    }

    Activity mActivity;

    public void PlayBGM(Activity activity) {
        Log.e(TAG, "开始播放背景音乐");
        if (activity == null) {
            return;
        }
        mActivity = activity;
        // An existing player is reused, so a second call resumes or continues the same track
        // instead of creating another one.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(activity, R.raw.login_bgm);
        }

        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    public int PlayLoginBGMInUnity() {
        if (null == mediaPlayer) {
            return 0;
        }
        // The position is read before release, because a released player can no longer be queried.
        // A result of 0 also means no player existed.
        int position = mediaPlayer.getCurrentPosition();
        mediaPlayer.release();
        mediaPlayer = null;
        Log.e(TAG, "播放进度:" + position);
        return position;
    }

    public void RestartLoginBGM() {
        if (null == mediaPlayer) {
            return;
        }
        mediaPlayer.setLooping(true);
        // start() is called either way; starting a player that is already playing leaves it
        // playing.
        if (mediaPlayer.isPlaying()) {
            Log.e(TAG, "正在播放");
        } else {
            Log.e(TAG, "恢复播放");
        }
        mediaPlayer.start();
    }

    public void StartLoginBGM() {
        if (null == mediaPlayer) {
            Log.e(TAG, "StartLoginBGM mediaPlayer == null");
            return;
        }
        mediaPlayer.start();
        Log.e(TAG, "恢复播放");
    }

    public void PauseLoginBGM() {
        if (null == mediaPlayer) {
            return;
        }
        mediaPlayer.pause();
        Log.e(TAG, "暂停播放");
    }

    public void StopLoginBGM() {
        if (null == mediaPlayer) {
            return;
        }
        mediaPlayer.release();
        // After this only PlayBGM creates a player again; every other method does nothing until
        // then.
        mediaPlayer = null;
        Log.e(TAG, "结束播放");
    }
}
