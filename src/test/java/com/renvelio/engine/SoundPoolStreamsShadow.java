/*
 * Records every SoundPool call as a short text line, in order, and hands each play a fresh stream
 * id. Both calls and lastStreamId are static, so they are shared by every SoundPool and survive
 * between tests; tests clear calls themselves, while stream ids keep growing. Tests therefore
 * build expected lines from the ids that the calls returned rather than from fixed numbers.
 */
package com.renvelio.engine;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Test shadow of SoundPool (registered in robolectric.properties): Robolectric's own one plays every
 * sound as stream 1, ignores what is done to a stream and cannot load from the assets; this one gives
 * each play its own stream id, loads from the assets too, and records each call, e.g.
 * "play 1 0.5 -1", "pause 2", "volume 2 0.0", "unload 1".
 */
@Implements(SoundPool.class)
public class SoundPoolStreamsShadow extends ShadowSoundPool {
	static final List<String> calls = new ArrayList<>();
	private static int lastStreamId;

	@Implementation
	protected int load(String path, int priority) {
		calls.add("load " + new File(path).getName());
		// Calling super keeps Robolectric's own sound-id numbering for loads.
		return super.load(path, priority);
	}

	@Implementation
	protected int load(AssetFileDescriptor afd, int priority) {
		calls.add("load asset");
		// Asset loads go to super as the path "asset", so they get a sound id as well.
		return super.load("asset", priority);
	}

	/**
	 * Intercepts _play only from SDK 34 on.
	 */
	@Implementation(minSdk = 34)
	protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerIId) {
		// super still records the play for Robolectric's own queries.
		super._play(soundId, left, right, priority, loop, rate, playerIId);
		calls.add("play " + soundId + " " + left + " " + loop);
		// Pre-increment makes the first stream 1, never the 0 that callers treat as failure.
		return ++lastStreamId;
	}

	@Implementation
	protected void pause(int streamId) { calls.add("pause " + streamId); }

	@Implementation
	protected void resume(int streamId) { calls.add("resume " + streamId); }

	@Implementation
	protected void autoPause() { calls.add("autoPause"); }

	@Implementation
	protected void autoResume() { calls.add("autoResume"); }

	@Implementation
	protected void stop(int streamId) { calls.add("stop " + streamId); }

	@Implementation
	protected void setVolume(int streamId, float left, float right) { calls.add("volume " + streamId + " " + left); }

	@Implementation
	protected boolean unload(int soundId) {
		calls.add("unload " + soundId);
		// Always reports success, whatever the sound id.
		return true;
	}
}
