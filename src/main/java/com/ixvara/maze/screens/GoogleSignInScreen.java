/*
 * Offers Google sign-in or anonymous entry. A timer task polls the Google connection every 0.25 s.
 * When signed in, it records Google credentials and opens the main menu. While connecting, it
 * hides both buttons behind a progress image. On failure, it shows the buttons again and stops
 * polling. The anonymous path reuses stored anonymous credentials or asks the server to register;
 * the reply event saves the login and token and opens the main menu.
 */
package com.ixvara.maze.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.ixvara.maze.CredentialsManager;
import com.ixvara.maze.CredentialsManager.CredentialsType;
import com.ixvara.maze.IGoogleGameActionResolver;
import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.MazeGame;
import com.ixvara.maze.client.events.AnonUserCredentialsMessageEvent;
import com.ixvara.maze.ui.MessageYesNoDialog;
import com.ixvara.maze.ui.UIUtils;
import com.squareup.otto.Subscribe;

public class GoogleSignInScreen extends ScreenWithGameTitle {

    private Group mSignInButton;
    private Image mProgress;
    private Timer.Task mProcessConnectonStatusTask;
    private Group mAnonButton;

    public GoogleSignInScreen(MazeGame game) {
        super(game, true);

        // If none of the three states applies, a tick leaves the UI unchanged and polling
        // continues.
        mProcessConnectonStatusTask = new Timer.Task() {
            @Override
            public void run() {
                IGoogleGameActionResolver googleGame = getGame().getGoogleGame();
                if (googleGame.getSignedInGoogle()) {
                    CredentialsManager.INSTANCE.setCredentialsType(
                            CredentialsType.GOOGLE);
                    getGame().setScreen(new MainMenuScreen(getGame()));
                } else if (googleGame.isCurrentyConnecting()) {
                    mSignInButton.setVisible(false);
                    mAnonButton.setVisible(false);
                    mProgress.setVisible(true);
                } else if (googleGame.isSignInFailure()) {
                    mSignInButton.setVisible(true);
                    mAnonButton.setVisible(true);
                    mProgress.setVisible(false);
                    // Polling ends here; a later Google click restarts it through
                    // runProcessConnectionStatusTask.
                    mProcessConnectonStatusTask.cancel();
                }
            }
        };

        mSignInButton = UIUtils.createSignInButton(LanguagesManager.string("sign_in_with_google"), new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                doGoogleSignIn();
            }
        });
        mSignInButton.setPosition((getHUDStage().getWidth() - mSignInButton.getWidth())/2.0f, 360.0f);
        getHUDStage().addActor(mSignInButton);

        mAnonButton = UIUtils.createSignInButton(LanguagesManager.string("sign_in_anon"), new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showAnonymousEnterDialog();
            }
        });
        // The anonymous button sits 10 units below the Google button.
        mAnonButton.setPosition((getHUDStage().getWidth() - mAnonButton.getWidth())/2.0f,
                mSignInButton.getY() - mAnonButton.getHeight() - 10.0f);
        getHUDStage().addActor(mAnonButton);


        mProgress = UIUtils.createProgress(getHUDStage(), true);
        getHUDStage().addActor(mProgress);

        CredentialsType credentialType = CredentialsManager.INSTANCE.getCredentialsType();
        boolean currentyConnecting = getGame().getGoogleGame().isCurrentyConnecting();

        // Sign-in starts automatically only when the saved credentials are Google, no earlier
        // attempt failed, and no connection is already in progress.
        boolean autoGoogleSignIn =
                credentialType == CredentialsType.GOOGLE &&
                !getGame().getGoogleGame().isSignInFailure() &&
                !currentyConnecting;

        if (autoGoogleSignIn) {
            getGame().getGoogleGame().signinGoogle();
            mProgress.setVisible(true);
            mSignInButton.setVisible(false);
            mAnonButton.setVisible(false);
        } else {
            mProgress.setVisible(currentyConnecting);
            mSignInButton.setVisible(!currentyConnecting);
            mAnonButton.setVisible(!currentyConnecting);
        }

        // Polling starts in every case, so an automatic, ongoing or later connection is tracked.
        runProcessConnectionStatusTask();
    }

    protected void doSignInAnon() {
        if (CredentialsManager.INSTANCE.isHaveAnonCredetials()) {
            CredentialsManager.INSTANCE.setCredentialsType(CredentialsType.ANON);
            getGame().setScreen(new MainMenuScreen(getGame()));
        } else {
            // Polling is stopped before registering, so a Google state change cannot open the main
            // menu while the registration reply is pending.
            if (mProcessConnectonStatusTask.isScheduled()) {
                mProcessConnectonStatusTask.cancel();
            }
            getGame().getClient().sendRequestRegisterAnonUser();
        }
    }

    private void runProcessConnectionStatusTask() {
        // Cancelling first makes the task restart with an immediate run instead of keeping its
        // earlier schedule.
        if (mProcessConnectonStatusTask.isScheduled()) {
            mProcessConnectonStatusTask.cancel();
        }
        // Zero initial delay, then a run every 0.25 s on the static libGDX Timer, not a
        // screen-owned one.
        Timer.schedule(mProcessConnectonStatusTask, 0, 0.25f);
    }

    @Override
    public void hide() {
        super.hide();
        // The polling task is cancelled on hide, so it cannot switch screens after this screen is
        // left.
        if (mProcessConnectonStatusTask.isScheduled()) {
            mProcessConnectonStatusTask.cancel();
        }
    }

    protected void doGoogleSignIn() {
        getGame().getGoogleGame().signinGoogle();
        mSignInButton.setVisible(false);
        mAnonButton.setVisible(false);
        mProgress.setVisible(true);
        runProcessConnectionStatusTask();
    }

    @Subscribe
    public void onAnonUserCredentialsMessageEvent(final AnonUserCredentialsMessageEvent event) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Runs on the render thread: the login and token are saved first, so later
                // sessions take the stored-credentials branch of doSignInAnon.
                CredentialsManager.INSTANCE.saveAnonCredentials(event.getAnonLogin(), event.getAnonToken());
                getGame().setScreen(new MainMenuScreen(getGame()));
            }
        });
    }

    private void showAnonymousEnterDialog() {
        // Anonymous entry needs confirmation of the warning; No just closes the dialog.
        new MessageYesNoDialog(LanguagesManager.string("anon_player_warning")) {
            @Override
            protected void onYesButton() {
                doSignInAnon();
            }

            @Override
            protected void onNoButton() {}
        }.show(getHUDStage());
    }
}
