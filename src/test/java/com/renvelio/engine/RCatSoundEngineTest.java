/*
 * Tests the sound layer against shadowed Android players: RCatMusicManager drives one MediaPlayer
 * for background music, RCatSoundManager drives SoundPool for effects, and RCatSoundEngine calls
 * both. setUp makes every media source 60 s long, records each MediaPlayer as it is created and
 * clears the SoundPool call log, so tests can assert on player states and on the exact list of
 * effect calls. WAV files are written to a fresh temporary directory or packed into an extra asset
 * APK read through getMainBundlePath().
 */
package com.renvelio.engine;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STOPPED;

import android.media.MediaPlayer;
import android.os.Looper;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Background music (RCatMusicManager), effects (RCatSoundManager) and RCatSoundEngine over both. */
@RunWith(RobolectricTestRunner.class)
public class RCatSoundEngineTest {
	private RCatGameActivity activity;
	/**
	 * Filled by the create listener in creation order, so index 0 is the first player a test made.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	private File dir;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(RCatGameActivity.class).setup().get();
		// MediaInfo takes the duration and preparation delay: 60 s long, prepared at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The call log is static and shared between tests, so it has to be cleared here.
		SoundPoolStreamsShadow.calls.clear();
		dir = Files.createTempDirectory("sound").toFile();
	}

	/** A one-sample 8-bit mono WAV. */
	private static byte[] wavBytes() {
		// 44 header bytes plus one sample make 45; the RIFF size 37 is 45 minus 8. Format is PCM,
		// one channel, 8000 Hz, 8000 bytes a second, block align 1, 8 bits, and 128 is the 8-bit
		// silence midpoint.
		ByteBuffer b = ByteBuffer.allocate(45).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(37).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(1).put((byte) 128);
		return b.array();
	}

	private String wav(String name) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), wavBytes());
		return file.getPath();
	}

	@Test
	public void backgroundMusicFromAFile() throws Exception {
		RCatMusicManager music = new RCatMusicManager(activity);
		assertTrue(music.playBackgroundMusic(wav("theme.wav"), true));
		MediaPlayer player = players.get(0);
		assertTrue(music.isBackgroundMusicPlaying());
		assertTrue(player.isLooping());

		// A volume of 2 is clamped to 1.
		music.setBackgroundVolume(2f);
		assertEquals(1f, shadowOf(player).getLeftVolume(), 0);
		// Muting sets the player to 0 and unmuting restores the previous 1.
		music.mutesBackgroundMusic(true);
		assertTrue(music.isMutedBackgroundMusic());
		assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
		music.mutesBackgroundMusic(false);
		assertEquals(1f, shadowOf(player).getLeftVolume(), 0);

		music.pauseBackgroundMusic();
		assertEquals(PAUSED, shadowOf(player).getState());
		music.resumeBackgroundMusic();
		assertEquals(STARTED, shadowOf(player).getState());
		shadowOf(player).setCurrentPosition(5000);
		music.rewindBackgroundMusic();
		// The idle lets the seek complete before the position is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, player.getCurrentPosition());
		assertTrue(music.isBackgroundMusicPlaying());
		music.stopBackgroundMusic();
		assertEquals(STOPPED, shadowOf(player).getState());
		// Every step above reused the single player created by the first play.
		assertEquals(1, players.size());
	}

	@Test
	public void backgroundMusicFromTheAssetsAfterAnotherTrack() throws Exception {
		// The app's assets gain music.wav, stored uncompressed as aapt stores sounds.
		File apk = new File(dir, "music.apk");
		byte[] data = wavBytes();
		ZipEntry entry = new ZipEntry("assets/music.wav");
		// A STORED entry needs its size and CRC set before putNextEntry, or the zip stream refuses
		// it.
		entry.setMethod(ZipEntry.STORED);
		entry.setSize(data.length);
		CRC32 crc = new CRC32();
		crc.update(data);
		entry.setCrc(crc.getValue());
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
			out.putNextEntry(entry);
			out.write(data);
		}
		activity.getAssets().addAssetPath(apk.getPath());

		RCatMusicManager music = new RCatMusicManager(activity);
		assertTrue(music.playBackgroundMusic(wav("menu.wav"), false));
		// The path under getMainBundlePath()/assets is read from the asset APK; starting a new
		// track releases the old player, hence END for the first.
		assertTrue(music.playBackgroundMusic(RCatGameActivity.getMainBundlePath() + "/assets/music.wav", false));
		assertEquals(END, shadowOf(players.get(0)).getState());
		assertEquals(STARTED, shadowOf(players.get(1)).getState());
		assertFalse(players.get(1).isLooping());
		// Effects come from the assets the same way.
		assertTrue(new RCatSoundManager(activity).playEffect(RCatGameActivity.getMainBundlePath() + "/assets/music.wav", false, 1f) != 0);
	}

	@Test
	public void missingMusicGivesNoPlayer() {
		RCatMusicManager music = new RCatMusicManager(activity);
		// A missing file gives false and creates no player.
		assertFalse(music.playBackgroundMusic(new File(dir, "none.wav").getPath(), true));
		assertFalse(music.preloadBackgroundMusic(RCatGameActivity.getMainBundlePath() + "/assets/none.wav"));
		assertFalse(music.isBackgroundMusicPlaying());
	}

	@Test
	public void effectsPlayPauseResumeStopAndUnload() throws Exception {
		RCatSoundManager sound = new RCatSoundManager(activity);
		String shot = wav("shot.wav"), bell = wav("bell.wav");
		int shotId = sound.preloadEffect(shot);
		// Preloading the same path again returns the same sound id, and the log shows only one
		// load.
		assertEquals(shotId, sound.preloadEffect(shot));
		// A missing file gives stream 0 and records nothing.
		assertEquals(0, sound.playEffect(new File(dir, "none.wav").getPath(), false, 1f));
		int looping = sound.playEffect(shot, true, 1f);
		int once = sound.playEffect(bell, false, 0.5f);
		// The left volume is the given gain times the effects volume: 1 gives 0.5 and 0.5 gives
		// 0.25. Loop -1 repeats and 0 plays once.
		assertEquals(asList("load shot.wav", "play " + shotId + " 0.5 -1", "load bell.wav", "play " + (shotId + 1) + " 0.25 0"),
				SoundPoolStreamsShadow.calls);

		SoundPoolStreamsShadow.calls.clear();
		sound.pauseEffect(looping);
		sound.resumeEffect(looping);
		sound.pauseAllEffects();
		sound.resumeAllEffects();
		sound.setEffectVolume(once, 1f);
		sound.setEffectsVolume(1f);
		sound.muteEffects(true);
		assertTrue(sound.isMutedEffects());
		sound.stopEffect(looping);
		sound.muteEffects(false);
		sound.stopAllEffects();
		sound.setEffectsVolume(0.2f);
		assertEquals(0.2f, sound.getEffectsVolume(), 0);
		// setEffectVolume gives 1 × 0.5; setEffectsVolume(1) updates every live stream; muting
		// sets both to 0; after the stop, unmuting restores only the bell; setEffectsVolume(0.2)
		// with no streams left records nothing.
		assertEquals(asList("pause " + looping, "resume " + looping, "autoPause", "autoResume", "volume " + once + " 0.5",
				"volume " + looping + " 1.0", "volume " + once + " 1.0", "volume " + looping + " 0.0", "volume " + once + " 0.0",
				"stop " + looping, "volume " + once + " 1.0", "stop " + once), SoundPoolStreamsShadow.calls);

		SoundPoolStreamsShadow.calls.clear();
		// With the effects volume at 0.2, a gain of 1 plays at 0.2.
		int again = sound.playEffect(shot, false, 1f);
		sound.unloadEffect(shot);
		// Unloading stops the sound's stream before unloading it; the second unload adds no call.
		sound.unloadEffect(shot);
		sound.preloadEffect(shot);
		sound.unloadAllEffects();
		assertEquals(asList("play " + shotId + " 0.2 0", "stop " + again, "unload " + shotId, "load shot.wav"),
				SoundPoolStreamsShadow.calls.subList(0, 4));
		// unloadAllEffects unloads the bell and the reloaded shot in no fixed order, so only their
		// count is checked.
		assertEquals(2, SoundPoolStreamsShadow.calls.subList(4, 6).stream().filter(c -> c.startsWith("unload ")).count());
	}

	@Test
	public void soundEngineReachesBothPlayers() throws Exception {
		RCatSoundEngine.initSoundManager(activity);
		// Music starts at 0.8, as read back below.
		assertTrue(RCatSoundEngine.playBackgroundMusic(wav("race.wav"), true, 0.8f));
		int stream = RCatSoundEngine.playEffect(wav("horn.wav"), false, 1f);
		assertTrue(RCatSoundEngine.isPlayingBackgroundMusic());
		assertEquals(0.8f, RCatSoundEngine.getBackgroundMusicVolume(), 0.001f);

		// pauseAll pauses the music player and auto-pauses all effect streams.
		RCatSoundEngine.pauseAll();
		assertEquals(PAUSED, shadowOf(players.get(0)).getState());
		RCatSoundEngine.resumeAll();
		RCatSoundEngine.stopAll();
		assertEquals(STOPPED, shadowOf(players.get(0)).getState());
		List<String> calls = SoundPoolStreamsShadow.calls;
		assertEquals("load horn.wav", calls.get(0));
		// The last three calls show resumeAll and stopAll reaching SoundPool after pauseAll.
		assertEquals(asList("autoPause", "autoResume", "stop " + stream), calls.subList(calls.size() - 3, calls.size()));
		RCatSoundEngine.end();
		assertFalse(RCatSoundEngine.isBackgroundMusicPlaying());
	}
}
