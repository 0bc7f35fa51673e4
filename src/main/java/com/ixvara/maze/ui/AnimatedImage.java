/*
 * Image that advances its drawable's animation every frame, whether that drawable is a single
 * looping animation or an animation group.
 */
package com.ixvara.maze.ui;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.ixvara.maze.anim.AnimationDrawable;
import com.ixvara.maze.anim.AnimationGroupDrawable;

public class AnimatedImage extends Image
{
	public AnimatedImage(AnimationGroupDrawable drawable)
	    {
	        super(drawable);
	    }
	    public AnimatedImage(float delay, TextureRegion... frames)
	    {
	        // Frames loop forever, showing each one for delay seconds.
	        super(new AnimationDrawable(new Animation(delay, new Array<TextureRegion>(frames), Animation.LOOP), false));
	    }

	    @Override
	    public void act(float delta)
	    {
	        super.act(delta);
	        Drawable drawable = getDrawable();
	        // The animation advances only while the image is visible, so a hidden image pauses
	        // instead of running on; the two drawable types are tested separately.
	        if (isVisible() && drawable != null)
	        {
	            if (drawable instanceof AnimationDrawable)
	            {
	                ((AnimationDrawable)drawable).act(delta);
	            }else if (drawable instanceof AnimationGroupDrawable)
				{
					((AnimationGroupDrawable)drawable).act(delta);
				}
	        }
	    }
}
