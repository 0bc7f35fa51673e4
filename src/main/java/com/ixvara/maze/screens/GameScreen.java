/*
 * Runs one maze session on the client: the constructor builds the map, local player, HUD and
 * MazeRenderer from the server's enter message, and show() sets the opening zoom and wires touch
 * input. Taps become server path requests and pans become direction changes, while HUD buttons use
 * items, open the items window or zoom out briefly. Otto event handlers post their work to the
 * libGDX rendering thread, so the renderer, HUD widgets, item map and buff lists are only changed
 * there. Each game tick updates time, actors, buffs, hints and the steps-to-finish dialog, and
 * finish or winner messages switch to another screen.
 */
package com.ixvara.maze.screens;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.ixvara.maze.Assets;
import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.MazeGame;
import com.ixvara.maze.SoundManager;
import com.ixvara.maze.Utils;
import com.ixvara.maze.actors.Animal;
import com.ixvara.maze.actors.BirdActor;
import com.ixvara.maze.actors.MazeActorBase;
import com.ixvara.maze.actors.Player;
import com.ixvara.maze.client.events.DisonnectReasonMessageEvent;
import com.ixvara.maze.client.events.FinishMessageEvent;
import com.ixvara.maze.client.events.GameTickMessageEvent;
import com.ixvara.maze.client.events.LostItemMessageEvent;
import com.ixvara.maze.client.events.MazePathMessageEvent;
import com.ixvara.maze.client.events.MazePickUpItemMessageEvent;
import com.ixvara.maze.client.events.NPCStartMeetingMessageEvent;
import com.ixvara.maze.client.events.UseItemMessageEvent;
import com.ixvara.maze.commons.BuffType;
import com.ixvara.maze.commons.GroundType;
import com.ixvara.maze.commons.ItemType;
import com.ixvara.maze.commons.MazeDynamicObject;
import com.ixvara.maze.commons.MazeItemObject;
import com.ixvara.maze.commons.MazeMap;
import com.ixvara.maze.commons.MazeObject;
import com.ixvara.maze.commons.PathFinder;
import com.ixvara.maze.commons.PlayerLook;
import com.ixvara.maze.protocol.MazeProtocol;
import com.ixvara.maze.speech.PlayerSpeeches;
import com.ixvara.maze.ui.ActiveBuffsLayout;
import com.ixvara.maze.ui.HaveWinnerDialog;
import com.ixvara.maze.ui.HintWindow;
import com.ixvara.maze.ui.ItemDescriptionDialog;
import com.ixvara.maze.ui.ItemsContainerLayout;
import com.ixvara.maze.ui.ItemsWindow;
import com.ixvara.maze.ui.MessageDialog;
import com.ixvara.maze.ui.OneLineDialogBase;
import com.ixvara.maze.ui.ReceiveItemWindow;
import com.ixvara.maze.ui.TimeWidget;
import com.ixvara.maze.ui.UIUtils;
import com.ixvara.maze.ui.ZoomOutButton;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class GameScreen extends AbstractScreen {

    public static final boolean SHOW_FPS = false;

    private MazeMap mMap;
    /**
     * Last tick number received from the server; it is sent with each direction change so the
     * server can place the turn in time.
     */
    private volatile long mServerTick;
    /**
     * Ticks spent in this maze, counted locally from the enter message onward; it drives the clock
     * text and the opening zoom choice in show().
     */
    private int mInMazeTicks;
    /**
     * Tick length in milliseconds, as shown by every conversion that multiplies by it and then
     * divides by 1000.
     */
    private int mTickDuration;
    private Player mPlayer;
    private MazeRenderer mMazeRenderer;
    private RectF mMazeWindowRect;
    private Label mFPSLabel;
    private String mPlayerName;
    private ZoomOutButton mZoomOutButton;
    private ActiveBuffsLayout mBuffsLayout;
    private ItemsContainerLayout mBottomItemsContanerLayout;
    private TimeWidget mTimeWidget, mBestTimeWidget;
    /**
     * The player's items keyed by unique id, so a pick-up or use message for an id already present
     * replaces the stored copy.
     */
    private Map<String, MazeProtocol.UserItemProto> mUserItems = new ConcurrentHashMap<String, MazeProtocol.UserItemProto>();
    private Group mOpenItemsWindowButton;
    protected Timer.Task mSpellTask;
    private PlayerSpeeches mPlayerSpeeches;
    private String mLabUniqueId;
    private OneLineDialogBase mLeftStepToFinishDialog;
    private ItemsWindow mItemsWindow;
    /**
     * Last swipe direction already sent; it is cleared at the end of each tick so that the same
     * direction can be sent again on a later tick.
     */
    private volatile MazeDynamicObject.DIRECTION mLastDirection;

    /**
     * Holds only the local player's buffs, rebuilt on every tick from the full buff list.
     */
    private List<MazeProtocol.BuffProto> mPlayerBuffs = Collections.synchronizedList(new ArrayList<MazeProtocol.BuffProto>());
    private MazeProtocol.BestTimeProto mBestTime;
    /**
     * Hints still to show for this maze, shown one at a time in insertion order.
     */
    private Queue<HintWindow.HintItem> mHintForMaze = new LinkedList<>();
    private HintWindow mHintWindow;

    /**
     * The player must exist before createHUD() because the buffs layout is built from it, and
     * createHUD() must run before addUserItems() because items go into the bottom container it
     * creates.
     */
    public GameScreen(MazeGame game, MazeProtocol.MazeEnterMessage message) {
        super(game);
        MazeProtocol.MazeProto proto = message.getMaze();
        MazeProtocol.PlayerProto myPlayer = message.getUser().getPlayer();
        mMap  = new MazeMap(proto.getMatrix().toByteArray(),
                new MazeMap.Coord(proto.getStartX(), proto.getStartY()),
                new MazeMap.Coord(proto.getFinishX(), proto.getFinishY()),
                proto.getWidth(),
                proto.getHeight(),
                GroundType.valueOf(proto.getGround()),
                MazeItemObject.fromProtoList(proto.getItemsList()),
                proto.getNight());
        mInMazeTicks = message.getTickInMaze();
        mTickDuration = message.getTickDuration();

        PlayerLook look = PlayerLook.fromMessage(myPlayer);

        mPlayer = Player.create(new MazeDynamicObject(myPlayer.getId(), new MazeMap.Coord(myPlayer.getX(), myPlayer.getY()), 0), look, true);
        mPlayerName = myPlayer.getName();

        createHUD();
        // Tick duration is passed in seconds, for example 250 ms becomes 0.25.
        mMazeRenderer = new MazeRenderer(mMap, new PointF(getHUDStage().getWidth(), getHUDStage().getHeight() - 40 + 5),
                (float)mTickDuration / 1000f, mPlayer,
                message.getAnimalsList(),
                (message.hasPath() ? getMazePathFromMessage(message.getPath()) : null));

        if (message.getPlayersCount() > 0) {
            mMazeRenderer.addNewPlayers(message.getPlayersList());
        }

        if (message.getUser().getItemsCount() > 0) {
            addUserItems(message.getUser().getItemsList());
        }

        if (proto.getItemsCount() > 0) {
            mMazeRenderer.setPickUpItems(proto.getItemsList());
        }
        mPlayerSpeeches = new PlayerSpeeches(mPlayer, this);
        mLabUniqueId = message.getMazeUniqueId();
        if (! game.isAnonymous()) {
            sendGooglePlayToken();
        }
        createHintsForThisMaze();
    }

    /**
     * Queues only hints whose preference flag is not yet set. When the EXIT hint is still unseen,
     * the spell, monster and tower hints are held back until a later maze after that flag is set.
     * The dragon hint is queued only when the map holds a dragon NPC.
     */
    private void createHintsForThisMaze() {
        Preferences prefs = HintWindow.getHintPref();
        addHint(HintWindow.HintItem.TAP, prefs);
        addHint(HintWindow.HintItem.FINGER, prefs);
        boolean isNewMaze =  addHint(HintWindow.HintItem.EXIT, prefs);
        if (! isNewMaze) {
            addHint(HintWindow.HintItem.SPELL_DESC, prefs);
            addHint(HintWindow.HintItem.MONSTERS, prefs);
            addHint(HintWindow.HintItem.TOWER, prefs);
        }
        if (mMap.findItemByType(ItemType.NPC_DRAGON) != null) {
            addHint(HintWindow.HintItem.DRAGON, prefs);
        }
    }

    /**
     * Returns true when the hint had not been marked as seen and was queued.
     */
    private boolean addHint(HintWindow.HintItem hint, Preferences pref) {
       if (! pref.getBoolean(hint.name(), false)) {
           mHintForMaze.add(hint);
           return true;
       }

       return false;
    }
    /**
     * Called on every tick. A new window opens only when none exists or the previous one has been
     * removed from the stage, so hints never overlap.
     */
    private void checkExistsHint() {
        if (mHintForMaze.isEmpty()) {
            return;
        }

        if (mHintWindow == null || (mHintWindow != null && mHintWindow.getParent() == null)) {
            mHintWindow = new HintWindow(mHintForMaze.poll());
            // Placed 3 units from the left edge and 5 units below the time widget.
            mHintWindow.show(3f, mTimeWidget.getY() - mHintWindow.getHeight() - 5f);
            getHUDStage().addActor(mHintWindow);
        }
    }

    /**
     * Fetches the server token on its own thread rather than the rendering thread, and sends
     * nothing when the token is null.
     */
    private void sendGooglePlayToken() {
        new Thread()
        {
            public void run()
            {
                String token = getGame().getGoogleGame().getServerToken(false);
                if (token != null) {
                    getGame().getClient().sendTokenForGoogleGame(token);
                }
            }
        }.start();
    }

    /**
     * Sorts a copy of the list by ItemType ordinal, so the bottom bar fills in enum order whatever
     * order the server used. ItemType.valueOf throws for a type string the enum lacks.
     */
    private void addUserItems( List<MazeProtocol.UserItemProto> items) {

        List<MazeProtocol.UserItemProto> srcItems = new ArrayList<>(items);
        Collections.sort(srcItems, new Comparator<MazeProtocol.UserItemProto>() {
            @Override
            public int compare(MazeProtocol.UserItemProto lhs, MazeProtocol.UserItemProto rhs) {
                return (ItemType.valueOf(lhs.getType()).ordinal() - ItemType.valueOf(rhs.getType()).ordinal());
            }
        });

        for (MazeProtocol.UserItemProto p : srcItems) {
            mUserItems.put(p.getUniqueId(), p);
            mBottomItemsContanerLayout.addUserItem(p, false);
        }
    }


    /**
     * The maze group is a square as wide as the stage and aligned to its top edge; for example, on
     * a 480x800 stage it sits at y 320 with a size of 480x480.
     */
    private void createHUD() {

        Group mazeGroup = new Group();
        mazeGroup.setPosition(0, getHUDStage().getHeight() - getHUDStage().getWidth());
        mazeGroup.setSize(getHUDStage().getWidth(), getHUDStage().getWidth());
        getHUDStage().addActor(mazeGroup);

        mBottomItemsContanerLayout = createBottomSpellContainer();
        getHUDStage().addActor(mBottomItemsContanerLayout);

        mTimeWidget = new TimeWidget("time_icon", getInGameTimeStr());
        mTimeWidget.setPosition(1, getHUDStage().getHeight() - mTimeWidget.getHeight() - 2);
        getHUDStage().addActor(mTimeWidget);

        mBestTimeWidget = new TimeWidget("best_time_icon", ":");
        mBestTimeWidget.setPosition(mTimeWidget.getX() + mTimeWidget.getWidth() + 10, mTimeWidget.getY());
        mBestTimeWidget.setVisible(false);
        getHUDStage().addActor(mBestTimeWidget);

        mBuffsLayout = new ActiveBuffsLayout(mPlayer);
        // Places the buffs row near the top of the maze square, one time-widget height plus 10
        // below its top edge.
        mBuffsLayout.setPosition(10, mazeGroup.getHeight() - mTimeWidget.getHeight() - 10);
        mBuffsLayout.setSize(mazeGroup.getWidth()-20, 64);
        mazeGroup.addActor(mBuffsLayout);

        mZoomOutButton = new ZoomOutButton(108, 102, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                tempZoomOut();
            }
        });

        mZoomOutButton.setPosition(10, 140);
        getHUDStage().addActor(mZoomOutButton);

        mOpenItemsWindowButton = UIUtils.createSquareButtonPushed("open-items-window-button", new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showItemsWindow();
            }
        });
        // Anchored to the top-right corner with a 2-unit margin.
        mOpenItemsWindowButton.setPosition(getHUDStage().getWidth() - mOpenItemsWindowButton.getWidth() - 2,
                getHUDStage().getHeight() - mOpenItemsWindowButton.getHeight() - 2);
        getHUDStage().addActor(mOpenItemsWindowButton);
    }

    /**
     * Bottom item bar whose item clicks go through wantUseItem and whose info requests open a
     * description dialog.
     */
    private ItemsContainerLayout createBottomSpellContainer() {
        ItemsContainerLayout bottomPanel = new ItemsContainerLayout(getHUDStage().getWidth()) {
            @Override
            protected void onClicked(ItemType type) {
                wantUseItem(type);
            }

            @Override
            protected void onShowSpellInfo(ItemType type) {
                new ItemDescriptionDialog(type).show(getStage());
            }
        };

        return bottomPanel;
    }

    /**
     * Leaving the winner dialog with onNext opens a LoadingScreen.
     */
    @Override
    protected void onHaveWinnerMessage(MazeProtocol.MazeHaveWinnerMessage msg) {
        getGame().sendAnalyticsEvent("game", "have_winner");
        new HaveWinnerDialog(msg) {
            @Override
            protected void onNext() {
                getGame().setScreen(new LoadingScreen(getGame(), false));
            }
        }.show(getHUDStage());
    }

    /**
     * The dialog is created once and then reused on later ticks, where only its text and image
     * change. For example, leftStep 3 gives the he_left string, then 3, then the steps string,
     * while 1 or less picks the singular step string.
     */
    private void showLeftStepTOFinishDialog(int leftStep, MazeProtocol.PlayerProto nearFinishPlayer) {
        if (mLeftStepToFinishDialog == null) {
            mLeftStepToFinishDialog = new OneLineDialogBase(LanguagesManager.string("left_step_to_finish"), "1", null);
            mLeftStepToFinishDialog.show(getHUDStage());
            mLeftStepToFinishDialog.setPosition((getHUDStage().getWidth() - mLeftStepToFinishDialog.getWidth()) / 2,
                    getHUDStage().getHeight() - 240);
        }

        String leftString = LanguagesManager.string("he_left");
        mLeftStepToFinishDialog.getSubtitleLabel().setText(leftString + " "+ leftStep
                + " " + LanguagesManager.string(leftStep > 1 ? "steps" : "step"));
        mLeftStepToFinishDialog.getImage().setDrawable(Assets.INSTANCE.createPlayerStaticDrawable(
                PlayerLook.fromMessage(nearFinishPlayer).getCodes(), MazeDynamicObject.DIRECTION.BOTTOM));
    }


    /**
     * Toggles the window, and refreshes its items only when opening it.
     */
    private void showItemsWindow() {

        if (mItemsWindow == null) {
            mItemsWindow = new ItemsWindow();
        }

        if (mItemsWindow.getParent() == null) {
            mItemsWindow.setUserItems(mUserItems.values());
            mItemsWindow.show(getHUDStage());
        } else {
            mItemsWindow.hide();
        }
    }

    /**
     * Does nothing when the player has no item of this type. When the request is sent, the type is
     * removed from the bottom bar at once, without waiting for the server's use message; a refusal
     * plays the fail sound.
     */
    private void wantUseItem(ItemType itemType) {
        MazeProtocol.UserItemProto p = findPlayerItemByType(itemType);
        if (p != null) {
            if (wantUseItem(p)){
                getGame().sendAnalyticsEvent("game", "cast", itemType.name());
                mBottomItemsContanerLayout.removeUserItem(itemType);
            } else {
                SoundManager.play(SoundManager.SoundItem.MAGIC_FAIL);
            }
        }
    }

    /**
     * Returns true once a use request has gone to the server, which is not the same as the server
     * accepting it. Sheep and golem forms block all items, and a speech plays only when none is
     * queued, so repeated taps do not pile up speeches.
     */
    private boolean wantUseItem(MazeProtocol.UserItemProto item) {
        if (mPlayer.getBuffTypes().contains(BuffType.SHEEPED)) {
            if (!mPlayer.isHaveSpeechInQueue()) {
                mPlayerSpeeches.speech("sheep_cant_use_item");
            }
            return false;
        } else if (mPlayer.getBuffTypes().contains(BuffType.GOLEM)) {
            if (!mPlayer.isHaveSpeechInQueue()) {
                mPlayerSpeeches.speech("golem_cant_use_item");
            }
            return false;
        }

        ItemType type = ItemType.valueOf(item.getType());
        BuffType buffType = type.getBuffType();
        // Only items that grant a buff are checked against the maze ground and play a cast sound;
        // other items skip both steps.
        if (buffType != null) {
            if (!buffType.isBuffInGround(getMap().getGroundCode()))
            {
                new MessageDialog(LanguagesManager.string("cant_use_buff_in_this_maze")).show(getHUDStage());
                return false;
            }
            else
            {
                SoundManager.play(buffType.isCurse() ? SoundManager.SoundItem.SPELL_CURSE : SoundManager.SoundItem.SPELL_POTION);
            }
        }
        getGame().getClient().wantUseItem(item.getUniqueId());
        return true;
    }

    /**
     * Releases the GAME sound category loaded in show().
     */
    @Override
    public void dispose() {
        super.dispose();
        SoundManager.INSTANCE.dispose(SoundManager.SoundCategory.GAME);
        if (mMazeRenderer != null) {
            mMazeRenderer.dispose();
        }
    }

    /**
     * The maze is drawn before the HUD so that HUD widgets appear on top.
     */
    @Override
    protected void renderBeforeHUD(float delta) {
        super.renderBeforeHUD(delta);
        mMazeRenderer.render(getHUDStage(), delta);
    }

    @Override
    public void render(float delta) {
        // The world is advanced before super.render draws the frame.
        mMazeRenderer.act(delta);
        super.render(delta);
        if (mFPSLabel != null) {
            mFPSLabel.setText("fps: " + Gdx.graphics.getFramesPerSecond());
        }
    }

    @Override
    public void show() {
        super.show();
        // Starts almost fully zoomed in and animates over 3 seconds: a player who entered within
        // the last 5 ticks sees the whole maze, while a later re-entry goes straight to normal
        // zoom.
        getZoomController().setZoomNow(0.1f);
        if (mInMazeTicks <= 5) {
            getZoomController().showFullMaze(3f);
        } else {
            getZoomController().showNormalMaze(3f);
        }

        // The HUD stage is listed before the gesture detector.
        setInputProcessors(getHUDStage(), new GestureDetector(mGeastureListener));
        SoundManager.INSTANCE.load(SoundManager.SoundCategory.GAME);
    }

    /**
     * Only tap and pan are handled. Every other callback returns false, so those gestures are not
     * consumed here.
     */
    public GestureDetector.GestureListener mGeastureListener = new GestureDetector.GestureListener() {
        @Override
        public boolean touchDown (float x, float y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean tap (float x, float y, int count, int button) {
            boolean ok = false;
            MazeRenderer.MazeStage stage = mMazeRenderer.getMazeStage();
            // For example, stage point (300, 130) falls in cell (2, 1).
            Vector2 stageCoord = stage.screenToStageCoordinates(new Vector2(x, y));
            // one maze cell is 128 stage units
            MazeMap.Coord mazeCoord = new MazeMap.Coord((int)(stageCoord.x / MazeRenderer.MAZE_CELL_SIZE), (int)(stageCoord.y / MazeRenderer.MAZE_CELL_SIZE));
            // Paths are only accepted at zoom 1.5 or lower and on ground cells.
            if (mMap.isGround(mazeCoord) && getZoomController().getCurrentZoom() <= 1.5f) {
                PathFinder finder = new PathFinder(mMap, mPlayer.getMazeCoord(), mazeCoord);
                List<MazeMap.Coord> path = finder.find();
                // The found path starts with the player's own cell, which is dropped before
                // sending, so a path must have more than one cell to give at least one step. Every
                // cell must also be on screen.
                if (path != null && path.size() > 1 && isAllPathVisible(path)) {
                    path.remove(0);
                    getGame().getClient().pathDirection(path);
                    mMazeRenderer.setPlayerDirectionPath(path);
                    ok = true;
                }
            }


            if (!ok) {
                // Any tap that does not produce a path gives a random speech instead.
                mPlayerSpeeches.speechRandom("direction_path_not_visible", 3, false);
            }

            return ok;
        }

        @Override
        public boolean longPress (float x, float y) {
            return false;
        }

        @Override
        public boolean fling (float velocityX, float velocityY, int button) {
            return false;
        }

        @Override
        public boolean pan (float x, float y, float deltaX, float deltaY) {
            // Non-zero deltas from each pan are turned into a direction change.
            return changePlayerDirection(deltaX, deltaY);
        }

        @Override
        public boolean panStop (float x, float y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean zoom (float initialDistance, float distance) {
            return false;
        }

        @Override
        public boolean pinch (Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
            return false;
        }
    };

    /**
     * Like the other handlers here, it defers the work to the rendering thread with postRunnable.
     */
    @Subscribe
    public void onMazePathMessageEvent(final MazePathMessageEvent event) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                mMazeRenderer.setPath(getMazePathFromMessage(event.getMessage()));
            }
        });
    }


    /**
     * Pairs the x and y lists by index, using the count of the x list.
     */
    private List<MazeMap.Coord> getMazePathFromMessage(final MazeProtocol.MazePathMessage msg) {
        int count = msg.getXCount();
        List<MazeMap.Coord> path = new ArrayList<>();
        for (int i = 0; i < count; ++i) {
            path.add(new MazeMap.Coord(msg.getX(i), msg.getY(i)));
        }

        return path;
    }


    @Subscribe
    public void onMazePickUpItemMessageEvent(final MazePickUpItemMessageEvent event) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                MazeProtocol.UserItemProto p = event.getMessage().getItem();
                // When the bar accepts the item and now holds exactly 3, existing receive windows
                // are shifted up once more, because showReceiveItemWindow starts placing new
                // windows above the taller bar.
                boolean isShowReceiveWindow = mBottomItemsContanerLayout.addUserItem(p, true);
                if (isShowReceiveWindow && mBottomItemsContanerLayout.getCountItems() == 3) {
                    moveReceiveItemWindowsToUp();
                }
                mUserItems.put(p.getUniqueId(), p);

                // Briefly zooms in, but only from normal zoom, so an active zoom-out or full view
                // is not overridden.
                if (mMazeRenderer.getZoomController().isNormalZoom()) {
                    mMazeRenderer.getZoomController().tempZoom(1, 1.5f);
                }

                ItemType type = ItemType.valueOf(p.getType());
                mPlayerSpeeches.speechPickUpItem(type);
                showReceiveItemWindow(p);

                // The pickup sound plays only for types that can be picked up; the speech and
                // receive window appear for every item.
                if (type.isCanPickup()) {
                    SoundManager.play(SoundManager.SoundItem.ITEM_PICKUP);
                }
            }
        });
    }

    /**
     * The item count is read before the existing windows move. The new window sits at the right
     * edge, at y 50 with two items or fewer and 10 above the bar's height with three or more.
     */
    private void showReceiveItemWindow(MazeProtocol.UserItemProto item) {
       int counts = mBottomItemsContanerLayout.getCountItems();
       moveReceiveItemWindowsToUp();
       ReceiveItemWindow window = new ReceiveItemWindow(item);
       window.setPosition(getHUDStage().getWidth() - window.getWidth() - 2,
               10 + ((counts > 2) ? mBottomItemsContanerLayout.getHeight() : 40));
       getHUDStage().addActor(window);
    }

    private void moveReceiveItemWindowsToUp() {
       // The array backs a libGDX Array and can hold null slots past its size; instanceof is false
       // for null, so those slots are skipped.
       for (Actor a : getHUDStage().getActors().items) {
           if (a instanceof ReceiveItemWindow) {
               // Each window moves up by its own height plus 5 over half a second, stacking older
               // windows above the new one.
               float shiftHeight = a.getHeight() + 5;
               a.addAction(Actions.moveBy(0, shiftHeight, 0.5f));
           }
       }
    }

    @Subscribe
    public void onUseItemMessageEvent(final UseItemMessageEvent event) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                MazeProtocol.UserItemProto p = event.getMessage().getItem();
                ItemType type = ItemType.valueOf(p.getType());
                // An item with durability left keeps the updated copy from the server; at zero it
                // is removed from the map.
                if (p.getDurability() > 0) {
                    mUserItems.put(p.getUniqueId(), p);
                } else {
                    mUserItems.remove(p.getUniqueId());
                }

                mPlayerSpeeches.speechUseItem(p, type);
            }
        });
    }

    @Subscribe
    public void onLostItemMessageEvent(final LostItemMessageEvent event) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // The speech and bar update only happen when the id was actually held.
                MazeProtocol.UserItemProto p = mUserItems.remove(event.getMessage().getUniqueId() );
                if (p != null) {
                    mPlayerSpeeches.speech("speech_lost_item");
                    mBottomItemsContanerLayout.removeUserItem(ItemType.valueOf(p.getType()));
                }
            }
        });
    }

    @Subscribe
    public void onNPCStartMeetingMessageEvent(final NPCStartMeetingMessageEvent event) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                MazeItemObject npcObject = mMap.getItemObjects().get(event.getMessage().getNpcId() );
                if (npcObject != null) {
                    boolean isPassNPC = event.getMessage().getPass();

                    mPlayerSpeeches.speechStartNPCMeeting(npcObject.getType(), isPassNPC);
                    // Meeting length in seconds, for example 4 ticks at 250 ms gives 1.0; the zoom
                    // lasts one second longer than the meeting.
                    float duration = (( float)event.getMessage().getMeetingTicks() * mTickDuration)/1000f;
                    mMazeRenderer.getZoomController().tempZoom(1, 1 + duration);
                    mPlayerSpeeches.speechEndNPCMeeting(npcObject.getType(), isPassNPC, duration);
                    tryTalkNPC(npcObject, isPassNPC);
                    SoundManager.playNPCSound(npcObject.getType());
                    // The planned tap path is dropped only when the NPC blocks the player and its
                    // type is not a passing one.
                    if (!isPassNPC && !npcObject.getType().isPassingNPC() ) {
                        mMazeRenderer.clearPlayerDirectionPath();
                    }
                }
            }
        });
    }

    /**
     * Builds the speech key from the lower-cased type and the outcome; for example, NPC_DRAGON
     * that lets the player pass gives npc_speech_npc_dragon_pass.
     */
    private void tryTalkNPC(MazeItemObject npcObject, boolean isPassNPC) {
        MazeActorBase<MazeObject> actor = mMazeRenderer.getNPCMouth(npcObject.getId());
        if (actor != null) {
            actor.trySpeechByCodeAlignPlayer(
            ("npc_speech_" + npcObject.getType().name().toLowerCase() + "_" + (isPassNPC ? "pass" : "dontpass")),
                    mPlayer);
        }
    }

    @Subscribe
    public void onGameTickMessageEvent(final GameTickMessageEvent event) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // The count is kept locally rather than taken from the message tick.
                ++mInMazeTicks;
                mTimeWidget.setTime(getInGameTimeStr());

                if (event.getMessage().getEnterPlayersCount() > 0) {
                    mMazeRenderer.addNewPlayers(event.getMessage().getEnterPlayersList());
                }

                if (event.getMessage().getLeavePlayersCount() > 0) {
                    mMazeRenderer.removeActorsByIds(event.getMessage().getLeavePlayersList());
                }

                if (event.getMessage().getAppearedAnimalsCount() > 0) {
                    mMazeRenderer.addAnimals(event.getMessage().getAppearedAnimalsList());
                }

                if (event.getMessage().getGoneAnimalsCount() > 0) {
                    mMazeRenderer.removeActorsByIds(event.getMessage().getGoneAnimalsList());
                }

                MazeItemObject objUnderfoot = mMap.findItem(mPlayer.getMazeCoord());
                if (objUnderfoot != null) {
                    processItemUnderfoot(objUnderfoot);
                }

                // Buff sets must be refreshed here, before speeches, the torch and the buffs
                // layout read them later in this tick.
                syncUsersBuffs(event.getMessage().getPlayersBuffsList());

                for (MazeProtocol.MazeDynamicObjectProto objProto : event.getMessage().getDynamicObjectsList()) {
                    // Each object gets the message tick directly, because mServerTick is only
                    // updated afterwards.
                    mMazeRenderer.updateDynamicObject(objProto, event.getMessage().getTick());
                }

                mServerTick = event.getMessage().getTick();
                mMazeRenderer.gameTick(mServerTick);
                mMazeRenderer.setPickUpItemsIds(event.getMessage().getPickUpItemsIdsList());
                if (mPlayerSpeeches != null) {
                    mPlayerSpeeches.gameTick(mServerTick);
                }

                // Best time arrives in seconds and is converted to milliseconds. Once shown, the
                // widget stays visible on ticks that carry no best time.
                mBestTime = event.getMessage().hasBestTime() ? event.getMessage().getBestTime() : null;
                if (mBestTime != null) {
                    mBestTimeWidget.setVisible(true);
                    mBestTimeWidget.setTime(Utils.getDurationShort(mBestTime.getTime() * 1000));
                }

                mPlayerBuffs.clear();
                for (MazeProtocol.BuffProto buff : event.getMessage().getPlayersBuffsList()) {
                    if (buff.getUserId() == mPlayer.getInGameId()) {
                        mPlayerBuffs.add(buff);
                    }
                }
                processPlayerBuffs();

                if (event.getMessage().getUserEventsCount() > 0) {
                    processUserServerEvents(event.getMessage().getUserEventsList());
                }

                // The dialog stays only while the server keeps sending the step count; the first
                // tick without it hides and drops the dialog.
                if (event.getMessage().hasLeftStepToFinish()) {
                    showLeftStepTOFinishDialog(event.getMessage().getLeftStepToFinish(), event.getMessage().getNearToFinishPlayer());
                } else if (mLeftStepToFinishDialog != null) {
                    mLeftStepToFinishDialog.hide();
                    mLeftStepToFinishDialog = null;
                }
                processNearAnimals();
                checkExistsHint();

                mLastDirection = null;
            }
        });
    }

    /**
     * Plays each returned animal's sound on every tick.
     */
    private void processNearAnimals() {
        List<Animal> animals = mMazeRenderer.listNearAnimal(1);
        for(Animal a : animals) {
            SoundManager.playAnimalSound(a.getType());
        }
    }

    /**
     * Shield and mirror events both show the magic-shield effect on the affected user.
     */
    private void processUserServerEvents(final List<MazeProtocol.UserServerEventProto> userEventsList) {
        for (MazeProtocol.UserServerEventProto obj : userEventsList) {
            MazeProtocol.UserServerEventProto.TypeUserEvent eventType = obj.getType();
            if (eventType == MazeProtocol.UserServerEventProto.TypeUserEvent.CURSE_SHIELD ||
                eventType == MazeProtocol.UserServerEventProto.TypeUserEvent.CURSE_MIRROR) {

                mMazeRenderer.addReceiveBuffEffect(obj.getUserId(), BuffType.MAGIC_SHIELD);
            }
        }
    }

    /**
     * For example, 120 ticks at 500 ms gives 60000 ms.
     */
    private String getInGameTimeStr() {
       return Utils.getDurationShort(mInMazeTicks * mTickDuration);
    }

    /**
     * Every known player's buff set is cleared first and then rebuilt, so buffs missing from this
     * tick disappear. Buffs for ids with no local player are skipped for the set, but a newly
     * received buff still triggers its effect.
     */
    private void syncUsersBuffs(List<MazeProtocol.BuffProto> allBuffs) {
        for (Player p : mMazeRenderer.listPlayers()) {
            p.getBuffTypes().clear();
        }

        for (MazeProtocol.BuffProto i : allBuffs) {
           Player p = mMazeRenderer.getPlayerById(i.getUserId());
           if (p != null) {
               p.getBuffTypes().add(BuffType.valueOf(i.getType()));
           }

           if (i.getReceiveNow()) {
               onUserReceiveNewBuff(i);
           }
        }
    }

    /**
     * Only curses that land on the local player add a speech and sound, while the visual effect is
     * shown for any user.
     */
    private void onUserReceiveNewBuff(MazeProtocol.BuffProto i) {
        BuffType buffType = BuffType.valueOf(i.getType());
        if (buffType.isCurse()) {
            if (i.getUserId() == mPlayer.getInGameId()) {
                mPlayerSpeeches.speechReceiveCurse(buffType);
                SoundManager.play(SoundManager.SoundItem.CURSE);
            }
        }

        mMazeRenderer.addReceiveBuffEffect(i.getUserId(), buffType);
    }

    /**
     * LIGHT and MAGIC_LIGHT both give the torch, and RAVEN shortens the zoom-out button's reset
     * value from 10 to 2.5.
     */
    private void processPlayerBuffs() {
        mMazeRenderer.setHaveTorch((mPlayer.getBuffTypes().contains(BuffType.LIGHT) || mPlayer.getBuffTypes().contains(BuffType.MAGIC_LIGHT)));
        mBuffsLayout.updateBuffLeftTick(mPlayerBuffs, mTickDuration);

        mMazeRenderer.setPathVisible(mPlayer.getBuffTypes());
        mZoomOutButton.setZoomOutRebootTime(mPlayer.getBuffTypes().contains(BuffType.RAVEN) ? 2.5f : 10);
    }

    /**
     * Only a watchtower does anything, and only at normal zoom, so standing on it for more ticks
     * does not restart the view. The bird and eagle sound appear only when the map is not at
     * night.
     */
    private void processItemUnderfoot(MazeItemObject obj) {
        if (obj.getType() == ItemType.WATCHTOWER) {
            if (getZoomController().isNormalZoom()) {
                getZoomController().showFullMaze(5f);
                if (!mMap.isNight()) {
                    mMazeRenderer.getMazeStage().addActor(BirdActor.createFromTower(obj.getMazeCoord()));
                    SoundManager.play(SoundManager.SoundItem.EAGLE);
                }
            }
        }
    }

    private MazeZoomController getZoomController() {
        return mMazeRenderer.getZoomController();
    }


    public MazeMap getMap() {
        return mMap;
    }

    public int getInMazeTicks() {
        return mInMazeTicks;
    }

    /**
     * Converts seconds to whole ticks, truncating; for example, 1.5 s at 250 ms ticks gives 6.
     */
    public int toTicks(float duration) {
        return (int)((1000 * duration) / mTickDuration);
    }

    /**
     * Returns the first match in the concurrent map's iteration order, which is unspecified when
     * several items share a type.
     */
    public MazeProtocol.UserItemProto findPlayerItemByType(ItemType type) {
        String typeString = type.name();
        for (MazeProtocol.UserItemProto i : mUserItems.values()) {
            if (typeString.equals(i.getType())) {
                return i;
            }
        }
        return null;
    }

    /**
     * The map item's unique id is derived with this maze's unique id and checked against the held
     * items.
     */
    public boolean isPlayerHaveThisItem(MazeItemObject mazeItemObj) {
        return mUserItems.containsKey(mazeItemObj.getUniqueId(mLabUniqueId));
    }

    public boolean isVisibleMazeItemObject(int objectId) {
       return mMazeRenderer.isVisibleItemObject(objectId);
    }

    @Subscribe
    public void onFinishMessageEvent(final FinishMessageEvent event) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                getGame().setScreen(new FinishScreen(getGame(), event.getMessage()));
            }
        });
    }

    /**
     * Converts each cell's centre to screen pixels and rejects the path when any centre falls off
     * screen; points exactly on an edge still count as visible.
     */
    private boolean isAllPathVisible(List<MazeMap.Coord> path) {
       MazeRenderer.MazeStage stage =  mMazeRenderer.getMazeStage();
       for (MazeMap.Coord cd : path) {
           // center of the 128-unit cell
           Vector2 v = stage.stageToScreenCoordinates(new Vector2(cd.x * MazeRenderer.MAZE_CELL_SIZE + 64,
                   cd.y * MazeRenderer.MAZE_CELL_SIZE + 64));
           if (v.x < 0 || v.x > Gdx.graphics.getWidth() || v.y < 0 || v.y > Gdx.graphics.getHeight())
           {
               return false;
           }
       }

       return true;
    }

    /**
     * Uses the dominant axis and ignores moves under 5 units on it. For example, deltaX -8 and
     * deltaY 3 gives LEFT, and positive deltaY gives BOTTOM. A direction equal to the last one
     * sent is not sent again.
     */
    private boolean changePlayerDirection(float deltaX, float deltaY) {
        float dx = Math.abs(deltaX);
        float dy =  Math.abs(deltaY);
        MazeDynamicObject.DIRECTION direction = null;

        if (dx > dy) {
            if (dx < 5) {
                return false;
            }
            direction = deltaX > 0 ? MazeDynamicObject.DIRECTION.RIGHT : MazeDynamicObject.DIRECTION.LEFT;
        } else {
            if (dy < 5) {
                return false;
            }
            direction = deltaY > 0 ? MazeDynamicObject.DIRECTION.BOTTOM : MazeDynamicObject.DIRECTION.TOP;
        }
        if (mLastDirection == null || mLastDirection != direction) {
            getGame().getClient().direction(direction, mServerTick, mPlayer.getMazeCoord());
            mLastDirection = direction;
            // Stores the turn locally and clears any tap path, so a swipe overrides an earlier tap
            // route.
            mPlayer.getMazeObject().setNextDirection(direction);
            mMazeRenderer.clearPlayerDirectionPath();
            mMazeRenderer.updatePlayerDirectionPath();
            Log.d("@@@@", "new direction: " + direction.name() +" " + deltaX +" " + deltaY);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Works only when the button's cooldown has finished, zooming to 2.5 for 3 seconds and then
     * restarting the cooldown.
     */
    private void tempZoomOut() {
       if (mZoomOutButton.isReadyForZoom()) {
           getZoomController().tempZoom(2.5f, 3f);
           mZoomOutButton.startZoomOutCounter();
           SoundManager.play(SoundManager.SoundItem.BIRD_FLAP);
       }
    }

    @Subscribe
    public void OnDisonnectReasonMessageEvent(final DisonnectReasonMessageEvent event) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Only a login from another device shows a message; other reasons are ignored
                // here.
                MazeProtocol.DisconnectReasonMessage.Reason reason = event.getMessage().getReason();
                if (reason == MazeProtocol.DisconnectReasonMessage.Reason.CONNECT_OTHER_DEVICE) {
                    showDisonnectMessage(LanguagesManager.string("disconnect_reason_other_device_enter"));
                }
            }
        });
    }

    /**
     * Returns the live synchronized list, which is rebuilt on every tick.
     */
    public List<MazeProtocol.BuffProto> getPlayerBuffs() {
        return mPlayerBuffs;
    }

    /**
     * Always consumes the back key and returns to the main menu.
     */
    @Override
    protected boolean onBackKey() {
        getGame().toMainMenu();
        return true;
    }

    /**
     * Night takes precedence over ground type, so a night sand maze plays maze_night; any ground
     * not listed falls back to maze_green.
     */
    @Override
    public String getMusicTheme() {

        if (mMap.isNight()) {
            return "maze_night";
        }
        if (mMap.getGroundCode() == GroundType.COLDWATER) {
            return "maze_winter";
        }
        if (mMap.getGroundCode() == GroundType.DIRTY || mMap.getGroundCode() == GroundType.DIRTYHOLE || mMap.getGroundCode() == GroundType.LAVA) {
            return "maze_dirty";
        }

        if (mMap.getGroundCode() == GroundType.SAND) {
            return "maze_desert";
        }

        return "maze_green";
    }

    public static final float START_ZOOM_DELAY = 5f;
}
