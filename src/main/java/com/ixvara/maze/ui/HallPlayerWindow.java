/*
 * Draws a 235x80 panel with a player's sprite, a score line and the player's name. Once
 * setUserRank stores a positive rank, act counts frame time and every 3.5 s fades the score line
 * out, swaps it between the score and the rank, and fades it back in. mVisibleScore records which
 * of the two is showing. mScore keeps the constructor's score so the swap can restore it.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.ixvara.maze.Assets;
import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.commons.MazeDynamicObject;
import com.ixvara.maze.commons.PlayerLook;

public class HallPlayerWindow extends Group {

    /**
     * Seconds between swaps, measured by summing the delta values passed to act.
     */
    private static final float SWITCH_SCORE_RANK_TIME = 3.5f;

    private Image mPlayerImage;
    private Label mScoreLabel;
    private Label mNameLabel;

    private float mScoreRankSwitchCounter;
    /**
     * Written by setUserRank and read by act and the swap runnable; a value of zero or less turns
     * the alternation off.
     */
    private volatile long mUserRank;
    /**
     * True while the score is shown; it is flipped only after the runnable has changed the text.
     */
    private boolean mVisibleScore = true;
    private int mScore;

    public HallPlayerWindow(PlayerLook playerLook, int scores, String name) {
        mScore = scores;
        setSize(235, 80);
        Image image = new Image(Assets.INSTANCE.mUISkin.getRegion("hall_player_background"));
        image.setFillParent(true);
        addActor(image);

        mPlayerImage = new Image(Assets.INSTANCE.createPlayerStaticDrawable(playerLook.getCodes(), MazeDynamicObject.DIRECTION.BOTTOM),
                Scaling.none, Align.center);
        mPlayerImage.setSize(getHeight(), getHeight());
        // The sprite box is 80x80 at x = 235 - 80 + 4 = 159, so it extends 4 px past the panel's
        // right edge.
        mPlayerImage.setPosition(getWidth() - getHeight() + 4, 5);
        addActor(mPlayerImage);

        mScoreLabel = UIUtils.createLabel(String.valueOf(scores), "comic-white");
        mScoreLabel.setAlignment(Align.top | Align.left);
        mScoreLabel.setPosition(24, 37);
        // 235 - 82 = 153 px wide, which keeps the text left of the sprite.
        mScoreLabel.setWidth(getWidth() - 82);
        addActor(mScoreLabel);

        mNameLabel = UIUtils.createLabel(name, "comic-white");
        mNameLabel.setAlignment(Align.top | Align.left);
        mNameLabel.setPosition(24, 16);
        mNameLabel.setWidth(getWidth() - 82);
        mNameLabel.setEllipse(true);
        addActor(mNameLabel);
        // Replaces the bare number that createLabel was given with the formatted score text.
        setUserScoresToLabel(scores);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The counter advances only while a rank is set; at a steady delta of 1/60 s it passes 3.5
        // after about 211 frames. Resetting the rank to 0 stops the swaps and leaves whichever
        // text was last shown.
        if (mUserRank > 0) {
            mScoreRankSwitchCounter += delta;
            if (mScoreRankSwitchCounter > SWITCH_SCORE_RANK_TIME) {
                mScoreRankSwitchCounter = 0;
                switchScoreRankLabel();
            }
        }
    }

    private void switchScoreRankLabel() {
        // The text changes inside the runnable, between the 0.25 s fade-out and the 0.25 s
        // fade-in, so the swap happens while the label is invisible.
        mScoreLabel.addAction(Actions.sequence(Actions.alpha(0.0f, 0.25f),
                new RunnableAction() {
                    @Override
                    public void run() {
                        if (mVisibleScore) {
                            // Reads mUserRank when the runnable runs, not when the sequence was
                            // queued.
                            setUserRankToLabel(mUserRank);
                        } else {
                            setUserScoresToLabel(mScore);
                        }
                        mVisibleScore = !mVisibleScore;
                    }
                },
                Actions.alpha(1.0f, 0.25f)));
    }

    public void setUserRank(long userRank) {
        mUserRank = userRank;
    }

    /**
     * Only the drawable changes; the sprite's size and position stay as the constructor set them.
     */
    public void setPlayerLook(PlayerLook playerLook) {
        mPlayerImage.setDrawable(Assets.INSTANCE.createPlayerStaticDrawable(playerLook.getCodes(), MazeDynamicObject.DIRECTION.BOTTOM));
    }

    public void setUserScoresToLabel(int scores) {
        // A score of 0 shows the localized "none" word instead of the digit. This method does not
        // update mScore, so the next swap back restores the constructor's score.
        mScoreLabel.setText((scores == 0 ? LanguagesManager.string("none") : scores) + " " + LanguagesManager.string("scores"));
    }

    public void setUserRankToLabel(long rank) {
        mScoreLabel.setText(LanguagesManager.string("rank") + ": " + rank);
    }
}
