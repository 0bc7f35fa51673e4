/*
 * Plays a fixed sound on every press, before normal click handling.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ixvara.maze.SoundManager;

public class SoundClickListener extends ClickListener {
    private SoundManager.SoundItem mSound;

    public SoundClickListener(SoundManager.SoundItem sound) {
        mSound = sound;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // Plays on touch-down, so presses that never become clicks still make the sound; super
        // keeps click tracking working.
        SoundManager.play(mSound);
        return super.touchDown(event, x, y, pointer, button);
    }

}
