/*
 * Click listener that tells a quick tap from a long press by the time between the first touch down
 * and the click.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.TimeUtils;

public class LongClickListener extends ClickListener {

    private static final long LONG_CLICK_DURATION = 400000000; // 0.4 sec
    private long mStartTouch;

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // A second pointer pressing while the actor is already pressed keeps the original start
        // time.
        if (!isPressed())
            mStartTouch = TimeUtils.nanoTime();

        return super.touchDown(event, x, y, pointer, button);
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        // A release 0.4 s or more after touch down counts as a long click; a 0.3 s press, for
        // example, calls oneClick.
        if (TimeUtils.nanoTime() - mStartTouch >= LONG_CLICK_DURATION) {
            longClick();
        } else {
            oneClick();
        }
    }

    protected void oneClick() {

    }

    protected void longClick() {

    }
}
