/*
 * Draws several Animations stacked at one spot on a single shared clock, as used for the layered
 * player sprites. Frames loop, and the flip setting is enforced both ways on every draw. The
 * minimum size comes from the first animation's first frame, using the untrimmed atlas size where
 * there is one.
 */
package com.ixvara.maze.anim;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

public class AnimationGroupDrawable extends BaseDrawable {
    private Animation [] mAnimations;
    private float mStateTime = 0.0f;
    private boolean mFlip = true;
    
    /**
     * At least one animation is required, since an empty array fails at mAnimations[0].
     */
    public AnimationGroupDrawable(Animation ... animations){
        mAnimations = animations;
        TextureRegion textureRegion = mAnimations[0].getKeyFrame(0);
        if(textureRegion instanceof TextureAtlas.AtlasRegion){
            setMinWidth(((TextureAtlas.AtlasRegion)textureRegion).originalWidth);
            setMinHeight(((TextureAtlas.AtlasRegion)textureRegion).originalHeight);
        }
        else{
            setMinWidth(textureRegion.getRegionWidth());
            setMinHeight(textureRegion.getRegionHeight());
        }
    }
    
    public void setFlip(boolean flip){
        mFlip = flip;
    }

    public void act(float delta) {
        mStateTime += delta;
    }

    public void reset() {
        mStateTime = 0.0f;
    }
    
    @Override
    public void draw(SpriteBatch batch, float x, float y, float width, float height) {
        for(Animation animation : mAnimations){
            // Looping lookup, so the state time can keep growing without the frames running out.
            TextureRegion tr = animation.getKeyFrame(mStateTime, true);
            if(mFlip && !tr.isFlipY()){
                tr.flip(false, true);
            }
            else if(!mFlip && tr.isFlipY()){
                tr.flip(false, true);
            }
            // Atlas regions are drawn at their packed size, offset by the trim, and the width and
            // height passed in are ignored, so stripped whitespace keeps every layer aligned.
            // Plain regions stretch to the given box.
            if(tr instanceof TextureAtlas.AtlasRegion){
                TextureAtlas.AtlasRegion ar = (TextureAtlas.AtlasRegion)tr;
                batch.draw(tr, x + ar.offsetX, y + ar.offsetY, ar.packedWidth, ar.packedHeight);
            }
            else {
                batch.draw(tr, x, y, width, height);
            }
        }
    }
}
