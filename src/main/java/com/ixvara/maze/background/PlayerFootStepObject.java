/*
 * Draws one footprint centred on a point and rotated to the walking direction. On each act its
 * alpha moves at a fixed rate and is clamped to 0..1; a rate of 0 leaves it unchanged. WATERGRASS
 * uses a blue print.
 */
package com.ixvara.maze.background;

import com.ixvara.maze.Assets;
import com.ixvara.maze.commons.GroundType;

public class PlayerFootStepObject extends AnimTextureMapObject {
	private float mAlphaDeltaPerSec;

	public PlayerFootStepObject(float x, float y, float degree, float deltaAlphaPerSec, GroundType ground) {
		super( Assets.INSTANCE.mTextureAtlas.findRegion(ground == GroundType.WATERGRASS ? "foot_blue" : "foot") );
		
		// x and y are the print's centre; the region is offset by half its size, and rotation
		// happens about that centre.
		setX(x - getTextureRegion().getRegionWidth()/2);
		setY(y - getTextureRegion().getRegionHeight()/2);
		setRotation(degree);
		setOriginX(getTextureRegion().getRegionWidth()/2);
		setOriginY(getTextureRegion().getRegionHeight()/2);
		if( !getTextureRegion().isFlipY() ) {
			getTextureRegion().flip(false, true); // для оринтации отсчета y как в ml
		}
		
		mAlphaDeltaPerSec = deltaAlphaPerSec;
		// A print that fades in starts fully transparent.
		if( mAlphaDeltaPerSec > 0 ) {
			getColor().a = 0; 
		}
		
		// Layer-style opacity is fixed at 0.6, separately from the color alpha that act animates.
		setOpacity(0.6f);
	}
	
	@Override
	public void act(float delta) {
		if( mAlphaDeltaPerSec > 0 && getColor().a < 1 ) {
			getColor().a += mAlphaDeltaPerSec * delta; if( getColor().a > 1 ) getColor().a = 1;
		} else if( mAlphaDeltaPerSec < 0 && getColor().a > 0 ) {
			getColor().a += mAlphaDeltaPerSec * delta; if( getColor().a < 0 ) getColor().a = 0;			
		}
	}

	
}
