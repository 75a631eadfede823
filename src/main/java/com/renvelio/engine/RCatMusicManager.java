/*
 * Plays one background track at a time with a single MediaPlayer. The player is created from a
 * plain file path or, for paths under the main bundle, from the app's assets. mCurrentPath records
 * which track the player holds: playing or preloading the same path reuses it, while a different
 * path releases it and builds a new one. Volume is stored in mLeftVolume and mRightVolume and
 * applied whenever a player is created or started, with mute forcing zero without losing the
 * stored level. end releases the player and resets all state except the mute flag.
 */
package com.renvelio.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;

public class RCatMusicManager 
	{
	private static final String TAG = RCatMusicManager.class.getSimpleName();
	//background bgMusic
	private MediaPlayer mBackgroundMediaPlayer;
	private boolean mIsPaused;
	private String mCurrentPath;
	private float mLeftVolume, mRightVolume;
	private boolean mMuted;
	private Context mContext;

	public RCatMusicManager(Context context)
		{
		mContext = context;

		initData();
		}

	public void end()
		{
		if (mBackgroundMediaPlayer != null)
			{
			mBackgroundMediaPlayer.release();
			}

		initData();
		}

	public float getBackgroundVolume()
		{
		if (mBackgroundMediaPlayer != null)
			{
			// The two channel levels are averaged, e.g. 0.4 and 0.6 give 0.5; with no player, 0 is
			// returned instead of the stored level.
			return (mLeftVolume + mRightVolume) / 2;
			}

		return 0;

		}

	private void initData()
		{
		// Defaults to half volume on both channels; mMuted is not touched here, so mute survives
		// end.
		mLeftVolume = 0.5f;
		mRightVolume = 0.5f;
		mBackgroundMediaPlayer = null;
		mIsPaused = false;
		mCurrentPath = null;
		}

	public boolean isBackgroundMusicPlaying()
		{
		if (mBackgroundMediaPlayer == null)
			{
			return false;
			}
		else
			{
			return mBackgroundMediaPlayer.isPlaying();
			}
		}

	/// check whether the background music is muted or not
	public boolean isMutedBackgroundMusic()
		{
		return mMuted;
		}

	public void mutesBackgroundMusic(boolean mute)
		{
		mMuted = mute;

		if (mBackgroundMediaPlayer != null)
			{
			mBackgroundMediaPlayer.setVolume(mMuted ? 0 : mLeftVolume,
					mMuted ? 0 : mRightVolume);
			}
		}

	/// pause background music
	public void pauseBackgroundMusic()
		{
		if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying())
			{
			mBackgroundMediaPlayer.pause();
			mIsPaused = true;
			}
		}

	/// play background music
	// @param bLoop whether the background music loop or not
	public boolean playBackgroundMusic(String path, boolean bLoop)
		{
		// If creation fails, the path is still recorded, so a later call with the same path does
		// not retry and returns false.
		if (mCurrentPath == null)
			{
			mBackgroundMediaPlayer = createMediaplayerFromAssets(path);
			mCurrentPath = path;
			}
		else if (!mCurrentPath.equals(path))
			{
			if (mBackgroundMediaPlayer != null)
				{
				mBackgroundMediaPlayer.release();
				}
			mBackgroundMediaPlayer = createMediaplayerFromAssets(path);
			mCurrentPath = path;
			}

		if (mBackgroundMediaPlayer == null)
			{
			Log.e(TAG, "playBackgroundMusic: background media player is null");
			}
		else
			{
			// A created player is already prepared, so it is stopped first to allow prepare again;
			// this also restarts a track that was already playing.
			mBackgroundMediaPlayer.stop();
			mBackgroundMediaPlayer.setLooping(bLoop);
			mBackgroundMediaPlayer.setVolume(mMuted ? 0 : mLeftVolume,
					mMuted ? 0 : mRightVolume);
			try
				{
				mBackgroundMediaPlayer.prepare();
				mBackgroundMediaPlayer.seekTo(0);
				mBackgroundMediaPlayer.start();
				mIsPaused = false;
				}
			catch (Exception e)
				{
				Log.e(TAG, "playBackgroundMusic: error state");
				}

			}

		return isMediaPlayerCreated();
		}

	/// preload background music
	public boolean preloadBackgroundMusic(String path)
		{
		if (mCurrentPath == null || !mCurrentPath.equals(path))
			{
			// preload new background music
			if (mBackgroundMediaPlayer != null)
				{
				mBackgroundMediaPlayer.release();
				}
			mBackgroundMediaPlayer = createMediaplayerFromAssets(path);

			mCurrentPath = path;
			}

		return isMediaPlayerCreated();
		}

	/// resume play background music
	public void resumeBackgroundMusic()
		{
		if (mBackgroundMediaPlayer == null)
			{
			if (mCurrentPath != null && !mCurrentPath.isEmpty())
				{
				playBackgroundMusic(mCurrentPath, true);
				mIsPaused = false;
				}
			}

		// Only a player paused by pauseBackgroundMusic resumes; a stopped player stays stopped,
		// because stop clears mIsPaused.
		if (mBackgroundMediaPlayer != null && mIsPaused)
			{
			mBackgroundMediaPlayer.start();
			mIsPaused = false;
			}
		}

	/// rewind play background music
	public void rewindBackgroundMusic()
		{
		if (mBackgroundMediaPlayer != null)
			{
			mBackgroundMediaPlayer.stop();
			try
				{
				mBackgroundMediaPlayer.prepare();
				mBackgroundMediaPlayer.seekTo(0);
				mBackgroundMediaPlayer.start();
				mIsPaused = false;
				}
			catch (Exception e)
				{
				Log.e(TAG, "rewindBackgroundMusic: error state");
				}
			}
		}

	/// set the volume of background music
	// @param volume must be in 0.0~1.0
	public void setBackgroundVolume(float volume)
		{
		// Values are clamped, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0, and both channels get the
		// same level.
		if (volume < 0.0f)
			{
			volume = 0.0f;
			}

		if (volume > 1.0f)
			{
			volume = 1.0f;
			}

		mRightVolume = mLeftVolume = volume;

		if (mBackgroundMediaPlayer != null)
			{
			mBackgroundMediaPlayer.setVolume(mLeftVolume, mRightVolume);
			}
		}

	/// stop background music
	public void stopBackgroundMusic()
		{
		if (mBackgroundMediaPlayer != null)
			{
			mBackgroundMediaPlayer.stop();
			mIsPaused = false;
			}
		}

	/** Creates the media player for the given resource. */
	private MediaPlayer createMediaplayerFromAssets(String fileFullPath)
		{
		// A path that exists on the file system is opened directly. If it does not exist, or
		// opening it fails, a path containing the main bundle path is tried as an asset.
		if (new File(fileFullPath).exists())
			{
			MediaPlayer mediaPlayer = new MediaPlayer();
			try
				{
				mediaPlayer.setDataSource(fileFullPath);

				mediaPlayer.prepare();
				mediaPlayer.setVolume(mLeftVolume, mRightVolume);

				return mediaPlayer;
				}
			catch (final Exception e)
				{
				// The failed player is released before falling through to the next source, so its
				// native resources are not left behind.
				mediaPlayer.release();
				Log.e(TAG, "error: " + e.getMessage(), e);
				}
			}

		if (fileFullPath.contains(RCatPlatform.getExpansionFilePath()))
			{
			}

		if (fileFullPath
				.contains(RCatGameActivity.getMainBundlePath()))
			{
			MediaPlayer mediaPlayer = new MediaPlayer();
			try
				{
				// Asset paths are relative to the assets folder, e.g. bundle/assets/music/a.mp3
				// becomes music/a.mp3.
				String relativePath = fileFullPath.replace(
						RCatGameActivity.getMainBundlePath() + "/assets/", "");

				AssetFileDescriptor afd = mContext.getAssets().openFd(
						relativePath);
				// openFd gives a window into the package file, so the start offset and length must
				// be passed along with the descriptor.
				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				afd.close();
				mediaPlayer.prepare();
				mediaPlayer.setVolume(mLeftVolume, mRightVolume);

				return mediaPlayer;
				}
			catch (final Exception e)
				{
				mediaPlayer.release();
				Log.e(TAG, "error: " + e.getMessage(), e);
				}
			}

		return null;
		}

	private boolean isMediaPlayerCreated()
		{
		if (mBackgroundMediaPlayer == null)
			{
			return false;
			}
		return true;
		}
	}
