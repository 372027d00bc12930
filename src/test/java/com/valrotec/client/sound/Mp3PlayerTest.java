/*
 * Drives Mp3Player directly on the bundled test tone, with no game, checking its position, state
 * and current file through polling with until. near(s) accepts a position in [s, s + 0.5), so
 * tests can wait for a target position despite the device's start-up stall and the time the tone
 * keeps playing.
 */
package com.valrotec.client.sound;

import static com.valrotec.GameTest.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URISyntaxException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Plays the test track through the sound device; the device stalls about 2 s whenever a line starts. */
class Mp3PlayerTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own player.
     */
    final Mp3Player player = new Mp3Player();

    static Path track() throws URISyntaxException {
        return Path.of(Mp3PlayerTest.class.getResource("/tone.mp3").toURI());
    }

    boolean near(double seconds) {
        return player.getPositionSeconds() >= seconds && player.getPositionSeconds() < seconds + 0.5;
    }

    @Test
    void playsFromAnOffsetSeeksBothWaysAndStops() throws Exception {
        // Position is reported from the start offset, so 2 s is reached within 1 s.
        player.play(track(), 2.0);
        assertTrue(until(() -> near(2), 1));
        assertTrue(player.isPlaying());
        assertEquals(track(), player.getCurrentFile());
        player.seekTo(5);
        // The seek must land on 5 s within 3 s, and the later seek must come back to 1 s.
        assertTrue(until(() -> near(5), 3), "forward to " + player.getPositionSeconds());
        player.seekTo(1);
        assertTrue(until(() -> near(1), 3), "backward to " + player.getPositionSeconds());
        player.stop();
        assertTrue(until(() -> !player.isPlaying(), 1));
    }

    @Test
    void theEndOfTheFileEndsPlayback() throws Exception {
        // Starting at 7.5 s, the file ends within 4 s; the position then reads at least 7.9 s, so
        // the tone lasts at least that long.
        player.play(track(), 7.5);
        assertTrue(until(player::isPlaying, 1));
        assertTrue(until(() -> !player.isPlaying(), 4));
        assertTrue(player.getPositionSeconds() >= 7.9);
    }

    @Test
    void playingAgainEndsThePreviousTrack() throws Exception {
        player.play(track(), 6.0);
        assertTrue(until(player::isPlaying, 1));
        // A second play replaces the first: just one thread with the player's name exists right
        // after, and the new track plays from 0.
        player.play(track(), 0.0);
        assertEquals(1, Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("ValroTec-Mp3-Player")).count());
        assertTrue(until(() -> near(1), 4));
    }
}
