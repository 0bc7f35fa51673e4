/*
 * Shows the end-of-maze results screen. The constructor turns the finish message into a queue of
 * rewards, logs analytics events, and builds the UI. createUI schedules one score animation per
 * score on the screen's own timer, then schedules one call to showNext. Each showNext call takes
 * the next reward from the queue and slides its dialog in below the finish dialog, with the Next
 * button under it. When the queue is empty, the first call only reveals the Next button and a
 * later call opens a LoadingScreen. dispose stops the timer and unloads the finish sounds.
 */
package com.ixvara.maze.screens;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.ixvara.maze.Assets;
import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.MazeGame;
import com.ixvara.maze.SoundManager;
import com.ixvara.maze.background.MazeItemMapObject;
import com.ixvara.maze.commons.ItemType;
import com.ixvara.maze.commons.WisdomBook;
import com.ixvara.maze.protocol.MazeProtocol;
import com.ixvara.maze.ui.AnimatedBackground;
import com.ixvara.maze.ui.FinishDialog;
import com.ixvara.maze.ui.ItemDescriptionDialog;
import com.ixvara.maze.ui.OneLineDialogBase;
import com.ixvara.maze.ui.UIUtils;

import java.util.LinkedList;
import java.util.Queue;

public class FinishScreen extends AbstractScreen implements AnimatedBackground.IAnimatedBackgroundOwner {

    /**
     * Seconds the reward dialog takes to slide up into place; the reward sound starts after a
     * third of this time.
     */
    private static final float SHOW_RECEIVED_OBJECT_DIALOG = 0.5f;
    /**
     * Seconds each score animation lasts; consecutive scores are spaced by this value plus 0.25 s.
     */
    private static final float SHOW_ONE_SCORE_TIME = 1.75f;

    /**
     * Filled only in the constructor, in this order: book, split-book items, initiation ring, then
     * each listed item. showNext removes one entry per call.
     */
    private Queue<IFinishReceiveObject> mReceiveObjects = new LinkedList<IFinishReceiveObject>();
    private AnimatedBackground mBackground;
    private MazeProtocol.MazeFinishMessage mFinishMessage;
    private FinishDialog mFinishDialog;
    private Label mTitleLabel;
    private HorizontalGroup mScoreTextGroup;
    private Label mScoreTextLabel;
    /**
     * The reward dialog currently on stage; each new reward hides it and takes its place.
     */
    private OneLineDialogBase mReceivedObjectDialog;
    /**
     * Its visibility also acts as state. Once the button is visible, showNext with an empty queue
     * leaves the screen instead of showing the button again.
     */
    private Group mNextButton;
    /** Runs this screen's score, reward and music tasks; it stops when the screen is disposed. */
    private final Timer mTimer = new Timer();

    public FinishScreen(MazeGame game, MazeProtocol.MazeFinishMessage finishMsg) {
        super(game);
        // Stored before createUI runs, because createUI and getCongratulationTitle read it.
        mFinishMessage = finishMsg;

        if (finishMsg.hasReceiveBookType()) {
            WisdomBook book = WisdomBook.valueOf(finishMsg.getReceiveBookType());
            mReceiveObjects.add(new ReceiveBook(book));
            getGame().sendAnalyticsEvent("finish", "receive_book", book.name());
        }

        if (finishMsg.hasReceiveBookSplitItems()) {
            mReceiveObjects.add(new ReceiveBookSplitItems(ItemType.valueOf(finishMsg.getReceiveBookSplitItems().getType()),
                    finishMsg.getReceiveBookSplitItems().getCount()));

            getGame().sendAnalyticsEvent("finish", "split_book", finishMsg.getReceiveBookSplitItems().getType());
        }

        if (finishMsg.hasInitiationCandidate()) {
            // The ring is queued only when this player is the candidate; otherwise the candidate
            // only changes the title text.
            if (finishMsg.getInitiationCandidate().getYouCandidate()) {
                mReceiveObjects.add(new ReceiveItem(ItemType.RING_INITIATION, "received_artefact"));
                getGame().sendAnalyticsEvent("finish", "receive_ring");
            }
        }

        for (String itemType : finishMsg.getReceiveItemTypeList()) {
            ItemType it = ItemType.valueOf(itemType);
            // Gem items get the gem heading; every other item gets the spell heading.
            mReceiveObjects.add(new ReceiveItem(it, it.isGems() ?
                    "received_gem": "received_spell"));

            getGame().sendAnalyticsEvent("finish", "receive_item", itemType);
        }

        createUI();
        getGame().sendAnalyticsEvent("finish", "maze_completed");

        SoundManager.INSTANCE.load(SoundManager.SoundCategory.FINISH);
        SoundManager.play(SoundManager.SoundItem.FINISH_MAZE, 0.5f);

        // When music is enabled, the finish theme starts 3 seconds after the screen is created,
        // through the same timer that dispose stops.
        if (getGame().isMusic()) {
            mTimer.scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    getGame().createMusicPalyer("finish_theme");
                }
            }, 3.0f);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        mTimer.stop();
        // Releases the sound category that the constructor loaded.
        SoundManager.INSTANCE.dispose(SoundManager.SoundCategory.FINISH);
    }

    protected void createUI() {
        mBackground = new AnimatedBackground(getHUDStage(), AnimatedBackground.GROUND_POSITION.DOWN);
        mBackground.downSky();

        mTitleLabel = UIUtils.createScreenTitleLabel(getHUDStage(),
                LanguagesManager.string("congratulation") +"\n" + getCongratulationTitle());

        getHUDStage().addActor(mTitleLabel);

        mFinishDialog = new FinishDialog(mFinishMessage.getTimeSec()) {};
        mFinishDialog.show(getHUDStage());

        // Puts the title 25 units above the finish dialog's top edge, so the dialog must already
        // be shown and sized.
        mTitleLabel.setY(mFinishDialog.getY() + mFinishDialog.getHeight() + 25);

        mScoreTextGroup = new HorizontalGroup();
        mScoreTextGroup.addActor(new Image(Assets.INSTANCE.mUISkin.getRegion("star")));
        mScoreTextLabel = UIUtils.createLabel("", "receive-score-text");
        mScoreTextGroup.addActor(mScoreTextLabel);
        // Hidden until the first ShowScoreTask fills in its caption and fades it in.
        mScoreTextGroup.setVisible(false);
        mScoreTextGroup.setSpacing(10.0f);
        getHUDStage().addActor(mScoreTextGroup);

        mNextButton = UIUtils.createTextButtonPushed(LanguagesManager.string("next"),
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        showNext();
                    }
                });

        // Stays hidden until showNextButton positions it and slides it in.
        mNextButton.setVisible(false);
        getHUDStage().addActor(mNextButton);

        // Worked example: three scores start at 0, 2.0 and 4.0 s. The loop ends at 6.0 s, which
        // follows the last animation's end at 5.75 s.
        float schedulingShowScoreSec = 0.0f;
        for (MazeProtocol.GameScore score : mFinishMessage.getScoresList()) {
            mTimer.scheduleTask(new ShowScoreTask(score, SHOW_ONE_SCORE_TIME), schedulingShowScoreSec);
            schedulingShowScoreSec += (SHOW_ONE_SCORE_TIME + 0.25f);
        }

        // The first showNext runs after every score has played; with no scores it is scheduled at
        // zero delay.
        mTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                showNext();
            }
        }, schedulingShowScoreSec);
    }

    /**
     * A winner sees the initiation outcome if one is present, otherwise the plain winner text.
     * Everyone else sees the 1-based maze number; for example, index 2 reads as maze 3 completed,
     * in the localized words.
     */
    private String getCongratulationTitle() {
        if (mFinishMessage.getWinner()) {
            if (mFinishMessage.hasInitiationCandidate()) {
                if (mFinishMessage.getInitiationCandidate().getYouCandidate()) {
                    return LanguagesManager.string("your_passed_initiation");
                } else {
                    return LanguagesManager.string("your_break_initiation");
                }
            }

            return LanguagesManager.string("your_winner");
        } else {
            return LanguagesManager.string("maze") + " " + (mFinishMessage.getFinishMazeIndex() + 1) +
                    " "+ LanguagesManager.string("completed");
        }
    }

    /**
     * Called once by the timer after the scores, then by every Next click or reward-driven call.
     */
    private void showNext() {
        IFinishReceiveObject receiveObject = mReceiveObjects.poll();
        if (receiveObject != null) {
            showReceivedObjectDialog(receiveObject.createReceiveDialog());
        } else {
            // With the queue empty, the first call places the button under the finish dialog; the
            // next call leaves the screen.
            if (mNextButton.isVisible()) {
                toNextGame();
            } else {
                showNextButton(mFinishDialog.getY());
            }
        }
    }

    private void toNextGame() {
        getGame().setScreen(new LoadingScreen(getGame(), false));
    }

    private void showReceivedObjectDialog(OneLineDialogBase dialog) {
        // Hides the previous reward so only one reward dialog stays on stage.
        if (mReceivedObjectDialog != null && mReceivedObjectDialog.isVisible()) {
            mReceivedObjectDialog.hide();
        }

        mReceivedObjectDialog = dialog;
        mReceivedObjectDialog.show(getHUDStage());

        // The dialog starts centred horizontally, just below the bottom edge (y equals minus its
        // height), and slides up from there.
        mReceivedObjectDialog.setPosition((getHUDStage().getWidth() - mReceivedObjectDialog.getWidth())/2.0f,
                -mReceivedObjectDialog.getHeight());

        // The target is 5 units below the finish dialog's bottom edge.
        float receiveDialogY = mFinishDialog.getY() - mReceivedObjectDialog.getHeight() - 5.0f;
        mReceivedObjectDialog.addAction(Actions.sequence(Actions.moveTo(mReceivedObjectDialog.getX(),
                receiveDialogY, SHOW_RECEIVED_OBJECT_DIALOG)));
        mReceivedObjectDialog.addAction(Actions.sequence(Actions.delay(SHOW_RECEIVED_OBJECT_DIALOG/3.0f),
                SoundManager.playAction(SoundManager.SoundItem.SHOW_FINISH_REWARD)));

        // The Next button is moved again so that it sits under this reward dialog.
        showNextButton(receiveDialogY);
    }

    private void showNextButton(float baseDialogY) {
        // The button is reset below the screen on every call. After 0.25 s it slides, over 0.25 s,
        // to 5 units below baseDialogY.
        mNextButton.setPosition((getHUDStage().getWidth() - mNextButton.getWidth())/2.0f,
                -mNextButton.getHeight());
        mNextButton.setVisible(true);
        mNextButton.addAction(Actions.sequence(Actions.delay(0.25f),
                Actions.moveTo(mNextButton.getX(),
                        baseDialogY - mNextButton.getHeight() - 5,
                        0.25f)));
    }

    @Override
    public boolean isWithTopAdBanner() {
        return true;
    }

    @Override
    protected boolean onBackKey() {
        // Back goes straight to the main menu, skipping any rewards still queued.
        getGame().toMainMenu();
        return true;
    }

    @Override
    public String getMusicTheme() {
        return null;
    }

    @Override
    public AnimatedBackground getBackground() {
        return mBackground;
    }

    /**
     * Reward for a single item; clicking its dialog opens the description dialog for that item.
     */
    private class ReceiveItem implements IFinishReceiveObject {
        private ItemType mItemType;
        private String mTitleCode;

        private ReceiveItem(ItemType type, String titleCode) {
            mItemType = type;
            mTitleCode = titleCode;
        }

        @Override
        public OneLineDialogBase createReceiveDialog() {
            OneLineDialogBase dialog = new OneLineDialogBase(
                    LanguagesManager.string(mTitleCode),
                    MazeItemMapObject.getItemTitle(mItemType),
                    MazeItemMapObject.getItemTextureRegionForUI(mItemType));

            dialog.setClickListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    new ItemDescriptionDialog(mItemType).show(getHUDStage());
                }
            });

            return dialog;
        }
    }

    /**
     * Book reward. Both lookup keys come from the lowercased enum name; for a constant named ABC
     * they are book_title_abc and abc_book.
     */
    private class ReceiveBook implements IFinishReceiveObject {
        private WisdomBook mBook;

        private ReceiveBook(WisdomBook book) {
            mBook = book;
        }

        @Override
        public OneLineDialogBase createReceiveDialog() {
            return new OneLineDialogBase(
                    LanguagesManager.string("received_book"),
                    LanguagesManager.string("book_title_"+ mBook.name().toLowerCase()),
                    Assets.INSTANCE.mUISkin.getRegion(mBook.name().toLowerCase()+ "_book"));
        }
    }

    /**
     * Reward for items split from a book. The subtitle puts the count before the item title; for
     * example, count 3 gives "3 x " followed by the title.
     */
    private class ReceiveBookSplitItems implements IFinishReceiveObject {
        private ItemType mItemType;
        private int mCount;

        private ReceiveBookSplitItems(ItemType itemType, int count) {
            mItemType = itemType;
            mCount = count;
        }

        @Override
        public OneLineDialogBase createReceiveDialog() {
            return new OneLineDialogBase(
                    LanguagesManager.string("received_book_split"),
                    mCount +" x " + MazeItemMapObject.getItemTitle(mItemType),
                    MazeItemMapObject.getItemTextureRegionForUI(mItemType));
        }
    }

    /**
     * Adds one score to the finish dialog and animates that score's caption over mTimeShow
     * seconds.
     */
    private class ShowScoreTask extends Timer.Task {

        private MazeProtocol.GameScore mScore;
        private float mTimeShow;

        private ShowScoreTask(MazeProtocol.GameScore score, float timeShow) {
            mScore = score;
            mTimeShow = timeShow;
        }

        @Override
        public void run() {
            mFinishDialog.addScore(mScore.getValue(), mTimeShow);

            // The caption text is looked up by a key built from the score's code.
            mScoreTextLabel.setText(LanguagesManager.string("score_code_title_" + mScore.getCode()));
            // Invalidating first makes the preferred width reflect the new text before the group
            // is centred horizontally at the fixed height of 250.
            mScoreTextGroup.invalidate();
            mScoreTextGroup.setPosition((getHUDStage().getWidth() - mScoreTextGroup.getPrefWidth())/2.0f, 250.0f);
            mScoreTextGroup.setScale(0.7f);
            // The origin is set to the group's centre so that scaling grows from the middle.
            mScoreTextGroup.setOriginX(mScoreTextGroup.getPrefWidth()/2.0f);
            mScoreTextGroup.setOriginY(mScoreTextGroup.getPrefHeight()/2.0f);
            // clearActions drops any fade still running from the previous score, and the group
            // restarts fully transparent.
            mScoreTextGroup.getColor().a = 0.0f;
            mScoreTextGroup.clearActions();
            mScoreTextGroup.setVisible(true);

            // The time is split into thirds. With 1.75 s, each third is about 0.58 s: fade to 0.8
            // while scaling from 0.7 to 1, hold, then fade out while growing to 1.4. The sound
            // plays at the end of the first third.
            mScoreTextGroup.addAction(Actions.parallel(
                    Actions.sequence(
                            Actions.alpha(0.8f, mTimeShow/3.0f),
                            Actions.delay(mTimeShow/3.0f),
                            Actions.alpha(0.0f, mTimeShow/3.0f)
                    ),
                    Actions.sequence(
                            Actions.scaleTo(1.0f, 1.0f, mTimeShow / 3.0f, Interpolation.sineOut),
                            Actions.delay(mTimeShow / 3.0f),
                            Actions.scaleTo(1.4f, 1.4f, mTimeShow / 3.0f, Interpolation.sineIn)
                    ),
                    Actions.sequence(
                            Actions.delay(mTimeShow/3.0f),
                            SoundManager.playAction(SoundManager.SoundItem.SHOW_SCORE)
                    )
                    ));
        }
    }

    /**
     * Each queued reward builds its own dialog only when showNext reaches it.
     */
    public interface IFinishReceiveObject {
        OneLineDialogBase createReceiveDialog();
    }
}
