/*
 * Builds a fixed-size lobby dialog from a hall message: three labels for the maze position, the
 * player count and the best time, a centred start button and an initiation button beside it. The
 * dialog is not modal. The constructor lays out the widgets and then calls updateLabels. Later
 * hall messages can be passed to updateLabels to refresh the text and the initiation button's
 * visibility without rebuilding the dialog. Subclasses supply onStart and onStartInitiation, which
 * the two buttons call on click.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ixvara.maze.Assets;
import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.Utils;
import com.ixvara.maze.protocol.MazeProtocol;

public abstract class HallDialog extends Dialog {

    private Label mMazeNumberLabel;
    private Label mMazeOnlineLabel;
    private Label mBestTimeLabel;
    private Group mInitiationButton;

    public HallDialog(MazeProtocol.MazeHallMessage hallMessage) {
        super("", Assets.INSTANCE.mUISkin, "hall-dialog");
        setSize(372, 259);
        setMovable(false);
        setModal(false);
        setClip(false);
        padTop(-12f);

        Group button = UIUtils.createTextButtonPushed(LanguagesManager.string("start"), new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onStart();
            }
        });
        // The button's top edge sits at y=15, so most of it hangs below the dialog's bottom edge;
        // setClip(false) above keeps that overhang drawn.
        button.setPosition((getWidth() - button.getWidth()) / 2, 15 - button.getHeight());
        addActor(button);

        mInitiationButton = UIUtils.createSquareButtonPushed("initiation_button", new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onStartInitiation();
            }
        });

        // Sits 10 px right of the start button and shares its vertical overhang, so the two
        // buttons read as one row.
        mInitiationButton.setPosition(button.getX() + button.getWidth() + 10, 15 - mInitiationButton.getHeight());
        addActor(mInitiationButton);

        // Every row defaults to 27 px top padding, left alignment and 220 px width; the 105 px
        // left pad keeps the label column clear of the dialog's left area.
        getContentTable().defaults().padTop(27f).left().width(220f);
        getContentTable().left();
        getContentTable().padLeft(105);

        mMazeNumberLabel = UIUtils.createLabel("", "comic-white-medium");
        // Only the first row overrides the default padding, with 12 px instead of 27.
        getContentTable().add(mMazeNumberLabel).padTop(12f);
        getContentTable().row();
        mMazeOnlineLabel = UIUtils.createLabel("", "comic-white-medium");
        mMazeOnlineLabel.setEllipse(true);
        getContentTable().add(mMazeOnlineLabel);
        getContentTable().row();
        mBestTimeLabel = UIUtils.createLabel("", "comic-white-medium");
        getContentTable().add(mBestTimeLabel);
        getContentTable().row();

        // Must run after all three labels and the initiation button exist, because updateLabels
        // dereferences every one of them.
        updateLabels(hallMessage);
    }

    public void updateLabels(MazeProtocol.MazeHallMessage hallMessage) {
        // The message index is zero-based, so index 0 with a count of 5 shows as maze 1 of 5.
        mMazeNumberLabel.setText(LanguagesManager.string("maze") + " " + (hallMessage.getLabyrinthIndex() + 1) + " " + LanguagesManager.string("from") + " " + hallMessage.getLabyrinthCount());
        mMazeOnlineLabel.setText(LanguagesManager.string("players") + ": " + hallMessage.getPlayerCount());
        // The best-time value is multiplied by 1000 before formatting; for example 42 becomes
        // 42000. With no best time, the localized "none" text is shown instead.
        mBestTimeLabel.setText(LanguagesManager.string("best_time") + " " + (hallMessage.hasBestTime() ? Utils.getDurationShort(hallMessage.getBestTime().getTime() * 1000) : LanguagesManager.string("best_time_none")));
        // Shown only when no initiation candidate exists yet and the message flags the player as
        // ready; any other combination hides it.
        mInitiationButton.setVisible(!hallMessage.hasInitiationCandidate() && hallMessage.getReadyForInitiation());
    }

    protected abstract void onStart();
    protected abstract void onStartInitiation();
}
