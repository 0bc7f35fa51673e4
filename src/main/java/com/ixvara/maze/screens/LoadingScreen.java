/*
 * Holds a progress indicator while the client logs in, then picks the next screen from server
 * messages. Event-bus handlers drive it. A connection event triggers a login on a new thread. A
 * login error retries once with the token cleared, and a second error resets the credential type
 * and returns to sign-in. Maze-enter and hall messages lead to the game, player-creation or hall
 * screen. All screen switches are posted to the libGDX application thread.
 */
package com.ixvara.maze.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.ixvara.maze.CredentialsManager;
import com.ixvara.maze.MazeGame;
import com.ixvara.maze.client.events.ConnectionEvent;
import com.ixvara.maze.client.events.LoginErrorMessageEvent;
import com.ixvara.maze.client.events.MazeEnterMessageEvent;
import com.ixvara.maze.client.events.MazeHallMessageEvent;
import com.ixvara.maze.protocol.MazeProtocol;
import com.ixvara.maze.ui.UIUtils;
import com.squareup.otto.Subscribe;

public class LoadingScreen extends ScreenWithGameTitle {
    private Image mProgress;
    /**
     * Set after the first login error, so only one retry with a cleared token is made.
     */
    private boolean mTryClearToken = false;

    public LoadingScreen(MazeGame game, boolean requestGateway) {
        super(game, requestGateway);
        createUI();
    }

    protected void createUI() {
        mProgress = UIUtils.createProgress(getHUDStage(), true);
        getHUDStage().addActor(mProgress);
    }

    @Subscribe
    public void onConnectionEvent(ConnectionEvent e) {
        sendLoginMessage(false);
    }

    private void sendLoginMessage(final boolean clearToken) {
        final CredentialsManager.ICredentialsSource credetialsSource = CredentialsManager.INSTANCE.getCredentialsSource(getGame());
        // Records the credential provider in analytics dimension 1 before each login attempt.
        getGame().getGoogleGame().setAnalyticsDimension(1, credetialsSource.getProvider());

        // The client login call runs on its own thread, not on the caller's thread.
        new Thread() {
            @Override
            public void run() {
                getGame().getClient().login(credetialsSource.getLogin(), credetialsSource.getToken(clearToken),
                                            credetialsSource.getProvider());
            }
        }.start();
    }

    @Subscribe
    public void onLoginErrorMessageEvent(LoginErrorMessageEvent e) {
        // The flag is set after the retry thread starts. Any later error event then takes the else
        // branch.
        if (!mTryClearToken) {
            sendLoginMessage(true);
            mTryClearToken = true;
        } else {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Clears the stored credential type so sign-in starts fresh on the Google
                    // sign-in screen.
                    CredentialsManager.INSTANCE.resetCredentialsType();
                    getGame().setScreen(new GoogleSignInScreen(getGame()));
                }
            });
        }
    }

    @Subscribe
    public void onMazeEnterMessageEvent(final MazeEnterMessageEvent e) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                getGame().setScreen(new GameScreen(getGame(), e.getMessage()));
            }
        });
    }

    @Subscribe
    public void onMazeHallMessageEvent(final MazeHallMessageEvent e) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                MazeProtocol.MazeHallMessage hallMessage = e.getMessage();
                // A hall message with no player means the account has none yet, so player creation
                // comes first.
                if (!hallMessage.hasPlayer()) {
                    getGame().setScreen(new CreatePlayerScreen(getGame()));
                } else {
                    getGame().setScreen(new HallScreen(getGame(), hallMessage));
                }
            }
        });
    }

    @Override
    public String getMusicTheme() {
        return "main_theme";
    }
}
