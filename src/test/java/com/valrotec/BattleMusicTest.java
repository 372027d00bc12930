/*
 * Exercises the mod's battle-music behaviour end to end by running commands and ticks in the game
 * that GameTest starts. It checks what plays through playing() and what reaches standard output
 * through output(). The three battle tracks are copied once before the class. After every test the
 * player leaves and rejoins the world, and the game ticks until nothing plays, so each test
 * normally starts outside a fight. ValroTecConfig values outlive a test, so several tests restore
 * what they changed before they end.
 */
package com.valrotec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valrotec.client.sound.Mp3Player;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Battle music, kill sound, health cues, ambient music, always play, no music and leaving the world. */
class BattleMusicTest extends GameTest {
    /**
     * Battle music folder inside the temporary game folder; tests add tracks here and delete some
     * of them again.
     */
    static Path music;

    @BeforeAll
    static void tracks() throws Exception {
        music = gameDir.resolve("valrotec/music");
        // Three copies of the same test tone; only their names tell them apart in the track order
        // checks.
        for (String name : List.of("a.mp3", "b.mp3", "c.mp3")) mp3(music, name);
        // A 60 s timeout lasts longer than all the waits in any one test together, so a fight ends
        // only by death, by leaving, or where a test sets a shorter timeout.
        ValroTecConfig.setTimeoutSeconds(60);
    }

    @AfterEach
    void endTheFight() throws Exception {
        // The wait after this is not asserted; it returns after at most 3 s whether or not the
        // music has stopped.
        run("leave", "join");
        ticksUntil(() -> playing() == null, 3);
    }

    @Test
    void hittingAPlayerStartsBattleMusicUntilTheTimeoutOrDeath() throws Exception {
        // The attack callback is invoked directly with a new class_1309 target instead of through
        // the "attack" command, and no music may be playing 0.3 s later.
        AttackEntityCallback.EVENT.invoker().interact(CLIENT.field_1724, CLIENT.field_1687, new class_1268(), new class_1309(), null);
        ticks(0.3);
        assertNull(playing());

        // With a 1 s timeout and no further hits, music must start within 2 s and then stop within
        // 3 s.
        ValroTecConfig.setTimeoutSeconds(1);
        run("attack");
        assertTrue(ticksUntil(() -> playing() != null, 2));
        assertTrue(ticksUntil(() -> playing() == null, 3));

        // The timeout goes back to 60 s, so within its 2 s bound only the "die" command can end
        // this second fight.
        ValroTecConfig.setTimeoutSeconds(60);
        run("attack");
        assertTrue(ticksUntil(() -> playing() != null, 2));
        run("die");
        assertTrue(ticksUntil(() -> playing() == null, 2));
    }

    /** Starts the next battle track, as the menus do. */
    static String next() {
        // One tick runs between the refresh and the read, so the name returned is the track the
        // refresh picked.
        client().refreshPlayback();
        Main.tick();
        return client().getCurrentTrackName();
    }

    @Test
    void trackOrderCyclesSelectsAndFallsBack() throws Exception {
        run("attack");
        ValroTecConfig.setTrackOrder("cycle");
        List<String> names = List.of("a.mp3", "b.mp3", "c.mp3");
        // The first pick is whatever was playing, and cycle must then follow the list order; for
        // example, first = 2 (c.mp3) expects (2+1)%3 = 0, a.mp3, and then (2+2)%3 = 1, b.mp3.
        int first = names.indexOf(next());
        assertEquals(names.get((first + 1) % 3), next());
        assertEquals(names.get((first + 2) % 3), next());

        ValroTecConfig.setTrackOrder("selected");
        ValroTecConfig.setSelectedTrack("b.mp3");
        assertEquals("b.mp3", next());
        assertEquals("b.mp3", next());
        // A selected track that is not in the folder still yields one of the three real tracks.
        ValroTecConfig.setSelectedTrack("gone.mp3");
        assertTrue(names.contains(next()));

        ValroTecConfig.setTrackOrder("random");
        Set<String> picked = new HashSet<>();
        // If picks were uniform, all twelve would match with probability (1/3)^11, about 1 in
        // 177,000.
        for (int i = 0; i < 12; i++) picked.add(next());
        assertTrue(picked.size() > 1);
    }

    /**
     * Starts a fight, waits for its music, then sets health to 0 and ticks 0.3 s; returns
     * everything printed in that span.
     */
    static String killAfterOneHit() throws Throwable {
        return output(() -> {
            run("attack");
            assertTrue(ticksUntil(() -> playing() != null, 2));
            run("health 0");
            ticks(0.3);
        });
    }

    @Test
    void aKillPlaysOneKillSoundOrTheGameSound() throws Throwable {
        // Read by reflection from the client's killPlayer field so its state can be checked.
        Mp3Player killPlayer = (Mp3Player) field(client(), "killPlayer");
        String out = killAfterOneHit();
        // Splitting with limit -1 keeps trailing empty pieces, so n matches always give n+1
        // pieces; with no kill.mp3 present the game's level-up sound must print exactly once.
        assertEquals(1, out.split("\\[Sound] entity.player.levelup", -1).length - 1, out);
        assertFalse(killPlayer.isPlaying());

        Path kill = mp3(gameDir.resolve("valrotec"), "kill.mp3");
        run("join");
        out = killAfterOneHit();
        assertFalse(out.contains("[Sound]"), out);
        // Once kill.mp3 exists it replaces the game sound: nothing starting with "[Sound]" is
        // printed, and killPlayer plays that exact file.
        assertTrue(killPlayer.isPlaying());
        assertEquals(kill, killPlayer.getCurrentFile());
        // Stopped so that the disabled case below starts with the kill player idle.
        killPlayer.stop();

        ValroTecConfig.setKillSoundEnabled(false);
        run("join");
        out = killAfterOneHit();
        // Turned back on before the assertions, so a failing assertion cannot leave it off for
        // later tests.
        ValroTecConfig.setKillSoundEnabled(true);
        assertFalse(out.contains("[Sound]"), out);
        // With the kill sound disabled, neither the game sound nor the file may play.
        assertTrue(ticksUntil(() -> !killPlayer.isPlaying(), 2));
        // Removed so that later tests in this class fall back to the game sound.
        Files.delete(kill);
    }

    @Test
    void healthCuesJumpAndLoop() throws Exception {
        ValroTecConfig.setTrackOrder("selected");
        ValroTecConfig.setSelectedTrack("cued.mp3");
        mp3(music, "cued.mp3");
        // Three cues given as time:health[:loop end]: at 2 s for 100% looping back at 3.5 s, at 6
        // s for 50%, and at 7.5 s for 25%.
        Files.writeString(music.resolve("cued.cue"), "cues=2:100:3.5;6:50;7.5:25\n");
        run("attack");
        // The sound device stalls about 2 s whenever a line starts, so the bounds are wide.
        assertTrue(ticksUntil(() -> client().getPositionSeconds() >= 3.3, 8), "cue at 100%");
        // After the 3.5 s loop end, playback must return to the 2 s cue and so drop under 2.5 s.
        assertTrue(ticksUntil(() -> client().getPositionSeconds() < 2.5, 3), "loop region");
        run("health 10");
        // Health 10 must select the 6:50 cue.
        assertTrue(ticksUntil(() -> client().getPositionSeconds() >= 6, 3), "cue at 50%");
        assertTrue(ticksUntil(() -> client().getPositionSeconds() >= 7.3, 5));
        // The 6 s cue has no loop end of its own, so playback must wrap at the next cue's time,
        // 7.5 s, back to 6 s.
        assertTrue(ticksUntil(() -> client().getPositionSeconds() < 6.5, 3), "loop to the next cue");
        assertEquals("cued.mp3", playing());
        Files.delete(music.resolve("cued.mp3"));
    }

    @Test
    void alwaysPlayPlaysWithoutAFightAndGoesOnAfterAKill() throws Exception {
        ValroTecConfig.setAlwaysPlay(true);
        assertTrue(ticksUntil(() -> playing() != null, 2));
        // The kill must not end music that always play started; it is checked right after the
        // setting is switched off, with no tick in between.
        run("attack", "health 0");
        ticks(0.5);
        ValroTecConfig.setAlwaysPlay(false);
        assertTrue(client().isPlayingTrack());
    }

    @Test
    void ambientMusicPlaysOutsideBattleWhenEnabled() throws Exception {
        // Ambient tracks come from the idle folder and may play only while idle music is enabled.
        mp3(gameDir.resolve("valrotec/idle"), "calm.mp3");
        ValroTecConfig.setIdleEnabled(true);
        assertTrue(ticksUntil(() -> "calm.mp3".equals(playing()), 2));
        ValroTecConfig.setIdleEnabled(false);
        assertTrue(ticksUntil(() -> playing() == null, 2));
    }

    @Test
    void aFightWithNoMusicWarnsOnce() throws Throwable {
        // The new preset's battle folder is empty, so activating it leaves a fight with no tracks.
        ValroTecPresets.createPreset("empty");
        ValroTecPresets.setActive("empty");
        String out = output(() -> {
            run("attack");
            ticks(0.3);
            run("attack");
            ticks(0.3);
        });
        // An empty name goes back to the default folders.
        ValroTecPresets.setActive("");
        // Two fights 0.3 s apart must produce the chat warning once, counted with the same limit
        // -1 split as the kill sound check.
        assertEquals(1, out.split("\\[Chat] Music PVP: no .mp3 files found", -1).length - 1, out);
        assertNull(playing());
    }

    @Test
    void leavingTheWorldStopsTheMusicAndClearsTheFight() throws Exception {
        run("attack");
        assertTrue(ticksUntil(() -> playing() != null, 2));
        run("leave");
        assertTrue(ticksUntil(() -> playing() == null, 2));
        run("join");
        ticks(0.5);
        // After rejoining and 0.5 s of ticks, the earlier fight must not bring its music back.
        assertNull(playing());
    }
}
