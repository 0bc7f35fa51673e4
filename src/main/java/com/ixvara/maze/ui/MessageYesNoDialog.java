/*
 * Message dialog with a back button on the left and a confirm button on the right; each calls its
 * abstract callback and then hides the dialog.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ixvara.maze.LanguagesManager;

public abstract class MessageYesNoDialog extends MessageDialog {

    public MessageYesNoDialog(String contentText) {
        super(contentText);
    }

    @Override
    protected void createButton() {
        Group closeButton = UIUtils.createSquareButtonPushed("back_button", new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onNoButton();
                    hide();
                }
            });

        // Both buttons sit 15 pixels from their side edge, with their tops at y = 15 like the
        // parent's single button.
        closeButton.setPosition(15, 15 - closeButton.getHeight());
        addActor(closeButton);

        // getYesButtonText is called from the superclass constructor, so overrides cannot rely on
        // subclass fields.
        Group startButton = UIUtils.createTextButtonPushed(getYesButtonText(), new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onYesButton();
                hide();
            }
        });

        startButton.setPosition(getWidth() - startButton.getWidth() - 15, 15 - startButton.getHeight());
        addActor(startButton);
    }

    /**
     * Subclasses override this to relabel the confirm button.
     */
    protected String getYesButtonText() {
        return LanguagesManager.string("ok");
    }

    protected abstract void onNoButton();

    protected abstract void onYesButton();
}
