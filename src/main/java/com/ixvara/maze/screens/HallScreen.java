/*
 * Runs the hall screen, where the player waits before a maze starts. The constructor resolves the
 * player look and the described item types for this maze, then createUI builds the dialogs,
 * buttons, player window and one opening speech. Hall messages from the event bus refresh the same
 * widgets on the render thread, and an enter message replaces the screen with the game. Starting
 * first records the maze's item types as known, hides the hall widgets and shows the progress
 * image, then sends ready with any edited look. The speech cloud is kept in mSpeech so that only
 * one is on stage at a time.
 */
package com.ixvara.maze.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ixvara.maze.Assets;
import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.MazeGame;
import com.ixvara.maze.SoundManager;
import com.ixvara.maze.client.events.GoogleGameRankEvent;
import com.ixvara.maze.client.events.MazeEnterMessageEvent;
import com.ixvara.maze.client.events.MazeHallMessageEvent;
import com.ixvara.maze.commons.ItemType;
import com.ixvara.maze.commons.PlayerLook;
import com.ixvara.maze.protocol.MazeProtocol;
import com.ixvara.maze.ui.AnimatedBackground;
import com.ixvara.maze.ui.AwardWinnerDialog;
import com.ixvara.maze.ui.CandidateDialog;
import com.ixvara.maze.ui.HallDialog;
import com.ixvara.maze.ui.HallPlayerWindow;
import com.ixvara.maze.ui.PlayerLookDialog;
import com.ixvara.maze.ui.SoundClickListener;
import com.ixvara.maze.ui.SpeechCloudBase;
import com.ixvara.maze.ui.StartInitiationDialog;
import com.ixvara.maze.ui.UIUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class HallScreen extends InHallScreenBase {

    private HallDialog mHallDialog;

    private PlayerLook mPlayerLook;
    private HallPlayerWindow mHallPlayerWindow;
    private AwardWinnerDialog mAwardWinnerDialog;
    private Group mHelpButton;

    private Group mBooksButton;
    private Action mHelpButtonAttentionAction;
    private SpeechCloudBase mSpeech;

    private List<ItemType> mMazeItemTypes = new ArrayList<ItemType>();
    private long mOpenHallTime;
    private Image mProgress;
    private CandidateDialog mCandidateDialog;

    public HallScreen(MazeGame game, MazeProtocol.MazeHallMessage hallMesasge) {
        super(game);
        // A look edited earlier in this hall visit is kept in the EditedPlayerLook singleton (set
        // in onOk), so it survives leaving for the help or books screen and coming back; otherwise
        // the server's look is used.
        if (EditedPlayerLook.INSTANCE.getPlayerLook() != null)
            mPlayerLook = EditedPlayerLook.INSTANCE.getPlayerLook();
        else
            mPlayerLook = PlayerLook.fromMessage(hallMesasge.getPlayer());

        // ItemType.valueOf throws IllegalArgumentException for a name that is not an enum
        // constant.
        for(String type : hallMesasge.getMazeItemsList())
            mMazeItemTypes.add(ItemType.valueOf(type));

        // Types with no description text are dropped, so the help list, the unknown-item pulse and
        // the known-item marking all work on the same filtered list.
        mMazeItemTypes = HelpMazeItemTypeScreen.filterItemTypesByDescription(mMazeItemTypes);

        createUI(hallMesasge);

        // Starts the clock for the long-wait speech in onMazeHallMessageEvent.
        mOpenHallTime = System.currentTimeMillis();
    }

    protected void createUI(MazeProtocol.MazeHallMessage hallMesasge) {
        getBackground().downSky();

        setTitle(LanguagesManager.string("hall_title"));

        mHallDialog = new HallDialog(hallMesasge) {
            @Override
            protected void onStart() {
                // This hide() belongs to the anonymous HallDialog, so only the dialog closes
                // before the start runs.
                hide();
                doStart(false);
            }

            @Override
            protected void onStartInitiation() {
                doStartInitiation();
            }
        };
        mHallDialog.show(getHUDStage());

        // The title sits 50 units above the hall dialog's top edge; the candidate and award
        // dialogs take the slot 10 units above it.
        getTitleLabel().setY(mHallDialog.getY() + mHallDialog.getHeight() + 50);

        mCandidateDialog = new CandidateDialog();
        mCandidateDialog.show(getHUDStage());
        mCandidateDialog.setY(mHallDialog.getY() + mHallDialog.getHeight() + 10);

        setCandidateDialogVisible(hallMesasge);

        mHallPlayerWindow = new HallPlayerWindow(mPlayerLook, hallMesasge.getPlayerScores(), hallMesasge.getPlayer().getName());
        // Anchors the player window to the bottom-right corner, 20 units in from the right edge
        // and 16 up.
        mHallPlayerWindow.setPosition(getHUDStage().getWidth() - mHallPlayerWindow.getWidth() - 20, 16);
        getHUDStage().addActor(mHallPlayerWindow);
        mHallPlayerWindow.addListener(new SoundClickListener(SoundManager.SoundItem.PUSH_BUTTON) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                openChangeLookDialog();
            }
        });

        mBooksButton = UIUtils.createSquareButtonPushed("books_button", new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                openBooksScreen();
            }
        });
        // The button's height is used as its width because the button is square, which leaves a
        // 20-unit gap to the left of the player window.
        mBooksButton.setPosition(mHallPlayerWindow.getX() - mBooksButton.getHeight() - 20, 20);
        getHUDStage().addActor(mBooksButton);

        mProgress = UIUtils.createProgress(getHUDStage(), false);
        getHUDStage().addActor(mProgress);

        mHelpButton = UIUtils.createSquareButtonPushed("help_button", new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                openHelpMazeScreen();
            }
        });
        // The pulse loops with a period of 0.75 s (0.5 wait, 0.15 grow to 1.15, 0.1 shrink back).
        // It is kept in a field so openHelpMazeScreen can remove it.
        if (isHaveUnkwnownMazeItems()) {
            mHelpButtonAttentionAction = Actions.forever(Actions.sequence(Actions.delay(0.5f), Actions.scaleTo(1.15f, 1.15f, 0.15f), Actions.scaleTo(1.0f, 1.0f, 0.1f)));
            mHelpButton.addAction(mHelpButtonAttentionAction);
        }
        mHelpButton.setPosition(20, 20);
        getHUDStage().addActor(mHelpButton);

        mAwardWinnerDialog = new AwardWinnerDialog(hallMesasge);
        mAwardWinnerDialog.show(getHUDStage());
        mAwardWinnerDialog.setY(mCandidateDialog.getY());
        // The award and candidate dialogs share one position, so the award dialog is shown only
        // while there is no initiation candidate.
        mAwardWinnerDialog.setVisible(!mCandidateDialog.isVisible());

        // A first-visit speech sequence takes priority; the situational speech is picked only when
        // every first-visit sequence has already been seen.
        if (!startFirstSpeeches())
            startAboutMazeSpeeches(hallMesasge);
    }

    protected void doStartInitiation() {
        // The hall dialog is hidden while the confirmation is open. Yes starts with initiation,
        // and No brings the hall dialog back.
        mHallDialog.setVisible(false);

        new StartInitiationDialog() {
            @Override
            protected void onYesButton() {
                hide();
                doStart(true);
            }

            @Override
            protected void onNoButton() {
                mHallDialog.setVisible(true);
            }

        }.show(getHUDStage());
    }

    private boolean startFirstSpeeches() {
        // start special speeches sequences
        return startSpeechSequences("hall_speech_first", "hall_speech_second", "hall_speech_about_award");
    }

    private boolean startAboutMazeSpeeches(MazeProtocol.MazeHallMessage hallMesasge) {
        boolean speeching = true;

        // The checks run in order: readiness for initiation with no candidate yet, then the last
        // labyrinth (index 4 of a count of 5), then the player count. A count of 0 is empty and 21
        // or more is full; from 1 to 20 only exactly 4 gives a speech, and that case still returns
        // false.
        if (!hallMesasge.hasInitiationCandidate() && hallMesasge.getReadyForInitiation())
            showSpeech("hall_speech_start_initiation", 1.5f);
        else if (hallMesasge.getLabyrinthIndex() == hallMesasge.getLabyrinthCount()-1)
            showSpeech("hall_speech_last_maze", 1.5f);
        else {
            int playerCount = hallMesasge.getPlayerCount();
            if (playerCount == 0)
                showSpeech("hall_speech_maze_empty", 1.5f);
            else if (playerCount > 20)
                showSpeech("hall_speech_maze_full", 1.5f);
            else {
                if (playerCount == 4)
                    showSpeech("hall_speech_crazy_1", 1.5f);
                speeching = false;
            }
        }

        return speeching;
    }

    /**
     * An item type counts as unknown when its name is missing from the known_item_types
     * preferences. markItemHowKonwns fills those preferences at start, and the loop stops at the
     * first unknown type.
     */
    private boolean isHaveUnkwnownMazeItems() {
        boolean unknownItemType = false;
        Preferences knownItemPref = Gdx.app.getPreferences("known_item_types");

        for (ItemType itemType : mMazeItemTypes) {
            if (!knownItemPref.contains(itemType.name())) {
                unknownItemType = true;
                break;
            }
        }
        return unknownItemType;
    }

    /**
     * Returns true only the first time a code is seen and stores the flag at once. A sequence that
     * is cut short therefore still counts as viewed and is never offered again.
     */
    private boolean isDontViewSpeech(String baseCode) {
        boolean dontView = true;
        Preferences startSpeechesViewPref = Gdx.app.getPreferences("start_speeches_view");
        if (startSpeechesViewPref.contains(baseCode))
            dontView = false;
        else {
            startSpeechesViewPref.putBoolean(baseCode, true);
            startSpeechesViewPref.flush();
        }
        return dontView;
    }

    protected void openHelpMazeScreen() {
        // Stops the attention pulse before leaving, because the player is now looking at the
        // items.
        if (mHelpButtonAttentionAction != null) {
            mHelpButton.removeAction(mHelpButtonAttentionAction);
            mHelpButtonAttentionAction = null;
        }

        getGame().setScreen(new HelpMazeItemTypeScreen(getGame(), mMazeItemTypes));
    }

    protected void openBooksScreen() {
        getGame().setScreen(new BooksScreen(getGame()));
    }


    private void showSpeech(String textCode, float delay) {
        // The show time grows with the length of the code string: a 21-character code gives 1.0 +
        // 21 × 0.075 = 2.575 s on screen after the delay.
        showSpeech(textCode, 1.0f + textCode.length() * 0.075f, delay, null);
    }

    private void showSpeech(String textCode, float showDuration,float delay, Action endAction) {
        // Any cloud still on stage is removed first, so a new speech replaces the old one rather
        // than stacking on top of it.
        if (mSpeech != null && mSpeech.getParent() != null) mSpeech.remove();

        mSpeech = new HallPlayerSpeechCloud(LanguagesManager.string(textCode));
        mSpeech.setPosition(mHallPlayerWindow.getX() - 20, mHallPlayerWindow.getY() + mHallPlayerWindow.getHeight() - 15);
        // Alpha is zeroed before the cloud is added, so it does not show for one frame before its
        // fade-in begins.
        mSpeech.getColor().a = 0.0f;
        getHUDStage().addActor(mSpeech);
        // Timeline: wait for the delay, fade in over 0.5 s, hold for showDuration, fade out over
        // 0.5 s. The optional endAction then runs, and the cloud removes itself last.
        SequenceAction sequenceAction = Actions.sequence(Actions.alpha(0.0f), Actions.delay(delay), Actions.alpha(1.0f, 0.5f), Actions.delay(showDuration), Actions.alpha(0.0f, 0.5f));
        if (endAction != null)
            sequenceAction.addAction(endAction);

        sequenceAction.addAction(new RemoveActorAction());

        mSpeech.addAction(sequenceAction);
        // The origin is centred so the pop scales around the middle. The pop runs alongside the
        // fade and starts after the same delay, at the moment the fade-in begins.
        mSpeech.setOrigin(mSpeech.getWidth()/2, mSpeech.getHeight()/2);
        mSpeech.addAction(Actions.sequence(Actions.delay(delay), Actions.scaleTo(1.15f, 1.15f, 0.15f), Actions.scaleTo(1.0f, 1.0f, 0.1f)));
    }
    private boolean isSpeeches() {
        return mSpeech != null && mSpeech.getParent() != null;
    }

    private void doStart(boolean initiation) {
        // Items are marked known before the ready request, so the next hall visit no longer pulses
        // the help button for them.
        markItemHowKonwns();

        hideHallUI();

        // getAndRemovePlayerLook clears the singleton, so an edited look is sent with one start
        // only.
        getGame().getClient().ready(EditedPlayerLook.INSTANCE.getAndRemovePlayerLook(), initiation);
    }

    private void hideHallUI() {
        mHallDialog.setVisible(false);
        mCandidateDialog.setVisible(false);
        mAwardWinnerDialog.setVisible(false);
        mHallPlayerWindow.setVisible(false);
        mHelpButton.setVisible(false);
        mBooksButton.setVisible(false);
        // The progress image is the only widget made visible here; it stands in for the hall UI
        // while the client waits for the maze.
        mProgress.setVisible(true);
        if (mSpeech!= null)
            mSpeech.setVisible(false);
    }

    private void markItemHowKonwns() {
        Preferences knownItemPref = Gdx.app.getPreferences("known_item_types");
        for (ItemType itemType : mMazeItemTypes)
            knownItemPref.putBoolean(itemType.name(), true);

        knownItemPref.flush();
    }

    private void openChangeLookDialog() {
        new PlayerLookDialog(mPlayerLook, true) {
            @Override
            protected void onCancel() {
                hide();
            }

            @Override
            protected void onOk(PlayerLook look) {
                getGame().sendAnalyticsEvent("player", "change_look");
                // The look is stored in the singleton and in the field, so it lasts until doStart
                // and is also shown right away in the player window.
                EditedPlayerLook.INSTANCE.setPlayerLook(look);
                mPlayerLook = look;
                mHallPlayerWindow.setPlayerLook(look);
                hide();
            }
        }.show(getHUDStage());
    }

    @Subscribe
    public void onMazeEnterMessageEvent(final MazeEnterMessageEvent event) {
        // Bus events are handed to Gdx.app.postRunnable so the screen change happens on the render
        // thread.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                getGame().setScreen(new GameScreen(getGame(), event.getMessage()));
            }
        });
    }

    @Subscribe
    public void onMazeHallMessageEvent(final MazeHallMessageEvent event) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                MazeProtocol.MazeHallMessage hallMessage = event.getMessage();

                // A message with a queue position only rewrites the title as a queue notice. Any
                // other message refreshes the hall dialog, candidate and award widgets.
                if (hallMessage.hasQueuePosition())
                    updateQueuePositionMessage(hallMessage.getQueuePosition());
                else {
                    mHallDialog.updateLabels(hallMessage);
                    setCandidateDialogVisible(hallMessage);

                    mAwardWinnerDialog.setVisible(!mCandidateDialog.isVisible());
                    if (mAwardWinnerDialog.isVisible())
                        mAwardWinnerDialog.updateGamePrizesInfo(hallMessage);

                    // After more than 60000 ms (for example a message at 61 s) the long-wait
                    // speech plays with no delay, and the clock restarts so it returns at most
                    // once a minute.
                    if (System.currentTimeMillis() - mOpenHallTime > 60000) {
                        mOpenHallTime = System.currentTimeMillis();
                        showSpeech("hall_speech_long_wait", 0.0f);
                    }
                }
            }
        });
    }

    private void setCandidateDialogVisible(MazeProtocol.MazeHallMessage hallMessage) {
        // The candidate dialog and the title share the space above the hall dialog, so the title
        // is hidden whenever a candidate is shown.
        mCandidateDialog.setVisible(hallMessage.hasInitiationCandidate());
        if (mCandidateDialog.isVisible()) {
            mCandidateDialog.setCandidateName(
                    hallMessage.getInitiationCandidate().getCandidateName(),
                    hallMessage.getInitiationCandidate().getYouCandidate());
            getTitleLabel().setVisible(false);
        }
        else
            getTitleLabel().setVisible(true);
    }

    private void updateQueuePositionMessage(int queuePosition) {
        // Builds two lines, such as the first message, a newline, then the second message followed
        // by the position (e.g. "… 3"), and upper-cases the result.
        String title = LanguagesManager.string("hall_queue_message_1") + "\n" + LanguagesManager.string("hall_queue_message_2") + " " + queuePosition;
        getTitleLabel().setText(title.toUpperCase());
        // Layout followed by setHeight to the preferred height makes the two-line height count in
        // the Y placement below.
        getTitleLabel().layout();
        getTitleLabel().setHeight(getTitleLabel().getPrefHeight());

        // The title sits 200 units below the top of the stage, and the progress image 100 units
        // below the title.
        getTitleLabel().setY(getHUDStage().getHeight() - getTitleLabel().getHeight() - 200);
        mProgress.setY(getTitleLabel().getY() - 100);

        if (getBackground().getGroundPosition() != AnimatedBackground.GROUND_POSITION.DOWN)
            getBackground().setGroundPosition(AnimatedBackground.GROUND_POSITION.DOWN);
    }

    @Override
    public void show() {
        super.show();
        // The rank is requested only for signed-in players; the answer comes back through
        // onGoogleGameRankEvent.
        if (!getGame().isAnonymous())
            getGame().getGoogleGame().doGetUserRating();
    }

    @Subscribe
    public void onGoogleGameRankEvent(final GoogleGameRankEvent event) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                mHallPlayerWindow.setUserRank(event.getGlobalRank());
            }
        });
    }

    //####################################################
    // special speeches seqencince

    private boolean startSpeechSequences(String... baseCodes) {
        // Tries each base code in order and starts only the first sequence not yet viewed, so at
        // most one sequence plays per hall opening; three openings can show the three sequences in
        // turn.
        boolean isSequenceStarted = false;
        for(String baseCode : baseCodes)
            if (startSpeechSequenceIfDontView(baseCode)) {
                isSequenceStarted = true;
                break;
            }
        return isSequenceStarted;
    }

    private boolean startSpeechSequenceIfDontView(String baseCode) {
        boolean isSequenceStarted = false;
        if (isDontViewSpeech(baseCode)) {
            showSpeechSequence(baseCode, 0);
            isSequenceStarted = true;
        }
        return isSequenceStarted;
    }

    private void showSpeechSequence(final String baseCode, final int index) {
        // Speech keys are numbered from 0, like base_0, base_1 and so on. The chain goes on while
        // the next numbered key exists in the language strings.
        String speechCode = baseCode + "_" + index;
        String speechText = LanguagesManager.string(speechCode);
        Action endAction = new RunnableAction() {
            @Override
            public void run() {
                int nextIndex = index + 1;
                String nextSpeechCode = baseCode + "_" + nextIndex;
                if (LanguagesManager.getInstance().isHaveKey(nextSpeechCode))
                    showSpeechSequence(baseCode, nextIndex);
            }
        };
        // Show time here comes from the text length: a 40-character text gives 1.0 + 40 × 0.1 =
        // 5.0 s. The first step has no delay and later steps wait 0.5 s.
        showSpeech(speechText, 1.0f + speechText.length() * 0.1f, (index == 0) ? 0f : 0.5f, endAction);
    }

    //####################################################

    @Override
    public boolean isWithTopAdBanner() {
        return true;
    }

    @Override
    protected void onCloseHaveWinnerDialog() {
        // Closing the winner dialog sends the player to a new loading screen instead of staying in
        // this hall.
        getGame().setScreen(new LoadingScreen(getGame(), false));
    }

    @Override
    protected boolean onBackKey() {
        // Returns true so the back key is consumed after going to the main menu.
        getGame().toMainMenu();
        return true;
    }

    private static class HallPlayerSpeechCloud extends SpeechCloudBase {

        public HallPlayerSpeechCloud(String text) {
            super(text, true);
            // Moves the text label up to y = 40 inside the cloud.
            getTextLabel().setY(40);
        }

        @Override
        protected Label createTextLabel(String text) {
            return UIUtils.createLabel(text, "comic-dark");
        }

        @Override
        protected NinePatch createBackgroundNinePatch(boolean right) {
            // The nine-patch keeps 10 left, 30 right, 10 top and 40 bottom pixels of the region
            // unscaled.
            return new NinePatch(Assets.INSTANCE.mUISkin.getRegion("hall_speech_cloud"), 10, 30, 10, 40);
        }
    }
}
