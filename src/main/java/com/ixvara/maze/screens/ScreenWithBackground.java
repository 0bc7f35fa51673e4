/*
 * Gives screens an animated background and a title label that starts empty. Subclasses choose the
 * cloud count and ground position by overriding two hooks.
 */
package com.ixvara.maze.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.ixvara.maze.MazeGame;
import com.ixvara.maze.ui.AnimatedBackground;
import com.ixvara.maze.ui.UIUtils;

public class ScreenWithBackground extends AbstractScreen implements AnimatedBackground.IAnimatedBackgroundOwner {

	/**
	 * The field initializer calls the overridable getCountClouds and getBackgroundPosition before
	 * any subclass field is set, so overrides must not read subclass fields.
	 */
	private AnimatedBackground mBackground = new AnimatedBackground(getHUDStage(), getCountClouds(), getBackgroundPosition());
	
	private Label mTitleLabel;
	
	public ScreenWithBackground(MazeGame game) {
		super(game);
		
		// The label starts empty; subclasses fill it through setTitle and may move it through
		// getTitleLabel.
		mTitleLabel = UIUtils.createScreenTitleLabel(getHUDStage(), "");
		getHUDStage().addActor(mTitleLabel);
	}
	
	protected int getCountClouds() {
		return 1;
	}
	
	protected void setTitle(String title) {
		mTitleLabel.setText(title);
	}
	
	public Label getTitleLabel() {
		return mTitleLabel;
	}
	
	@Override
	public AnimatedBackground getBackground() {
		return mBackground;
	}
	
	protected AnimatedBackground.GROUND_POSITION getBackgroundPosition() {
		return AnimatedBackground.GROUND_POSITION.NORMAL;
	}

	@Override
	public String getMusicTheme() {
		return "main_theme";
	}
}
