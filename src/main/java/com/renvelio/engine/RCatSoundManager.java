/*
 * Wraps one SoundPool for short effects, keyed by file path. preloadEffect loads each path once
 * and caches its sound id; playEffect plays the sound and records the stream id under its path,
 * together with that stream's own volume. The heard volume of every stream is its own volume times
 * the shared effects volume, or 0 while muted, and changing either one reapplies the result to
 * every recorded stream. end releases the pool and rebuilds empty state, so the manager can still
 * be used afterwards.
 */
package com.renvelio.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class RCatSoundManager 
	{
	private static final String TAG = RCatSoundManager.class.getSimpleName();
	/**
	 * At most five effects play at once; starting another makes SoundPool drop a stream.
	 */
	private static final int MAX_SIMULTANEOUS_STREAMS = 5;
	// SoundPool answers 0 for a sound it could not load and for a stream it could not play
	private static final int INVALID_ID = 0;
	//sound effects
	private SoundPool mSoundPool;
	// path -> sound id of the loaded effect
	private HashMap<String, Integer> mPathSoundIdMap;
	// path -> stream ids of the effect played
	private HashMap<String, ArrayList<Integer>> mPathStreamIdsMap;
	// stream id -> own volume of the stream
	private HashMap<Integer, Float> mStreamVolumeMap;
	private float mEffectsVolume;
	private boolean mMuted;
	private Context mContext;

	public RCatSoundManager(Context context)
		{
		mContext = context;

		initData();
		}

	public void end()
		{
		// After the release, initData makes a new pool, so sound ids and stream ids from before
		// are no longer valid; mMuted is not reset.
		mSoundPool.release();

		initData();
		}

	public float getEffectsVolume()
		{
		return mEffectsVolume;
		}

	private void initData()
		{
		mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS, AudioManager.STREAM_MUSIC, 0);
		mPathSoundIdMap = new HashMap<String, Integer>();
		mPathStreamIdsMap = new HashMap<String, ArrayList<Integer>>();
		mStreamVolumeMap = new HashMap<Integer, Float>();
		// A new manager, or one after end, plays at half volume until setEffectsVolume is called.
		mEffectsVolume = 0.5f;
		}

	/// check whether the effects are muted or not
	public boolean isMutedEffects()
		{
		return mMuted;
		}

	public void muteEffects(boolean mute)
		{
		mMuted = mute;

		updateStreamsVolume();
		}

	public void pauseAllEffects()
		{
		mSoundPool.autoPause();
		}

	public void pauseEffect(int streamId)
		{
		mSoundPool.pause(streamId);
		}

	/// play an effect, loading it first if needed
	// @return the stream id, 0 when the effect can not be played
	public int playEffect(String path, boolean bLoop, float volume)
		{
		int soundId = preloadEffect(path);

		if (soundId == INVALID_ID)
			{
			Log.e(TAG, "playEffect: can not load " + path);
			return INVALID_ID;
			}

		volume = clampVolume(volume);
		// For example, volume 0.8 with an effects volume of 0.5 plays at 0.4, and the unscaled 0.8
		// is what gets stored.
		float streamVolume = mMuted ? 0 : volume * mEffectsVolume;
		// A loop value of -1 repeats until the stream is stopped, and 0 plays once; priority 1 and
		// rate 1.0 play at normal speed.
		int streamId = mSoundPool.play(soundId, streamVolume, streamVolume, 1,
				bLoop ? -1 : 0, 1.0f);

		if (streamId != INVALID_ID)
			{
			// The list exists here because preloadEffect created it together with the sound id.
			mPathStreamIdsMap.get(path).add(streamId);
			mStreamVolumeMap.put(streamId, volume);
			}

		return streamId;
		}

	/// preload an effect
	// @return the sound id, 0 when the effect can not be loaded
	public int preloadEffect(String path)
		{
		Integer soundId = mPathSoundIdMap.get(path);

		// Failed loads are not cached, so each later call tries to load the path again.
		if (soundId == null)
			{
			soundId = createSoundIdFromAssets(path);

			if (soundId != INVALID_ID)
				{
				mPathSoundIdMap.put(path, soundId);
				mPathStreamIdsMap.put(path, new ArrayList<Integer>());
				}
			}

		// SoundPool loads in the background, so playing straight after the first load can return
		// stream 0.
		return soundId;
		}

	public void resumeAllEffects()
		{
		mSoundPool.autoResume();
		}

	public void resumeEffect(int streamId)
		{
		mSoundPool.resume(streamId);
		}

	/// set the volume of one playing effect
	// @param volume must be in 0.0~1.0, it is scaled by the effects volume
	public void setEffectVolume(int streamId, float volume)
		{
		// Ids of streams not started here, or already stopped, are ignored.
		if (mStreamVolumeMap.containsKey(streamId))
			{
			mStreamVolumeMap.put(streamId, clampVolume(volume));
			applyStreamVolume(streamId);
			}
		}

	/// set the volume of all effects
	// @param volume must be in 0.0~1.0
	public void setEffectsVolume(float volume)
		{
		mEffectsVolume = clampVolume(volume);

		updateStreamsVolume();
		}

	public void stopAllEffects()
		{
		for (ArrayList<Integer> streamIds : mPathStreamIdsMap.values())
			{
			for (int streamId : streamIds)
				{
				mSoundPool.stop(streamId);
				mStreamVolumeMap.remove(streamId);
				}
			// The paths stay loaded; only their stream lists are emptied.
			streamIds.clear();
			}
		}

	public void stopEffect(int streamId)
		{
		mSoundPool.stop(streamId);
		mStreamVolumeMap.remove(streamId);

		for (ArrayList<Integer> streamIds : mPathStreamIdsMap.values())
			{
			// Integer.valueOf selects remove(Object), so the id is removed as a value and not as a
			// list index.
			streamIds.remove(Integer.valueOf(streamId));
			}
		}

	public void unloadAllEffects()
		{
		stopAllEffects();

		for (int soundId : mPathSoundIdMap.values())
			{
			mSoundPool.unload(soundId);
			}

		mPathSoundIdMap.clear();
		mPathStreamIdsMap.clear();
		}

	public void unloadEffect(String path)
		{
		Integer soundId = mPathSoundIdMap.remove(path);

		if (soundId != null)
			{
			// The stream list was added together with the sound id, so it is present whenever
			// soundId is.
			for (int streamId : mPathStreamIdsMap.remove(path))
				{
				mSoundPool.stop(streamId);
				mStreamVolumeMap.remove(streamId);
				}
			mSoundPool.unload(soundId);
			}
		}

	private float clampVolume(float volume)
		{
		if (volume < 0.0f)
			{
			volume = 0.0f;
			}

		if (volume > 1.0f)
			{
			volume = 1.0f;
			}

		return volume;
		}

	private void updateStreamsVolume()
		{
		for (int streamId : mStreamVolumeMap.keySet())
			{
			applyStreamVolume(streamId);
			}
		}

	private void applyStreamVolume(int streamId)
		{
		// Uses the same formula as playEffect, so muting and volume changes act the same way on
		// streams that are already playing.
		float volume = mMuted ? 0 : mStreamVolumeMap.get(streamId) * mEffectsVolume;
		mSoundPool.setVolume(streamId, volume, volume);
		}

	/** Loads the sound for the given resource, a file or a path inside the assets. */
	private int createSoundIdFromAssets(String fileFullPath)
		{
		// A path that exists on disk is loaded directly from the file.
		if (new File(fileFullPath).exists())
			{
			return mSoundPool.load(fileFullPath, 1);
			}

		if (fileFullPath
				.contains(RCatGameActivity.getMainBundlePath()))
			{
			try
				{
				// For example, with bundle path B, "B/assets/sfx/a.ogg" becomes "sfx/a.ogg", the
				// form AssetManager.openFd expects; openFd throws for an asset stored compressed,
				// which ends in the catch below.
				String relativePath = fileFullPath.replace(
						RCatGameActivity.getMainBundlePath() + "/assets/", "");

				AssetFileDescriptor afd = mContext.getAssets().openFd(
						relativePath);
				return mSoundPool.load(afd, 1);
				}
			catch (final Exception e)
				{
				Log.e(TAG, "error: " + e.getMessage(), e);
				}
			}

		// Reached when the path is neither a file nor under the bundle path, or when opening the
		// asset failed.
		return INVALID_ID;
		}
	}
