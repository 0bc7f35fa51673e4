/*
 * Message dialog showing the upgrade text and a single wide button that hides the dialog and then
 * calls openGooglePlay, which subclasses implement.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ixvara.maze.LanguagesManager;

public abstract class NeedUpgradeDialog extends MessageDialog {

    public NeedUpgradeDialog() {
        super(LanguagesManager.string("need_upgrade_text"));
    }

    @Override
    protected void createButton() {
        Group closeButton = UIUtils.createTextButtonLongPushed(LanguagesManager.string("to_google_play"), new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The dialog is hidden before the store is opened.
                hide();
                openGooglePlay();
            }
        });

        closeButton.setPosition((getWidth() - closeButton.getWidth()) / 2, 15 - closeButton.getHeight());
        addActor(closeButton);
    }

    protected abstract void openGooglePlay();
}
