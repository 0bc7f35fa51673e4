/*
 * A marker centred on the tapped cell that spins one full turn per second. Its color depends on
 * the ground: blue on WATERGRASS, green otherwise.
 */
package com.ixvara.maze.background;

import com.ixvara.maze.Assets;
import com.ixvara.maze.commons.GroundType;

public  class PlayerPathTargetObject extends AnimTextureMapObject {
	public PlayerPathTargetObject(float x, float y, GroundType ground) {
		super(Assets.INSTANCE.mTextureAtlas.findRegion(ground == GroundType.WATERGRASS ? "player_path_target_blue" : "player_path_target_green"));
		
		setX(x - getTextureRegion().getRegionWidth()/2);
		setY(y - getTextureRegion().getRegionHeight()/2);
		setOriginX(getTextureRegion().getRegionWidth()/2);
		setOriginY(getTextureRegion().getRegionHeight()/2);
		if( !getTextureRegion().isFlipY() ) {
			getTextureRegion().flip(false, true); // для оринтации отсчета y как в ml
		}
	}
	
	@Override
	public void act(float delta) {
		setRotation(getRotation() + 360*delta);
		// Subtracting 360 once an angle passes 360 keeps it from growing without limit, so 370
		// becomes 10.
		if( getRotation() > 360 ) setRotation(getRotation() - 360);
	}
}
