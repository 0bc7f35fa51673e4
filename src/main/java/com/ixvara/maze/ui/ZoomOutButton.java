/*
 * Zoom-out button with a cooldown. startZoomOutCounter dims the button and shows a radial overlay,
 * act counts the remaining seconds down and shrinks the overlay's angle, and when time runs out
 * the button is restored and pulses. isReadyForZoom reports whether the cooldown has finished; it
 * is true before any countdown starts, since the counter begins at zero.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.ixvara.maze.Assets;
import com.ixvara.maze.graphics.RadialSprite;

public class ZoomOutButton extends Group {

    public static final float DEFAULT_ZOOM_REBOOT_TIME = 10; //сек

    private float mZoomOutRebootCounter;
    private float mZoomOutRebootTime = DEFAULT_ZOOM_REBOOT_TIME;
    private Button mButton;
    private Image mZoomOutProgress;

    public ZoomOutButton(float screenWidth, float screenHeight, EventListener listener) {
        setSize(108, 102);
        // The center origin makes the ready pulse scale around the middle of the button.
        setOrigin(getWidth() / 2, getHeight() / 2);

        mButton = new Button(Assets.INSTANCE.mUISkin, "zoom-out-button");
        mButton.setFillParent(true);
        mButton.addListener(listener);
        addActor(mButton);

        mZoomOutProgress = new Image(new RadialSprite(Assets.INSTANCE.mUISkin.getRegion("zoom_out_button")));
        mZoomOutProgress.setFillParent(true);
        mZoomOutProgress.setVisible(false);
        addActor(mZoomOutProgress);
    }

    public void startZoomOutCounter() {
        mZoomOutRebootCounter = mZoomOutRebootTime;
        mZoomOutProgress.setVisible( true );
        mButton.getColor().a = 0.2f;
    }

    public boolean isReadyForZoom() { return mZoomOutRebootCounter <= 0; }

    @Override
    public void act(float delta) {
        if (mZoomOutRebootCounter > 0.0f) {
            mZoomOutRebootCounter -= delta;

            // The angle is the remaining fraction of a full turn: with a 10-second time and 2.5
            // seconds elapsed, 7.5/10 gives 270 degrees.
            float angle = 360.0f * (mZoomOutRebootCounter / mZoomOutRebootTime);
            ((RadialSprite) mZoomOutProgress.getDrawable()).setAngle(angle);

            if (mZoomOutRebootCounter <= 0)
                onReadyForNextZoom();
        }
        super.act(delta);
    }

    /**
     * Clamps the counter to exactly zero, then pulses the scale to 1.2, 0.9 and back to 1.0 over
     * 0.25 seconds in all.
     */
    private void onReadyForNextZoom() {
        mZoomOutRebootCounter = 0.0f;
        mButton.setVisible(true);
        mButton.getColor().a = 1;
        mZoomOutProgress.setVisible(false);
        addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.1f, Interpolation.sineOut),
                Actions.scaleTo(0.9f, 0.9f, 0.1f, Interpolation.sineOut),
                Actions.scaleTo(1.0f, 1.0f, 0.05f, Interpolation.sineOut)));
    }

    /**
     * Takes effect at the next startZoomOutCounter; during a countdown, act divides by the new
     * value when computing the angle.
     */
    public void setZoomOutRebootTime(float zoomOutRebootTime) {
        this.mZoomOutRebootTime = zoomOutRebootTime;
    }
}
