/*
 * Base for the game's screens: it owns a HUD stage with a fixed 480x800 virtual size, routes
 * keyboard input, and reacts to server events that every screen must handle. Events arrive through
 * the game's event bus. The private listener object is registered in the constructor, while the
 * screen itself is registered only between show and hide, so subclass @Subscribe methods fire only
 * while the screen is visible. Each event handler hands its UI work to the render thread with
 * Gdx.app.postRunnable. Subclasses customise behaviour by overriding the protected hooks, such as
 * onBackKey, renderBeforeHUD and onDisonnectReasonMessage.
 */
package com.ixvara.maze.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.MazeGame;
import com.ixvara.maze.client.events.DisonnectReasonMessageEvent;
import com.ixvara.maze.client.events.MazeHaveWinnerMessageEvent;
import com.ixvara.maze.client.events.NeedUpdateClientEvent;
import com.ixvara.maze.client.events.ServerUnavaliableEvent;
import com.ixvara.maze.protocol.MazeProtocol;
import com.ixvara.maze.ui.MessageDialog;
import com.ixvara.maze.ui.NeedUpgradeDialog;
import com.squareup.otto.Subscribe;

abstract public class AbstractScreen implements Screen {

    public static final float VIRTUAL_HEIGHT = 800;
    public static final float VIRTUAL_WIDTH = 480;

    private final MazeGame mGame;
    private final Stage mHUDStage;

    private Object mBusEventListener;
    /**
     * Sits last in every multiplexer, so the stage and any subclass processors see a key first.
     * BACK is always reported as handled; the app exits unless onBackKey returns true.
     */
    private InputProcessor mScreenKeyProcessor = new InputAdapter() {
        @Override
        public boolean keyDown(int keycode) {
            boolean procesed = false;
            if (keycode == Input.Keys.BACK) {
                procesed = true;
                boolean exitProcessed = onBackKey();
                if (!exitProcessed) {
                    Gdx.app.exit();
                }
            }
            return procesed;
        }
    };

    /**
     * Set once a disconnect has been dealt with, either by a subclass hook or by the message
     * dialog, so a later ServerUnavaliableEvent does not replace that outcome with
     * ServerOfflineScreen.
     */
    private boolean mDisconnectProcessed = false;

    public AbstractScreen(MazeGame game) {
        mGame = game;
        // The third argument keeps the aspect ratio when the stage is fitted to the real screen.
        mHUDStage = new Stage(VIRTUAL_WIDTH, VIRTUAL_HEIGHT, true);
        createBusEventListener();
        // This listener stays registered from construction until hide, even before show is called.
        mGame.getEventBus().register(mBusEventListener);
    }

    public MazeGame getGame() {
        return mGame;
    }

    public Stage getHUDStage() {
        return mHUDStage;
    }

    protected String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public void show() {
        mGame.getEventBus().register(this);
        // The stage comes first so that UI actors consume touches and keys before the BACK handler
        // runs. Catching the back key stops the platform from acting on BACK itself.
        InputMultiplexer multiplexer = new InputMultiplexer(mHUDStage, mScreenKeyProcessor);
        Gdx.input.setInputProcessor(multiplexer);
        Gdx.input.setCatchBackKey(true);
    }

    /**
     * Replaces the whole input chain. The HUD stage is included only if the caller passes it, and
     * the BACK processor is always appended last.
     */
    protected void setInputProcessors(InputProcessor ...processors) {
        InputMultiplexer multiplexer = new InputMultiplexer(processors);
        multiplexer.addProcessor(mScreenKeyProcessor);
        Gdx.input.setInputProcessor(multiplexer);
    }

    @Override
    public void resize(int width, int height) {

    }

    /**
     * Returning false, as this default does, makes BACK exit the application.
     */
    protected boolean onBackKey() {
        return false;
    }

    /**
     * Hide ends the screen's life: both bus registrations are removed and the HUD stage is
     * disposed. This is why callers create a new screen for each setScreen.
     */
    @Override
    public void hide() {
        if (mBusEventListener != null) {
            mGame.getEventBus().unregister(mBusEventListener);
        }
        mGame.getEventBus().unregister(this);
        dispose();
    }

    @Override
    public void pause() {}

    @Override
    public void resume() {}

    @Override
    public void render(float delta) {
        mHUDStage.act(delta);

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Subclasses draw here, after the clear and before the HUD, so HUD actors always appear on
        // top of their output.
        renderBeforeHUD(delta);

        mHUDStage.draw();
    }

    protected void renderBeforeHUD(float delta) {

    }

    @Override
    public void dispose() {
        MazeGame.LOGGER.info("Disposing screen: " + getName());
        mHUDStage.dispose();
    }

    public boolean isWithTopAdBanner() {
        return false;
    }

    // -----------------------------------------------------------------------------------------------------
    private void createBusEventListener() {
        mBusEventListener = new Object() {
            @Subscribe
            public void onMazeHaveWinnerMessageEvent(final MazeHaveWinnerMessageEvent event) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        onHaveWinnerMessage(event.getMessage());
                    }
                });
            }
            @Subscribe
            public void OnServerUnavaliableEvent(ServerUnavaliableEvent event) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped if a disconnect reason was already handled, so the player stays
                        // on the disconnect dialog instead of being sent to the offline screen.
                        if (!mDisconnectProcessed) {
                            getGame().setScreen(new ServerOfflineScreen(getGame()));
                        }
                    }
                });
            }

            @Subscribe
            public void OnDisonnectReasonMessageEvent(final DisonnectReasonMessageEvent event) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // A true return from the subclass means it handled this reason itself, and
                        // no default dialog is shown.
                        if (onDisonnectReasonMessage(event.getMessage().getReason())) {
                            mDisconnectProcessed = true;
                        }
                        else {
                            String msg = getDisconnectReasonText(event.getMessage());
                            if (msg != null) {
                                showDisonnectMessage(msg);
                            }
                        }
                    }
                });
            }

            @Subscribe
            public void OnNeedUpdateClientEvent(final NeedUpdateClientEvent event) {
                // The analytics event is sent on the bus thread right away; only the dialog is
                // deferred to the render thread.
                getGame().sendAnalyticsEvent("server", "need_update");
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        new NeedUpgradeDialog(){
                            @Override
                            protected void openGooglePlay() {
                                getGame().openUpdateGameDistantion();
                            }
                        }.show(getHUDStage());
                    }
                });
            }
        };
    }

    protected boolean onDisonnectReasonMessage(MazeProtocol.DisconnectReasonMessage.Reason reason) {
        return false;
    }

    protected void onHaveWinnerMessage(MazeProtocol.MazeHaveWinnerMessage mazeHaveWinnerMessage) {

    }

    /**
     * Closing the dialog always leads to the main menu, whichever screen was showing.
     */
    protected void showDisonnectMessage(String text) {
        mDisconnectProcessed = true;
        new MessageDialog(text){
            @Override
            public void hide() {
                getGame().setScreen(new MainMenuScreen(getGame()));
            }
        }.show(getHUDStage());
    }

    protected String getDisconnectReasonText(MazeProtocol.DisconnectReasonMessage message) {
        MazeProtocol.DisconnectReasonMessage.Reason reason = message.getReason();
        // Only these two reasons have text. Any other reason returns null and no dialog is
        // shown.
        switch (reason) {
            case CONNECT_OTHER_DEVICE:
                return LanguagesManager.string("disconnect_reason_other_device_enter");

            case HAVE_OTHER_DEVICE:
                return LanguagesManager.string("disconnect_reason_have_other_device");
        }
        return null;
    }

    /**
     * Null means the screen asks for no particular music.
     */
    public String getMusicTheme() {
        return null; // default
    }
}
