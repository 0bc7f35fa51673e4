/*
 * Runs the main menu, which waits for the gateway server to name a default world server before
 * showing its buttons. show() sends the first gateway request, and OnGatewayConnectEvent stores
 * the returned server, reveals the buttons, refreshes the online count and schedules
 * mUpdateServerStatusTask. That task sends the request again five seconds later, so each reply
 * leads to another poll until hide() cancels the pending task. The enter button then sends the
 * player to the intro help or the loading screen, or shows a dialog if the server reports "full".
 */
package com.ixvara.maze.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.ixvara.maze.CredentialsManager;
import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.MazeGame;
import com.ixvara.maze.client.events.GatewayConnectEvent;
import com.ixvara.maze.ui.AnimatedImage;
import com.ixvara.maze.ui.MessageDialog;
import com.ixvara.maze.ui.SoundOptionDialog;
import com.ixvara.maze.ui.UIUtils;
import com.squareup.otto.Subscribe;

public class MainMenuScreen extends ScreenWithGameTitle {

	private Group mExitButton;
	private AnimatedImage mProgress;
	private HorizontalGroup mButtonsGroup;
	private GatewayConnectEvent.WorldServer mServer;
	
	private Label mOnlineLabel;
	
	/**
	 * Runs once per scheduling, and the reply to its request reaches OnGatewayConnectEvent, which
	 * schedules it again.
	 */
	private Timer.Task mUpdateServerStatusTask = new Timer.Task() {
		
		@Override
		public void run() {
			getGame().getClient().sendRequestToGatewayServer();
		}
	};
	
	/**
	 * Built in a field initializer, so it reads mServer only when clicked; it stays hidden until
	 * showButtons, which runs only after mServer has been set.
	 */
	private Group mEnterButton = UIUtils.createTextButtonLongPushed(LanguagesManager.string("to_maze_button"),
			new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if ("full".equals(mServer.getStatus())) {
						showFullServerDialog();
					} else {
						Preferences pref = Gdx.app.getPreferences("general_options");
						// The flag defaults to false, so the first entry goes to the intro screen;
						// the flush at the end stores true, so later entries go straight to
						// loading and connecting.
						if (pref.getBoolean("intro_help_view3", false)) {
							getGame().setScreen(new LoadingScreen(getGame(), true));
							getGame().getClient().connectToMazeServer(mServer);
						} else {
							// first entry shows the intro help before connecting
							getGame().setScreen(new IntroHelpScreen(getGame(), mServer));
							pref.putBoolean("intro_help_view3", true);
							pref.flush();
						}
					}
				}
			});
	
	public MainMenuScreen(MazeGame game) {
		super(game, true);
		// The enter button is centred at y = 340, the icon row sits 90 below it, and the exit
		// button and version label take the bottom corners with a 16-pixel margin.
		mEnterButton.setPosition((getHUDStage().getWidth() - mEnterButton.getWidth()) / 2,
				340);
		getHUDStage().addActor(mEnterButton);
		mEnterButton.setVisible(false);

		mProgress = UIUtils.createProgress(getHUDStage(), true);
		getHUDStage().addActor(mProgress);

		mButtonsGroup = new HorizontalGroup();
		mButtonsGroup.setSpacing(20);
		Group leaderboardButton = UIUtils.createSquareButtonPushed("leaderboard_button",
				new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						// Anonymous players get a message dialog instead of the Google
						// leaderboard; the achievements button below follows the same rule.
						if (getGame().isAnonymous()) {
							new MessageDialog(LanguagesManager.string("leaderboards_for_anon")).show(getHUDStage());
						} else {
							getGame().getGoogleGame().showGoogleLeaderboard();
						}
					}
				});
		mButtonsGroup.addActor(leaderboardButton);
		
		Group achivmentButton = UIUtils.createSquareButtonPushed("achivment_button",
				new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						if (getGame().isAnonymous()) {
							new MessageDialog(LanguagesManager.string("achivments_for_anon")).show(getHUDStage());
						} else {
							getGame().getGoogleGame().showGoogleAchievements();
						}
					}
				});
		mButtonsGroup.addActor(achivmentButton);
		
		Group soundButton = UIUtils.createSquareButtonPushed("sound_button",
				new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						new SoundOptionDialog(getGame()).show(getHUDStage());
					}
				});
		mButtonsGroup.addActor(soundButton);
		// The group is sized to its preferred size so that the centring on the next line uses the
		// row's real width.
		mButtonsGroup.setSize(mButtonsGroup.getPrefWidth(), mButtonsGroup.getPrefHeight());
		mButtonsGroup.setPosition((getHUDStage().getWidth() - mButtonsGroup.getPrefWidth()) / 2, mEnterButton.getY() - 90);
		mButtonsGroup.setVisible(false);
		getHUDStage().addActor(mButtonsGroup);
		
		mExitButton = UIUtils.createSquareButtonPushed("exit_button", new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Exit resets the credentials type, signs out of Google and returns to the sign-in
				// screen.
				CredentialsManager.INSTANCE.resetCredentialsType();
				getGame().getGoogleGame().signoutGoogle();
				getGame().setScreen(new GoogleSignInScreen(getGame()));
			}
		});
		mExitButton.setVisible(false);
		mExitButton.setPosition(getHUDStage().getWidth() - mExitButton.getWidth() - 16, 16);
		getHUDStage().addActor(mExitButton);

		Label versionLabel = UIUtils.createLabel(LanguagesManager.string("version") + " "
				+ getGame().getGameVersion(), "text-dark");
		versionLabel.setPosition(16, 16);
		getHUDStage().addActor(versionLabel);
		
		mOnlineLabel = UIUtils.createLabel("", "text-dark");
		// Stacked directly above the version label; it stays empty until the first server event
		// fills it.
		mOnlineLabel.setPosition(16, versionLabel.getY() + versionLabel.getPrefHeight());
		getHUDStage().addActor(mOnlineLabel);
	}
	
	protected void showFullServerDialog() {
		getGame().sendAnalyticsEvent("server", "server_full");
		new MessageDialog(LanguagesManager.string("server_full_message")).show(getHUDStage());
	}
	
	@Override
	public void show() {
		super.show();
		// Only the first request comes from here; later ones come from the poll task.
		getGame().getClient().sendRequestToGatewayServer();
	}

	@Override
	public void hide() {
		super.hide();
		// Cancelling the pending poll stops the request loop while the screen is not shown.
		if (mUpdateServerStatusTask.isScheduled()) {
			mUpdateServerStatusTask.cancel();
		}
	}
	
	private void showButtons() {
		mButtonsGroup.setVisible(true);
		mEnterButton.setVisible(true);
		mExitButton.setVisible(true);
	}
	
	@Subscribe
	public void OnGatewayConnectEvent(final GatewayConnectEvent event) {
		// Only a server is stored, so the shown buttons keep the last one. On null, nothing on
		// screen changes and no further poll is scheduled.
		final GatewayConnectEvent.WorldServer server = event.getDefaultWorldServer();
		if (server != null) {
			mServer = server;
			// The actor changes and the scheduling are deferred to the libGDX render thread
			// through postRunnable.
			Gdx.app.postRunnable(new Runnable() {
				
				@Override
				public void run() {
					showButtons();
					updateServerStatus();
					mProgress.setVisible(false);
					
					// The delay is five seconds, and the task runs once per call.
					Timer.schedule(mUpdateServerStatusTask, 5);
				}
			});
		}
	}
	
	private void updateServerStatus() {
		// Shows the player count of the last stored server, for example "Online: 42" if the
		// localized word is "Online".
		mOnlineLabel.setText(LanguagesManager.string("online") + ": " + mServer.getPlayers());
	}
	
	@Override
	public String getMusicTheme() {
		return "main_theme";
	}
}
