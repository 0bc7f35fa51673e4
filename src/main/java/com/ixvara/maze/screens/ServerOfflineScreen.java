/*
 * Shows a single try-again button that calls the game's reconnect. The background sky is lowered,
 * and a title built from the "server_offline_text" strings sits above the button.
 */
package com.ixvara.maze.screens;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.MazeGame;
import com.ixvara.maze.ui.UIUtils;

public class ServerOfflineScreen extends ScreenWithBackground {

	public ServerOfflineScreen(MazeGame game) {
		super(game);
		getBackground().downSky();
		
		Group reconnectButton = UIUtils.createTextButtonLongPushed(LanguagesManager.string("try_again_button"),
				new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().reconnect();
					}
				});
		
		reconnectButton.setPosition((getHUDStage().getWidth() - reconnectButton.getWidth()) / 2, 200);
		getHUDStage().addActor(reconnectButton);
		// The title is placed 250 pixels above the button, which is centred at y = 200.
		getTitleLabel().setY(reconnectButton.getY() + 250);
		setTitle(UIUtils.joinText("server_offline_text", 3));
	}
	
	@Override
	public boolean isWithTopAdBanner() {
		return true;
	}
	
	@Override
	public String getMusicTheme() {
		// Returns null instead of the "main_theme" name that the parent class returns.
		return null;
	}
}
