/*
 * Gives screens an animated background with the normal ground position and, on request, a game
 * title image. The image spans the HUD stage width and sits at two thirds of its height.
 */
package com.ixvara.maze.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;
import com.ixvara.maze.Assets;
import com.ixvara.maze.MazeGame;
import com.ixvara.maze.ui.AnimatedBackground;

public class ScreenWithGameTitle extends AbstractScreen implements AnimatedBackground.IAnimatedBackgroundOwner {

	private AnimatedBackground mBackground = new AnimatedBackground(getHUDStage(), AnimatedBackground.GROUND_POSITION.NORMAL);
	private Image mGameTitleImage;
	
	public ScreenWithGameTitle(MazeGame game, boolean showGameTitle) {
		super(game);
		
		if (showGameTitle) {
			mGameTitleImage = new Image(Assets.INSTANCE.getBackgroundAtlas().findRegion("title"));
			// With Scaling.fillX the image fills the stage width and keeps its aspect ratio.
			mGameTitleImage.setScaling(Scaling.fillX);
			mGameTitleImage.setSize(getHUDStage().getWidth(), mGameTitleImage.getPrefHeight());
			mGameTitleImage.setPosition(0, getHUDStage().getHeight() * 2 / 3);
			getHUDStage().addActor(mGameTitleImage);
		}
	}
	
	protected boolean isGameTitleVisible() {
		// Reports whether the image was created in the constructor, not whether the actor is
		// currently visible.
		return mGameTitleImage != null;
	}
	
	@Override
	public AnimatedBackground getBackground() {
		return mBackground;
	}
}
