/*
 * End-of-game panel with a score line and a time line, laid out in a content table that starts 105
 * px from the left. addScore counts the shown score up from the previous total to the new one over
 * the given time. The total builds up across calls.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.ixvara.maze.Assets;
import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.Utils;

public abstract class FinishDialog extends Dialog
{
    private Label mScoresLabel;
    private Label mTimeLabel;

    private int mDestScore;
    private int mStartScore;

    public FinishDialog(int timeSec)
    {
        super("", Assets.INSTANCE.mUISkin, "finish-dialog");

        setSize(372, 186);

        setMovable(false);
        setModal(false);
        setClip(false);

        padTop(-12);

        getContentTable().defaults().padTop(27).left().width(220);
        getContentTable().left();
        getContentTable().padLeft(105);

        mScoresLabel = UIUtils.createLabel("0", "comic-white-medium");
        // The label shows a bare "0" without the score caption until the first addScore call.
        getContentTable().add(mScoresLabel
        ).padTop(12);
        getContentTable().row();

        // The seconds are turned into milliseconds for Utils.getDurationShort.
        mTimeLabel = UIUtils.createLabel(LanguagesManager.string("your_time") + " " + Utils.getDurationShort(timeSec * 1000), "comic-white-medium");
        getContentTable().add(mTimeLabel);
    }

    public void addScore(int value, float time)
    {
        // The count starts from the last target, not from the number on screen, and clearActions
        // stops any running count. So addScore(100, 1) followed by addScore(50, 1) half a second
        // later jumps the label from about 50 to 100, then counts up to 150.
        mStartScore = mDestScore;
        mDestScore = mStartScore + value;

        mScoresLabel.clearActions();
        mScoresLabel.addAction(new TemporalAction(time)
        {
            protected void update(float percent)
            {
                // Truncated to an int; going from 0 to 100 at percent 0.5 shows 50.
                int score = (int) (mStartScore + (mDestScore - mStartScore) * percent);

                mScoresLabel.setText(LanguagesManager.string("your_score") + " "+score);
            }
        });
    }
}
