/*
 * Shows a timed sequence of three intro help items over an animated sky, then offers a button that
 * moves on to the world server given to the constructor. A repeating libGDX timer task is the only
 * driver: each run builds the next item, slides the previous one away, and after the last item
 * lowers the sky and reveals the button. A tap anywhere on the HUD restarts the task at once,
 * which skips the wait for the next item. Both the button and the back key go through
 * connectToServer, which stops the task before leaving.
 */
package com.ixvara.maze.screens;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.ixvara.maze.Assets;
import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.MazeGame;
import com.ixvara.maze.client.events.GatewayConnectEvent;
import com.ixvara.maze.ui.AnimatedBackground;
import com.ixvara.maze.ui.UIUtils;

public class IntroHelpScreen extends ScreenWithBackground {

    /**
     * Seconds between items; the first item shows with no delay.
     */
    private static final float DELAY_BETWEEN_SHOW_HELP_ITEMS = 10;
    /**
     * Item index runs 0 to 2, and each index is appended to the icon region and text string keys.
     */
    private static final int COUNT_INTRO_HELP_ITEMS = 3;
    private static final float ICON_SIZE = 104;
    // gap between the icon and the text of a help item
    private static final float SPACE_ITEM = 20;

    /**
     * Index of the next item to show, shared by the task and its stop check.
     */
    private int mCurrentHelpItem = 0;
    private Label mTapHintLabel;
    private Group mNextButton;
    /**
     * The item now on screen; showHelpItem animates it out when the next one arrives.
     */
    private IntroHelpItem mCurrent;
    private GatewayConnectEvent.WorldServer mServer;

    /**
     * On each run it shows item N and advances the index. Once it reaches 3 it hides the tap hint,
     * then waits 0.5 s, lowers the sky, drops the last item 50 px over 1 s and only then shows the
     * Next button 30 px below it, before cancelling itself so no further runs occur.
     */
    private Timer.Task showIntroHelpItemTask = new Timer.Task() {
        @Override
        public void run() {
            showHelpItem("intro_help_icon" + mCurrentHelpItem, "intro_help_item_text" + mCurrentHelpItem);
            mCurrentHelpItem++;

            if (mCurrentHelpItem == COUNT_INTRO_HELP_ITEMS) {
                mTapHintLabel.setVisible(false);
                mCurrent.addAction(Actions.sequence(Actions.delay(0.5f),
                        new RunnableAction() {
                            public void run() { getBackground().downSky(); }
                        },
                        Actions.moveBy(0, -50, 1f),
                        new RunnableAction() {
                            public void run() { mNextButton.setVisible(true);
                                                mNextButton.setY(mCurrent.getY() - mNextButton.getHeight() - 30);
                            }
                        }
                ));
                cancel();
            }
        }
    };

    public IntroHelpScreen(MazeGame game, GatewayConnectEvent.WorldServer server) {
        super(game);

        mServer = server;

        // Delay 0 runs the first item on the next timer update, then every 10 s.
        Timer.schedule(showIntroHelpItemTask, 0, DELAY_BETWEEN_SHOW_HELP_ITEMS);

        getBackground().upSky();

        // Cancel and reschedule with delay 0 shows the next item at once and restarts the 10 s
        // interval. After the task has cancelled itself, isScheduled is false and taps do nothing.
        getHUDStage().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (showIntroHelpItemTask.isScheduled()) {
                    showIntroHelpItemTask.cancel();
                    Timer.schedule(showIntroHelpItemTask, 0, DELAY_BETWEEN_SHOW_HELP_ITEMS);
                }
            }
        });

        mNextButton  = UIUtils.createTextButtonPushed(LanguagesManager.string("next"), new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                connectToServer();
            }
        });
        // The button is placed now but hidden; the task repositions it under the last item before
        // showing it.
        mNextButton.setPosition((getHUDStage().getWidth() - mNextButton.getWidth()) / 2, 340);
        getHUDStage().addActor(mNextButton);
        mNextButton.setVisible(false);

        mTapHintLabel = UIUtils.createLabel(LanguagesManager.string("tap_to_continue"), "text");
        mTapHintLabel.setPosition((getHUDStage().getWidth() - mTapHintLabel.getPrefWidth()) / 2, 300);
        // Starts transparent; showHelpItem fades it in after each item appears.
        mTapHintLabel.getColor().a = 0;
        getHUDStage().addActor(mTapHintLabel);
    }

    @Override
    protected boolean onBackKey() {
        connectToServer();
        return true;
    }

    private void connectToServer() {
        // Cancelled first so a pending run cannot add items after the screen is replaced.
        showIntroHelpItemTask.cancel();
        // The loading screen becomes current before the client starts connecting.
        getGame().setScreen(new LoadingScreen(getGame(), true));
        getGame().getClient().connectToMazeServer(mServer);
    }

    /**
     * Items are horizontally centred, 120 px below the top of the stage. The previous item, if
     * any, flies up 500 px over 0.5 s and is removed. The new one fades in after that same 0.5 s,
     * or at once for the first item. The tap hint fades out over the same delay, waits 1 s and
     * fades back in over 1 s.
     */
    private void showHelpItem(String iconCode, String textCode) {
        IntroHelpItem item = new IntroHelpItem(iconCode, textCode);

        item.getColor().a = 0f;
        item.setX((getHUDStage().getWidth() - item.getWidth()) / 2);
        getHUDStage().addActor(item);
        float showDelay = 0;
        item.setY(getHUDStage().getHeight() - item.getHeight() - 120);
        if (mCurrent != null) {
            mCurrent.addAction(Actions.sequence(Actions.moveBy(0, 500, 0.5f), new RemoveActorAction()));
            showDelay = 0.5f;
        }
        item.addAction(Actions.sequence(Actions.delay(showDelay), Actions.alpha(1f, 0.5f)));
        mTapHintLabel.addAction(Actions.sequence(Actions.alpha(0,showDelay), Actions.delay(1), Actions.alpha(1, 1)));

        mCurrent = item;
    }

    /**
     * An icon on the left and wrapped upper-cased text to its right. For example, on a 480 px wide
     * stage the text is 240 wide, so the group is 240 + 104 + 20 = 364 wide and at least 104 high.
     */
    private class IntroHelpItem extends Group {
        public IntroHelpItem(String iconCode, String textCode) {
            Label textLabel = UIUtils.createLabel(LanguagesManager.string(textCode).toUpperCase(), "comic-white-medium");
            textLabel.setWrap(true);
            textLabel.setWidth(getHUDStage().getWidth() / 2);
            textLabel.setHeight(textLabel.getPrefHeight());
            textLabel.setPosition(ICON_SIZE + SPACE_ITEM, 0);
            addActor(textLabel);
            setSize(textLabel.getWidth() + ICON_SIZE + SPACE_ITEM, Math.max(textLabel.getPrefHeight(), ICON_SIZE));

            Image iconImage = new Image(Assets.INSTANCE.getBackgroundAtlas().findRegion(iconCode));
            iconImage.setSize(ICON_SIZE, ICON_SIZE);
            // Centres the icon vertically when the text is taller than the icon.
            iconImage.setPosition(0, (getHeight() - iconImage.getHeight()) / 2);
            addActor(iconImage);
        }
    }


    @Override
    protected AnimatedBackground.GROUND_POSITION getBackgroundPosition() {
        return AnimatedBackground.GROUND_POSITION.DOWN;
    }
}
