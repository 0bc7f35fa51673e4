/*
 * Dialog with sound and music switches, set from the game's current values. The choices reach the
 * game only when OK is pressed; the back button hides the dialog without saving.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.MazeGame;

public class SoundOptionDialog extends DialogBase {
    private Switcher mSoundButton;
    private Switcher mMusicButton;

    /**
     * Read only inside the OK listener when it is clicked, so it is set by then even though it is
     * assigned after the switchers.
     */
    private MazeGame mGame;

    public SoundOptionDialog(MazeGame game) {
        super(LanguagesManager.string("options"));

        getScrollableTable().defaults().top().center();

        mSoundButton = new Switcher(LanguagesManager.string("sound"));
        mSoundButton.setChecked(game.isSound());
        getScrollableTable().add(mSoundButton);
        getScrollableTable().row();
        mMusicButton = new Switcher(LanguagesManager.string("music"));
        mMusicButton.setChecked(game.isMusic());
        getScrollableTable().add(mMusicButton);

        mGame = game;
    }

    @Override
    protected void createCloseButton() {
        Group closeButton = UIUtils.createSquareButtonPushed("back_button", new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        closeButton.setPosition(15, 15 - closeButton.getHeight());
        addActor(closeButton);

        Group okButton = UIUtils.createTextButtonPushed(LanguagesManager.string("ok"), new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Saves both flags in one call, even if only one switch changed.
                mGame.setOptions(mSoundButton.isChecked(), mMusicButton.isChecked());
                hide();
            }
        });
        okButton.setPosition(getWidth() - okButton.getWidth() - 15, 15 - okButton.getHeight());
        addActor(okButton);
    }

    /**
     * Preferences store named general_options, obtained from the libGDX application.
     */
    public static Preferences getSoundPref() {
        return Gdx.app.getPreferences("general_options");
    }
}
