/*
 * Static facade over one background-music player and one sound-effect player, shared for the whole
 * process. initSoundManager must run first, because every other method dereferences the two
 * players directly and throws NullPointerException before that. Combined calls such as pauseAll,
 * resumeAll and stopAll act on effects first, then music.
 */
package com.renvelio.engine;

import android.app.Activity;
import android.util.Log;

public class RCatSoundEngine {
	/**
	 * Both players are created together by initSoundManager and never reset to null.
	 */
	private static RCatMusicManager backgroundMusicPlayer = null;
	private static RCatSoundManager soundPlayer = null;

	private static final String TAG = "RCatSoundEngine";

	/**
	 * Ends music, then effects. The fields stay non-null afterwards, so a later initSoundManager
	 * call returns early without creating new players.
	 */
	public static void end() {
		backgroundMusicPlayer.end();
		soundPlayer.end();
	}

	public static float getBackgroundMusicVolume() {
		return backgroundMusicPlayer.getBackgroundVolume();
	}

	public static float getEffectsVolume() {
		return soundPlayer.getEffectsVolume();
	}

	public static void initSoundManager(Activity context) {
		// Skips only when both players exist. If just one is set, both are replaced with new
		// instances bound to this activity.
		if (backgroundMusicPlayer != null && soundPlayer != null) {
			Log.d(TAG, "RCatSoundEngine already initialized");
			return;
		}
		
		backgroundMusicPlayer = new RCatMusicManager(context);
		soundPlayer = new RCatSoundManager(context);
	}

	public static boolean isBackgroundMusicPlaying() {
		return backgroundMusicPlayer.isBackgroundMusicPlaying();
	}

	public static boolean isMutedBackgroundMusic() {
		return backgroundMusicPlayer.isMutedBackgroundMusic();
	}

	public static boolean isMutedEffects() {
		return soundPlayer.isMutedEffects();
	}

	/**
	 * Same result as isBackgroundMusicPlaying; both call the same player method.
	 */
	public static boolean isPlayingBackgroundMusic() {
		return backgroundMusicPlayer.isBackgroundMusicPlaying();
	}

	public static void muteEffects(boolean mute) {
		soundPlayer.muteEffects(mute);
	}

	public static void mutesBackgroundMusic(boolean mute) {
		backgroundMusicPlayer.mutesBackgroundMusic(mute);
	}

	public static void pauseAll() {
		soundPlayer.pauseAllEffects();
		backgroundMusicPlayer.pauseBackgroundMusic();
	}

	public static void pauseAllEffects() {
		soundPlayer.pauseAllEffects();
	}

	public static void pauseBackgroundMusic() {
		backgroundMusicPlayer.pauseBackgroundMusic();
	}

	public static void pauseEffect(int soundId) {
		soundPlayer.pauseEffect(soundId);
	}

	/**
	 * Stores the volume on the player before starting playback, then returns whatever the player's
	 * playBackgroundMusic reports.
	 */
	public static boolean playBackgroundMusic(String url, boolean loop, float volume) {
		backgroundMusicPlayer.setBackgroundVolume(volume);

		return backgroundMusicPlayer.playBackgroundMusic(url, loop);
	}

	/**
	 * The returned int identifies the effect for pauseEffect, resumeEffect, stopEffect and
	 * setEffectVolume.
	 */
	public static int playEffect(String url, boolean loop, float volume) {
		return soundPlayer.playEffect(url, loop, volume);
	}

	public static boolean preloadBackgroundMusic(String url) {
		return backgroundMusicPlayer.preloadBackgroundMusic(url);
	}

	/**
	 * Preloading is keyed by url, which is also the key unloadEffect uses.
	 */
	public static int preloadEffect(String url) {
		return soundPlayer.preloadEffect(url);
	}

	public static void resumeAll() {
		soundPlayer.resumeAllEffects();
		backgroundMusicPlayer.resumeBackgroundMusic();
	}

	public static void resumeAllEffects() {
		soundPlayer.resumeAllEffects();
	}

	public static void resumeBackgroundMusic() {
		backgroundMusicPlayer.resumeBackgroundMusic();
	}

	public static void resumeEffect(int soundId) {
		soundPlayer.resumeEffect(soundId);
	}

	public static void rewindBackgroundMusic() {
		backgroundMusicPlayer.rewindBackgroundMusic();
	}

	public static void setBackgroundMusicVolume(float volume) {
		backgroundMusicPlayer.setBackgroundVolume(volume);
	}

	public static void setEffectVolume(int soundId, float volume) {
		soundPlayer.setEffectVolume(soundId, volume);
	}

	public static void setEffectsVolume(float volume) {
		soundPlayer.setEffectsVolume(volume);
	}

	public static void stopAll() {
		soundPlayer.stopAllEffects();
		backgroundMusicPlayer.stopBackgroundMusic();
	}

	public static void stopAllEffects() {
		soundPlayer.stopAllEffects();
	}

	public static void stopBackgroundMusic() {
		backgroundMusicPlayer.stopBackgroundMusic();
	}

	public static void stopEffect(int soundId) {
		soundPlayer.stopEffect(soundId);
	}

	public static void unloadAllEffects() {
		soundPlayer.unloadAllEffects();
	}

	public static void unloadEffect(String url) {
		soundPlayer.unloadEffect(url);
	}
}
