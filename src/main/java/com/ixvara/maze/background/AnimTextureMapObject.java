package com.ixvara.maze.background;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.objects.TextureMapObject;
import com.ixvara.maze.anim.AnimationDrawable;

public class AnimTextureMapObject extends TextureMapObject {
    private AnimationDrawable mAnimation;
    private AnimationDrawable mNextAnimation;

    public AnimTextureMapObject(TextureRegion textureRegion) {
        super(textureRegion);
    }

    public AnimTextureMapObject() {
        super();
    }

    /**
     * The first animation starts at once, showing its frame at time 0. Later calls only queue one,
     * replacing any that is still pending. Null stops both, so a still region set next stays.
     */
    public void setAnimation(Animation animation) {
        if (animation == null) {
            mAnimation = null;
            mNextAnimation = null;
        }
        else if (mAnimation == null) {
            setTextureRegion(animation.getKeyFrame(0f));
            mAnimation = new AnimationDrawable(animation);
        }
        else {
            mNextAnimation = new AnimationDrawable(animation);
        }
    }

    public void act(float d){
        if (mAnimation != null) {
            mAnimation.act(d);

            // switch to the queued animation only at a cycle boundary
            if ((mNextAnimation != null) && (mAnimation.isFirstFrame() || mAnimation.isLastFrame())) {
                mAnimation = mNextAnimation;
                mNextAnimation = null;
            }

            // Refreshed every tick so the map draws the current frame.
            setTextureRegion(mAnimation.getCurrentTextureRegion());
        }
    }
}
