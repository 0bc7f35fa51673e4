/*
 * Shows a route as arrows, one per step, each turned toward the next cell. While animate runs, the
 * arrows' opacity pulses between 0 and 1. The layer starts hidden and is shown only when the
 * player holds the compass buff tied to this ground.
 */
package com.ixvara.maze.background;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.TextureMapObject;
import com.ixvara.maze.Assets;
import com.ixvara.maze.commons.BuffType;
import com.ixvara.maze.commons.GroundType;
import com.ixvara.maze.commons.MazeDynamicObject;
import com.ixvara.maze.commons.MazeMap;
import com.ixvara.maze.screens.MazeRenderer;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PathLayer extends MapLayer {
	private Color mColor; 
	private List<BuffType> mCompassBuffTypes = Arrays.asList(BuffType.BLUE_COMPASS, BuffType.GREEN_COMPASS, BuffType.RED_COMPASS, BuffType.YELLOW_COMPASS);
	private float mAlphaDeltaPerSec;
	private BuffType mNeedBuffType;
	public PathLayer(Color color, GroundType ground) {
		super();
		
		mColor = color;
		// If several compass buffs match the ground, the last one in list order wins. If none
		// match, mNeedBuffType stays null and setVisible(Set) always hides the layer.
		for(BuffType buff : mCompassBuffTypes) {
			if( buff.isBuffInGround(ground) ) mNeedBuffType = buff;
		}
		setVisible(false);
	}
	
	/**
	 * Bounces opacity between 0 and 1. At the 0.5 per second that setPath sets, it rises over 2
	 * seconds and falls over 2 seconds. Any overshoot is clamped before the direction flips. The
	 * result is copied onto every arrow.
	 */
	public void animate(float delta) {
		setOpacity(getOpacity() + mAlphaDeltaPerSec * delta);
		if( getOpacity() >= 1f ) {
			setOpacity(1f); mAlphaDeltaPerSec = -mAlphaDeltaPerSec;
		} else if( getOpacity() <= 0f ) {
			setOpacity(0f); mAlphaDeltaPerSec = -mAlphaDeltaPerSec;
		}
		final float alpha = getOpacity();	 
		for(MapObject object : getObjects()) {
			object.setOpacity(alpha);
		}
	}
	
	public void setVisible(Set<BuffType> playerBuffs) {
		setVisible( mNeedBuffType != null && playerBuffs.contains(mNeedBuffType) ); 
	}

	/**
	 * Restarts the pulse from transparent and replaces all arrows. A path of n cells gives n-1
	 * arrows, with none on the last cell; an empty or one-cell path gives none.
	 */
	public void setPath(List<MazeMap.Coord> path) {
		setOpacity(0f);
		mAlphaDeltaPerSec = 0.5f; 

		//снесем все старые стрелки
		for(Iterator<MapObject> iter = getObjects().iterator(); iter.hasNext(); ) {
			iter.next(); iter.remove();
		}
		final TextureRegion arrowTextureRegion = Assets.INSTANCE.findRegion("arrow", true);
		// These offsets centre the arrow in its cell, and the origin below makes it rotate about
		// its own centre.
		final float deltaX = (MazeRenderer.MAZE_CELL_SIZE - arrowTextureRegion.getRegionWidth()) / 2;
		final float deltaY = (MazeRenderer.MAZE_CELL_SIZE - arrowTextureRegion.getRegionHeight()) / 2;
		
		for(int i=0;i<path.size()-1;i++) {
			final MazeMap.Coord coordFrom = path.get(i), coordTo = path.get(i+1);
			final MazeDynamicObject.DIRECTION direction = MazeDynamicObject.DIRECTION.obtainOneDirection(coordFrom, coordTo); 
			final TextureMapObject arrowMapObject = new TextureMapObject(arrowTextureRegion);
			arrowMapObject.setX( coordFrom.x * MazeRenderer.MAZE_CELL_SIZE + deltaX );
			arrowMapObject.setY( coordFrom.y * MazeRenderer.MAZE_CELL_SIZE + deltaY );
			arrowMapObject.setOriginX(arrowTextureRegion.getRegionWidth()/2);
			arrowMapObject.setOriginY(arrowTextureRegion.getRegionHeight()/2);
			arrowMapObject.setRotation(direction.getRotation());
			arrowMapObject.setColor(mColor);
			getObjects().add(arrowMapObject);
		}		
	}
	
}
