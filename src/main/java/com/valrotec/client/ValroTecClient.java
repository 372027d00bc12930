/*
 * Drives combat-linked music on the client. An attack callback starts a battle when the player
 * hits another player, and a per-tick handler then chooses between always-play, battle and idle
 * modes. All modes share one Mp3Player for music and a second one for kill sounds. They also share
 * flags that record whether battle or idle music was already started, so a new track is launched
 * only when the phase changes or the current track ends. Tracks are chosen in the configured
 * order, and HP-based cue points loaded with each track seek within it as a living target's health
 * falls; getInstance returns null until onInitializeClient has run.
 */
package com.valrotec.client;

import com.valrotec.ValroTecConfig;
import com.valrotec.ValroTecCues;
import com.valrotec.ValroTecMod;
import com.valrotec.client.gui.ValroTecScreen;
import com.valrotec.client.sound.Mp3Player;

import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3675;

@Environment(EnvType.CLIENT)
public class ValroTecClient implements ClientModInitializer {
	/**
	 * Registered once in onInitializeClient; tick drains its presses to open the menu screen.
	 */
	public static final class_304 OPEN_MENU_KEY = new class_304(
			"key.valrotec.open_menu",
			class_3675.class_307.field_1668,
			77,
			class_304.class_11900.field_62556
	);

	/**
	 * Assigned in onInitializeClient; screens reach playback through getInstance, so they depend
	 * on that having run.
	 */
	private static ValroTecClient INSTANCE;
	/**
	 * Shared by battle, idle and always-play music, so stopping it ends whichever mode's track is
	 * on.
	 */
	private final Mp3Player mp3Player = new Mp3Player();
	/**
	 * Kept separate so a kill sound plays over the music instead of replacing it.
	 */
	private final Mp3Player killPlayer = new Mp3Player();
	private final Random random = new Random();

	/**
	 * Wall-clock time of the last hit on a player; tickBattle ends the battle once the configured
	 * timeout has passed since then.
	 */
	private long lastAttackMs;
	private boolean inBattle;
	private boolean warnedNoMusic;
	/**
	 * Battle and idle keep separate cycle positions, so switching modes does not skip tracks in
	 * the other list.
	 */
	private int cycleIndex;
	private int idleCycleIndex;
	/**
	 * A phase that finds its own flag set and the player still playing leaves the track alone.
	 * When the flag is clear, a track from the other phase is replaced; both flags are cleared on
	 * phase changes and by refreshPlayback.
	 */
	private boolean battleMusicStarted;
	private boolean idleMusicStarted;
	/**
	 * Reset on every new hit, so each new target can trigger one kill sound.
	 */
	private boolean killSoundPlayed;
	private class_1297 battleTarget;
	private ValroTecCues.CueData currentCues;
	/**
	 * -1 means no cue seek has happened on the current track; each track start resets it.
	 */
	private double lastCueAppliedTime = -1;

	public static ValroTecClient getInstance() {
		return INSTANCE;
	}

	@Override
	public void onInitializeClient() {
		INSTANCE = this;
		KeyBindingHelper.registerKeyBinding(OPEN_MENU_KEY);

		// Only records battle state and returns the same result every time, so the attack itself
		// is not altered.
		AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
			if (entity instanceof class_1657 target && target != player) {
				lastAttackMs = System.currentTimeMillis();
				inBattle = true;
				battleTarget = target;
				killSoundPlayed = false;
			}
			return class_1269.field_5811;
		});

		ClientTickEvents.END_CLIENT_TICK.register(this::tick);
	}

	private void tick(class_310 client) {
		// The loop consumes every queued press this tick, opening a screen for each.
		while (OPEN_MENU_KEY.method_1436()) {
			client.method_1507(new ValroTecScreen());
		}

		// Without a loaded player or world, battle state and music are dropped so nothing carries
		// into the next world.
		if (client.field_1724 == null || client.field_1687 == null) {
			if (mp3Player.isPlaying()) {
				mp3Player.stop();
			}
			inBattle = false;
			battleTarget = null;
			battleMusicStarted = false;
			idleMusicStarted = false;
			return;
		}

		if (ValroTecConfig.isAlwaysPlay()) {
			tickAlwaysPlay(client);
			return;
		}

		if (inBattle) {
			tickBattle(client);
		} else {
			tickIdle();
		}
	}

	/**
	 * Music runs regardless of attacks. The target check still fires the kill sound, and cues are
	 * applied against the target captured before it was cleared.
	 */
	private void tickAlwaysPlay(class_310 client) {
		class_1297 target = battleTarget;
		if (target != null && (target.method_31481() || (target instanceof class_1309 living && !living.method_5805()))) {
			playKillSound(client);
			battleTarget = null;
			inBattle = false;
		}

		applyCues(target);

		if (!mp3Player.isPlaying()) {
			List<Path> tracks = ValroTecMod.findMp3Tracks();
			if (tracks.isEmpty()) {
				warnNoMusic(client);
				battleMusicStarted = true;
			} else {
				playTrack(selectBattleTrack(tracks));
				battleMusicStarted = true;
				idleMusicStarted = false;
			}
		}
	}

	/**
	 * The order matters: own death, then the target's death (kill sound), then cues, then the
	 * timeout, and only then starting music. For example, with a 10 s timeout the battle ends once
	 * more than 10000 ms have passed since the last hit.
	 */
	private void tickBattle(class_310 client) {
		class_1297 me = client.field_1724;
		if (me == null || !me.method_5805()) {
			stopBattle();
			return;
		}

		class_1297 target = battleTarget;
		if (target != null && (target.method_31481() || (target instanceof class_1309 living && !living.method_5805()))) {
			playKillSound(client);
			stopBattle();
			return;
		}

		applyCues(target);

		if (System.currentTimeMillis() - lastAttackMs > ValroTecConfig.getTimeoutSeconds() * 1000L) {
			stopBattle();
			return;
		}

		// A playing idle track does not stop this, because idle sets battleMusicStarted false; the
		// battle track then replaces it.
		if (battleMusicStarted && mp3Player.isPlaying()) return;

		List<Path> tracks = ValroTecMod.findMp3Tracks();
		if (tracks.isEmpty()) {
			warnNoMusic(client);
			battleMusicStarted = true;
			return;
		}

		playTrack(selectBattleTrack(tracks));
		battleMusicStarted = true;
		idleMusicStarted = false;
	}

	/**
	 * A disabled mode or an empty idle folder stops the shared player; otherwise a track is
	 * started only if idle has not started one or it has finished.
	 */
	private void tickIdle() {
		if (!ValroTecConfig.isIdleEnabled()) {
			if (mp3Player.isPlaying()) mp3Player.stop();
			battleMusicStarted = false;
			idleMusicStarted = false;
			return;
		}

		List<Path> tracks = ValroTecMod.findIdleMp3Tracks();
		if (tracks.isEmpty()) {
			if (mp3Player.isPlaying()) mp3Player.stop();
			idleMusicStarted = false;
			battleMusicStarted = false;
			return;
		}

		if (idleMusicStarted && mp3Player.isPlaying()) return;

		playIdleTrack(selectIdleTrack(tracks));
		idleMusicStarted = true;
		battleMusicStarted = false;
	}

	private void stopBattle() {
		inBattle = false;
		battleTarget = null;
		battleMusicStarted = false;
		idleMusicStarted = false;
		mp3Player.stop();
	}

	/**
	 * A "selected" name that matches no file falls through to a random pick. Cycle with 3 tracks
	 * returns 0, 1, 2, 0… The modulo on read handles a list that shrank: index 2 with 2 tracks
	 * yields track 0.
	 */
	private Path selectBattleTrack(List<Path> tracks) {
		String order = ValroTecConfig.getTrackOrder();
		if ("selected".equals(order)) {
			String selected = ValroTecConfig.getSelectedTrack();
			for (Path track : tracks) {
				if (track.getFileName().toString().equals(selected)) return track;
			}
		} else if ("cycle".equals(order)) {
			Path track = tracks.get(cycleIndex % tracks.size());
			cycleIndex = (cycleIndex + 1) % tracks.size();
			return track;
		}

		return tracks.get(random.nextInt(tracks.size()));
	}

	private Path selectIdleTrack(List<Path> tracks) {
		String order = ValroTecConfig.getIdleTrackOrder();
		if ("selected".equals(order)) {
			String selected = ValroTecConfig.getIdleSelectedTrack();
			for (Path track : tracks) {
				if (track.getFileName().toString().equals(selected)) return track;
			}
		} else if ("cycle".equals(order)) {
			Path track = tracks.get(idleCycleIndex % tracks.size());
			idleCycleIndex = (idleCycleIndex + 1) % tracks.size();
			return track;
		}

		return tracks.get(random.nextInt(tracks.size()));
	}

	/**
	 * With health 6 of max 20, hpPercent is 30, and the max is floored at 1 to avoid dividing by
	 * zero. Given cues at 50%/40 s and 25%/80 s, only the 50% cue qualifies, so it becomes active.
	 * With no loop end, the next lower-HP cue later in the track (80 s) closes a 40–80 s loop.
	 */
	private void applyCues(class_1297 target) {
		if (currentCues == null || currentCues.cues.isEmpty()) return;
		if (!(target instanceof class_1309 living)) return;

		double hpPercent = (living.method_6032() / Math.max(1f, living.method_6063())) * 100.0;
		double pos = mp3Player.getPositionSeconds();

		// Among cues whose HP threshold has been reached, take the one latest in the track
		ValroTecCues.Cue active = null;
		for (ValroTecCues.Cue cue : currentCues.cues) {
			if (hpPercent <= cue.hpPercent) {
				if (active == null || cue.timeSeconds > active.timeSeconds) {
					active = cue;
				}
			}
		}

		if (active == null) return;

		double start = active.timeSeconds;
		double end = active.hasLoopEnd() ? active.loopEndSeconds : -1;

		// Auto-loop: find next lower HP cue to define loop region
		if (end <= start) {
			double next = -1;
			for (ValroTecCues.Cue cue : currentCues.cues) {
				if (cue.hpPercent < active.hpPercent && cue.timeSeconds > start) {
					if (next < 0 || cue.timeSeconds < next) next = cue.timeSeconds;
				}
			}
			if (next > start) end = next;
		}

		// Seek to cue point
		if (start - pos > 0.3 && start != lastCueAppliedTime) {
			mp3Player.seekTo(start);
			lastCueAppliedTime = start;
		} else if (end > start && pos >= end) {
			mp3Player.seekTo(start);
		}
	}

	/**
	 * Uses the battle volume and the cue file's own start offset.
	 */
	public void playTrack(Path track) {
		playTrackAtVolume(track, ValroTecConfig.getVolume());
	}

	/**
	 * Starts at the caller's offset rather than the cue file's offsetSeconds, but still loads its
	 * cues for HP seeking.
	 */
	public void playTrack(Path track, double offsetSeconds) {
		ValroTecCues.CueData cues = ValroTecCues.load(track);
		mp3Player.setVolume(ValroTecConfig.getVolume());
		mp3Player.setFadeInMs(ValroTecConfig.getFadeInMs());
		mp3Player.setCueFadeMs(ValroTecConfig.getCueFadeMs());
		mp3Player.play(track, offsetSeconds);
		currentCues = cues;
		lastCueAppliedTime = -1;
	}

	public void playIdleTrack(Path track) {
		playTrackAtVolume(track, ValroTecConfig.getIdleVolume());
	}

	/**
	 * Cues are loaded before play, and lastCueAppliedTime is reset so the new track's cues can
	 * seek again.
	 */
	private void playTrackAtVolume(Path track, float volume) {
		ValroTecCues.CueData cues = ValroTecCues.load(track);
		mp3Player.setVolume(volume);
		mp3Player.setFadeInMs(ValroTecConfig.getFadeInMs());
		mp3Player.setCueFadeMs(ValroTecConfig.getCueFadeMs());
		mp3Player.play(track, cues.offsetSeconds);
		currentCues = cues;
		lastCueAppliedTime = -1;
	}

	public void stopTrack() {
		mp3Player.stop();
	}

	/**
	 * Clearing both flags makes the next tick start a fresh track for the current mode, even while
	 * one is still playing.
	 */
	public void refreshPlayback() {
		battleMusicStarted = false;
		idleMusicStarted = false;
	}

	public boolean isPlayingTrack() {
		return mp3Player.isPlaying() && mp3Player.getCurrentFile() != null;
	}

	public String getCurrentTrackName() {
		Path file = mp3Player.getCurrentFile();
		return file == null ? "-" : file.getFileName().toString();
	}

	public double getPositionSeconds() {
		return mp3Player.getPositionSeconds();
	}

	/**
	 * Plays at most once per target. A random file from the kill-sound folder plays at battle
	 * volume; with none found, a built-in sound plays on the player.
	 */
	private void playKillSound(class_310 client) {
		if (killSoundPlayed || !ValroTecConfig.isKillSoundEnabled()) return;
		killSoundPlayed = true;

		List<Path> killSounds = ValroTecMod.findKillSounds();
		if (!killSounds.isEmpty()) {
			killPlayer.setVolume(ValroTecConfig.getVolume());
			killPlayer.play(killSounds.get(random.nextInt(killSounds.size())));
			return;
		}

		class_1297 me = client.field_1724;
		if (me != null) {
			me.method_5783(class_3417.field_14709, 1f, 1f);
		}
	}

	/**
	 * warnedNoMusic is set only here and never cleared, so the log and chat message appear once
	 * per client run.
	 */
	private void warnNoMusic(class_310 client) {
		if (warnedNoMusic) return;
		warnedNoMusic = true;
		ValroTecMod.LOGGER.warn("No .mp3 files found in {}", ValroTecMod.getMusicDir().toAbsolutePath());
		if (client.field_1724 != null) {
			client.field_1724.method_7353(class_2561.method_43470(
				"Music PVP: no .mp3 files found in " + ValroTecMod.getMusicDir().toAbsolutePath()), false);
		}
	}
}
