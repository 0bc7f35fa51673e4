/*
 * Announces a player picked by the server as either a maze winner or an initiation candidate,
 * depending on the message's reason. The constructor builds the sprite, which walks 170 px right
 * over 2 s and then turns to face down, and the name label, which fades in after the same 2 s. It
 * then adds a next button and a reason text and plays a sound. The create calls depend on order:
 * the text label reads the sprite's y, and the name label copies its position. Subclasses
 * implement onNext, which runs after the dialog hides itself, and may override the button's text
 * key.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.ixvara.maze.Assets;
import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.SoundManager;
import com.ixvara.maze.commons.MazeDynamicObject;
import com.ixvara.maze.commons.PlayerLook;
import com.ixvara.maze.protocol.MazeProtocol;

public abstract class HaveWinnerDialog extends Dialog {

    private AnimatedImage mWinnerImage;
    private Label mWinnerLabel;
    private MazeProtocol.MazeHaveWinnerMessage.Reason mReason;
    private PlayerLook mWinnerLook;

    public HaveWinnerDialog(MazeProtocol.MazeHaveWinnerMessage message) {
        // Unpacks the look, the name and the reason from the protocol message and delegates to the
        // main constructor.
        this(PlayerLook.fromMessage(message.getPlayer()), message.getPlayer().getName(), message.getReason());
    }

    public HaveWinnerDialog(PlayerLook winnerPlayer, String winnerName, MazeProtocol.MazeHaveWinnerMessage.Reason reason) {
        super("", Assets.INSTANCE.mUISkin, "message-dialog");
        setSize(312, 256);
        setMovable(false);
        setModal(true);
        setClip(false);
        // Both fields are assigned before the create calls because the title and description
        // lookups read mReason, and the direction-change action reads mWinnerLook.
        mReason = reason;
        mWinnerLook = winnerPlayer;

        createWinnerImage(winnerPlayer);
        createWinnerLabel(winnerName);
        createNextButton();
        createTextLabel();
        SoundManager.play(SoundManager.SoundItem.HAVE_WINNER);
    }

    private String getReasonDescription() {
        // Initiation uses the three-part initiation text; every other reason falls back to the
        // two-part "mazes passed" text.
        return mReason == MazeProtocol.MazeHaveWinnerMessage.Reason.START_INITIATION ?
                UIUtils.joinText("mazes_start_initiation_text", 3) :
                UIUtils.joinText("mazes_passed_text", 2);
    }

    private void createTextLabel() {
        Label label = UIUtils.createLabel(getReasonDescription(), "comic-white-medium");
        label.setSize(label.getPrefWidth(), label.getPrefHeight());
        // The label is centred horizontally and placed between y=20 and the sprite's y of 160; for
        // a 40 px tall label, y = 20 + (160 - 40) / 2 = 80.
        label.setPosition((getWidth() - label.getWidth()) / 2, 20 + (mWinnerImage.getY() - label.getHeight()) / 2);
        label.setAlignment(Align.center);
        addActor(label);
    }


    private void createWinnerImage(PlayerLook winnerPlayer) {
        // Starts as an animated right-facing sprite at (40,160) and finishes its walk at x = 210.
        mWinnerImage = new AnimatedImage(Assets.INSTANCE.createPlayerDrawableForUI(winnerPlayer.getCodes(), MazeDynamicObject.DIRECTION.RIGHT, true));
        mWinnerImage.setSize(64, 64);
        mWinnerImage.setPosition(40, 160);
        addActor(mWinnerImage);
        mWinnerImage.addAction(Actions.sequence(Actions.moveBy(170, 0, 2.0f),
                new ChangeWinnerDirectionAction(MazeDynamicObject.DIRECTION.BOTTOM, false)));
    }

    private String getPlayerSubjectTitleCode() {
        return mReason == MazeProtocol.MazeHaveWinnerMessage.Reason.START_INITIATION ? "candidate_is" : "winner_is";
    }

    private void createWinnerLabel(String playerName) {
        mWinnerLabel = UIUtils.createLabel(LanguagesManager.string(getPlayerSubjectTitleCode()) + "\n" + playerName, "comic-brown");
        // The label sits where the sprite began, in the spot it leaves behind as it walks away.
        mWinnerLabel.setPosition(mWinnerImage.getX(), mWinnerImage.getY());
        mWinnerImage.setAlign(Align.center);
        mWinnerLabel.setSize(250, mWinnerLabel.getPrefHeight());
        mWinnerLabel.setEllipse(true);
        addActor(mWinnerLabel);
        // Fully transparent from the start; the 2 s delay matches the sprite's walk, so the name
        // appears as the sprite stops.
        mWinnerLabel.getColor().a = 0.0f;
        mWinnerLabel.clearActions();
        mWinnerLabel.setVisible(true);
        mWinnerLabel.addAction(Actions.sequence(
                Actions.delay(2.0f),
                Actions.alpha(1, 0.4f, Interpolation.sineOut)));
    }

    protected String getNextButtonTitleCode() {
        return "next";
    }

    private void createNextButton() {
        Group button = UIUtils.createTextButtonPushed(LanguagesManager.string(getNextButtonTitleCode()), new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The dialog hides before the subclass callback runs.
                hide();
                onNext();
            }
        });
        button.setPosition((getWidth() - button.getWidth()) / 2, 15 - button.getHeight());
        addActor(button);
    }

    /**
     * Rebuilds the sprite drawable from the enclosing dialog's stored look, using the requested
     * direction and animation flag.
     */
    private class ChangeWinnerDirectionAction extends RunnableAction {

        private MazeDynamicObject.DIRECTION mDirection;
        private boolean mAnimated;

        private ChangeWinnerDirectionAction(MazeDynamicObject.DIRECTION direction, boolean animated) {
            mDirection = direction;
            mAnimated = animated;
        }

        @Override
        public void run() {
            mWinnerImage.setDrawable(Assets.INSTANCE.createPlayerDrawableForUI(mWinnerLook.getCodes(), mDirection, mAnimated));
        }
    }

    protected abstract void onNext();
}
