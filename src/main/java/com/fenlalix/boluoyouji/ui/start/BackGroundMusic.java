package com.fenlalix.boluoyouji.ui.start;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.fenlalix.boluoyouji.common.CommonData;
import com.fenlalix.boluoyouji.utils.Tools;

import java.util.Random;

/**
 * Process-wide singleton holding one MediaPlayer; the first caller's Context is kept for the life
 * of the process.
 */
public class BackGroundMusic {

    /**
	 * Log tag
	 */
	private static final String TAG = "Bg_Music";


    /**
     * 默认的播放文件
     */
    public static final String DefalutMusicPath=Tools.getAppDir()+"/music/mtq.mp3";

    /**
     * This variable is used to keep information of background media player
     */
    private MediaPlayer mBackgroundMediaPlayer;


	/**
	 * Left volume of background music
	 */
	private float mLeftVolume;

	/**
	 * Right volume of background music
	 */
	private float mRightVolume;

	private boolean mIsPaused;

	private Context mContext;

	public static BackGroundMusic getInstance(Context context) {
        // Not synchronised; intended for use from the main thread only.
        if (backgroundMusic == null) {
        	backgroundMusic = new BackGroundMusic(context);
        }
        return backgroundMusic;
    }

	private static BackGroundMusic backgroundMusic = null;

	private BackGroundMusic(Context context) {
        this.mContext = context;
        initData();
    }

    private void initData() {
    	this.mLeftVolume = 0.5f;
    	this.mRightVolume = 0.5f;
    	this.mBackgroundMediaPlayer = null;
    	this.mIsPaused = false;
        mCurrentPath = null;
    }

    /**
     * current path of background music file
     */
    private String mCurrentPath;


    /**
     * play background music with given path
     * @param path background music path
     * @param isLoop is to loop play background music
     */
    public void playBackgroundMusic(String path, boolean isLoop, MediaPlayer.OnPreparedListener onPreparedListener) {
    	// A null path means nothing is loaded, either on first use or after end().
    	if (mCurrentPath == null) {
    		// Create new media player
			mBackgroundMediaPlayer = createMediaplayerFromAssets(path);
			// Listener for when the player is prepared.
			mBackgroundMediaPlayer.setOnPreparedListener(onPreparedListener);
			// record music path
			mCurrentPath = path;
		}  else {
			// Stop music only when music are not same
			if (mCurrentPath.equals(path) == false) {
				// A different path replaces the player, and the new player gets the prepared listener.
				if (mBackgroundMediaPlayer != null) {
					mBackgroundMediaPlayer.release();
				}
				// Create new media player
				mBackgroundMediaPlayer = createMediaplayerFromAssets(path);
				mBackgroundMediaPlayer.setOnPreparedListener(onPreparedListener);

				// record music path
				mCurrentPath = path;
			}
		}

    	// A null player reaches here only if the MediaPlayer constructor itself threw.
    	if (mBackgroundMediaPlayer == null) {
			Log.e(TAG, "playBackgroundMusic: background media player is null");
		} else {
			// set whether background music play loop
			mBackgroundMediaPlayer.setLooping(isLoop);

			// play background music
			try {
				// Preparation is asynchronous; playback begins only when the listener calls
				// startBackgroundMusic. Calling this again in a prepared or started state throws
				// IllegalStateException, which is caught and logged.
				mBackgroundMediaPlayer.prepareAsync();
			} catch (Exception e) {
				Log.e(TAG, "playBackgroundMusic: error state");
			}

		}
	}

	public void startBackgroundMusic() {
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.start();
			mIsPaused = false;
		}
	}


	/**
	 * stop background music
	 */
	public void stopBackgroundMusic() {
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.stop();
			mIsPaused = false;
		}
	}

	/**
	 * pause background music
	 */
	public void pauseBackgroundMusic() {
		if (mBackgroundMediaPlayer != null &&
				mBackgroundMediaPlayer.isPlaying()) {
			mBackgroundMediaPlayer.pause();
			mIsPaused = true;
		}

	}

	/**
	 * resume background music from pause state.
	 */
	public void resumeBackgroundMusic() {
		if (mBackgroundMediaPlayer != null &&
				mIsPaused) {
			mBackgroundMediaPlayer.start();
			mIsPaused = false;
		}

	}

	/**
	 * rewind background music
	 */
	public void rewindBackgroundMusic() {

		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.stop();
			try {
				// stop() leaves the player needing preparation before it can start again; it is
				// prepared asynchronously and started from the prepared callback.
				mBackgroundMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.seekTo(0);
						mp.start();
						mIsPaused = false;
					}
				});
				mBackgroundMediaPlayer.prepareAsync();
			} catch (Exception e) {
				Log.e(TAG, "rewindBackgroundMusic: error state");
			}
		}
	}

	/**
	 * check is background music playing.
	 *
	 * @return true if background music is playing, false if not playing.
	 */
	public boolean isBackgroundMusicPlaying() {
		boolean ret;
		if (mBackgroundMediaPlayer == null) {
			ret = false;
		} else {
			ret = mBackgroundMediaPlayer.isPlaying();
		}

		return ret;
	}

    /**
     * end background music: release the player and reset the state
     */
    public void end() {
        if (mBackgroundMediaPlayer != null) {
            // After release() the player cannot be reused; initData nulls the reference and path,
            // so the next play builds a fresh one. Safe to call repeatedly, as onPause and onStop
            // both do.
            mBackgroundMediaPlayer.release();
        }
        initData();
    }

	/**
     * return value of background volume, the range is between 0.0 to 1.0
     * @return value of background volume
     */
    public float getBackgroundVolume() {
		float ret = 0f;

		if (mBackgroundMediaPlayer != null) {
			ret = (mLeftVolume + mRightVolume) / 2;
		}

		return ret;
    }

	/**
     * set value of background volume
     * @param volume new value of background volume
     */
    public void setBackgroundVolume(float volume) {
        this.mRightVolume = volume;
        this.mLeftVolume = volume;

        if (mBackgroundMediaPlayer != null) {
        	mBackgroundMediaPlayer.setVolume(mLeftVolume, mRightVolume);
        }
    }

    /**
     * create a media player for the given path; falls back to a random default music url
     * @param path music path
     * @return new media player
     */
	private MediaPlayer createMediaplayerFromAssets(String path) {
		MediaPlayer mediaPlayer = null;

        try {

			mediaPlayer = new MediaPlayer();
			// An empty path or one without "mp3" anywhere picks one of the first three CommonData
			// music URLs; 0..99 mod 3 slightly favours index 0 (34 of 100 values versus 33).
			if (path.equals("") || !path.contains("mp3")) {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				int num = new Random().nextInt(100);
				mediaPlayer.setDataSource(CommonData.getMusicUrl()[num%3]);
			} else {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDataSource(path);
			}

        } catch (Exception e) {
            // On a setDataSource failure the unconfigured player is still returned, so the later
            // prepareAsync fails and is only logged.
            Log.e(TAG, "error: " + e.getMessage(), e);
        }

		return mediaPlayer;
	}



}
