/*
 * Checks that setOptions writes both switches to the shared preferences, so a second MazeGame
 * reads them back as a new start would. It also checks that SoundManager plays effects only while
 * sound is on, using the AUDIO record of GdxTestSupport.
 */
package com.ixvara.maze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvara.maze.stubs.LocalGameServices;
import com.ixvara.maze.ui.SoundOptionDialog;

import org.junit.Test;

import java.util.Arrays;

/** The sound and music switches persist in general_options and start and stop the sound effects. */
public class MazeGameOptionsTest {

    @Test
    public void optionsPersistAcrossStartsAndSwitchSoundEffects() {
        GdxTestSupport.install();
        MazeGame game = new MazeGame(new LocalGameServices(), "127.0.0.1", 1);
        assertTrue("sound is on by default", game.isSound());
        assertTrue("music is on by default", game.isMusic());

        // With music off, setOptions calls playMusic(null) and never reads a screen, which matters
        // here because this game never sets one.
        game.setOptions(false, false);
        MazeGame nextStart = new MazeGame(new LocalGameServices(), "127.0.0.1", 1);
        assertFalse(nextStart.isSound());
        assertFalse(nextStart.isMusic());
        // Reading the raw "sound" key shows that the preference itself changed.
        assertFalse(SoundOptionDialog.getSoundPref().getBoolean("sound", true));
        SoundManager.play(SoundManager.SoundItem.PUSH_BUTTON);
        assertEquals("no effects while sound is off", Arrays.asList(), GdxTestSupport.AUDIO);

        // Music stays off here as well: with music on, setOptions would read the theme of a screen
        // this test never sets.
        nextStart.setOptions(true, false);
        assertTrue(game.isSound());
        assertFalse(game.isMusic());
        SoundManager.play(SoundManager.SoundItem.PUSH_BUTTON);
        // Exactly one entry shows that the press made while sound was off recorded nothing.
        assertEquals(Arrays.asList("play sound/multimedia_button_click_029.ogg"), GdxTestSupport.AUDIO);
    }
}
