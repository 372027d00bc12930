/*
 * Drives the main menu that the M key opens by clicking at the positions where it draws each
 * label, then checks ValroTecConfig, the client's player and the drawn texts. Nine battle tracks
 * are written once, so the track list needs two pages. Before each test the menu is opened again
 * with Escape and M, and the test fails early if the open screen is not a ValroTecScreen.
 */
package com.valrotec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valrotec.client.gui.ValroTecScreen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The main menu that the M key opens. */
class MenuTest extends GameTest {
    @BeforeAll
    static void nineTracks() throws Exception {
        // Nine tracks, one more than the eight that fit on the first page.
        for (int i = 1; i <= 9; i++) mp3(gameDir.resolve("valrotec/music"), "t" + i + ".mp3");
    }

    @BeforeEach
    void openTheMenu() throws Exception {
        openMenu();
        assertTrue(CLIENT.field_1755 instanceof ValroTecScreen);
    }

    @Test
    void aTrackClickSelectsItAndPlayAndStopDriveThePlayer() throws Exception {
        assertShows("MUSIC TRACKS");
        assertShows("SETTINGS");
        // A click on a track stores it as the selected track and switches the order to "selected",
        // but starts nothing, so the current track name stays "-".
        click("t2.mp3");
        assertEquals("t2.mp3", ValroTecConfig.getSelectedTrack());
        assertEquals("selected", ValroTecConfig.getTrackOrder());
        assertEquals("-", client().getCurrentTrackName());
        click("Play");
        assertTrue(until(() -> "t2.mp3".equals(playing()), 2));
        // The playing row shows the name followed by the elapsed time as m:ss.
        assertShows("t2.mp3   0:00");
        click("Stop");
        assertTrue(until(() -> playing() == null, 2));
    }

    @Test
    void spinnersStepWithinTheirBoundsAndModeAndAlwaysPlayCycle() throws Exception {
        ValroTecConfig.setTimeoutSeconds(60);
        // Opened again so the spinner shows the timeout just set. The bounds follow: "+" at 60
        // stays at 60, "-" gives 59, and at 1 "-" stays at 1.
        openMenu();
        click("+");
        assertShows("Timeout: 60s");
        click("-");
        assertEquals(59, ValroTecConfig.getTimeoutSeconds());
        ValroTecConfig.setTimeoutSeconds(1);
        click("-");
        assertEquals(1, ValroTecConfig.getTimeoutSeconds());
        click("+");
        assertEquals(2, ValroTecConfig.getTimeoutSeconds());

        ValroTecConfig.setTrackOrder("selected");
        // The mode button cycles selected → cycle → random → selected, and its label names the
        // current mode.
        click("Mode: Selected");
        assertEquals("cycle", ValroTecConfig.getTrackOrder());
        click("Mode: Cycle");
        assertEquals("random", ValroTecConfig.getTrackOrder());
        click("Mode: Random");
        assertEquals("selected", ValroTecConfig.getTrackOrder());

        click("Always play: OFF");
        assertTrue(ValroTecConfig.isAlwaysPlay());
        click("Always play: ON");
        assertFalse(ValroTecConfig.isAlwaysPlay());
    }

    @Test
    void moreThanEightTracksArePaged() throws Exception {
        // Page 1 of 2 must not show t9.mp3; the ">" button moves to the page that holds it.
        assertShows("1/2");
        assertFalse(look().stream().anyMatch(t -> t.startsWith("t9.mp3")));
        click(">");
        assertShows("2/2");
        click("t9.mp3");
        assertEquals("t9.mp3", ValroTecConfig.getSelectedTrack());
        click("<");
        assertShows("1/2");
    }

    /** Drags a panel by its title and returns where the title is drawn then. */
    static String drag(String title, int dx) throws Exception {
        // Grabs the title 2 px inside its drawn position and drags it dx pixels sideways, with no
        // vertical move.
        int[] at = position(title);
        run("drag " + (at[0] + 2) + " " + (at[1] + 2) + " " + dx + " 0");
        return shown(title).orElseThrow();
    }

    @Test
    void draggedPanelsKeepTwoPixelsApart() throws Exception {
        // Each result shows x and y; y stays 44 because dy is 0. A drag that would leave the
        // panels less than 2 px apart is refused, and the panel stays put. With SETTINGS at x 588,
        // moving MUSIC TRACKS from 213 by 199 to 412 is refused, while 198 to 411 is accepted.
        assertEquals("MUSIC TRACKS @ 313,44", drag("MUSIC TRACKS", 200));
        assertEquals("MUSIC TRACKS @ 213,44", drag("MUSIC TRACKS", -100));
        assertEquals("SETTINGS @ 588,44", drag("SETTINGS", 100));
        assertEquals("MUSIC TRACKS @ 213,44", drag("MUSIC TRACKS", 199));
        assertEquals("MUSIC TRACKS @ 411,44", drag("MUSIC TRACKS", 198));
    }
}
