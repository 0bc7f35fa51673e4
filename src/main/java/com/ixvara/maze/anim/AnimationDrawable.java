/*
 * Draws an Animation as a scene2d drawable whose frame comes from a time that the owner advances
 * with act and clears with reset. The minimum size is taken from frame 0, and when flip is on,
 * frames are flipped vertically as they are fetched.
 */
package com.ixvara.maze.anim;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

public class AnimationDrawable extends BaseDrawable {
    private final Animation mAnim;
    private float mStateTime = 0.0f;
    private boolean mFlip = true;
    
    public AnimationDrawable(Animation animation){
        this(animation, true);
    }

    public AnimationDrawable(Animation animation, boolean flip){
        mAnim = animation;
        setMinWidth(animation.getKeyFrame(0).getRegionWidth());
        setMinHeight(animation.getKeyFrame(0).getRegionHeight());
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
        // The batch tint is reset to white, so no colour or alpha set earlier applies to this
        // frame.
        batch.setColor(Color.WHITE);
        TextureRegion tr = getCurrentTextureRegion();
        batch.draw(tr, x, y, width, height);
    }
    
    public TextureRegion getCurrentTextureRegion(){
        TextureRegion tr =  mAnim.getKeyFrame(mStateTime);
        // The region object itself is flipped, once, since isFlipY guards against a second flip.
        // Turning flip off never unflips a region that is already flipped.
        if(mFlip && !tr.isFlipY()){
            tr.flip(false, true);
        }
        return tr;
    }
    
    public boolean isFirstFrame(){
        return mAnim.getKeyFrameIndex(mStateTime) == 0;
    }
    
    public boolean isLastFrame(){
        // True once the state time has passed the last frame's slot, not merely while the last
        // frame is showing.
        return mAnim.isAnimationFinished(mStateTime);
    }
}
