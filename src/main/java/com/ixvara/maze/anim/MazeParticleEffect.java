/*
 * Wraps a pooled particle effect kept at the centre of an actor. Each draw re-centres the effect
 * and renders it. When the effect finishes, a looping one restarts; otherwise it goes back to the
 * pool and draw returns true so the caller drops the wrapper. After that true result the wrapper
 * must not be drawn again, since its effect has been freed.
 */
package com.ixvara.maze.anim;

import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.ixvara.maze.Assets;
import com.ixvara.maze.actors.MazeDynamicActor;
import com.ixvara.maze.commons.BuffType;

public class MazeParticleEffect {
    private ParticleEffectPool.PooledEffect mEffect;
    private MazeDynamicActor mActor;
    private boolean mLoop;

    public MazeParticleEffect(String effectId, MazeDynamicActor actor){
        mEffect = Assets.INSTANCE.getParticldeEffect(effectId);
        mActor = actor;
        alignEffectByActor();
    }

    public MazeParticleEffect(ParticleEffectPool.PooledEffect effect, MazeDynamicActor actor){
        mEffect = effect;
        mActor = actor;
        alignEffectByActor();
    }

    public void setLoop(boolean loop){
        mLoop = loop;
    }

    /**
     * Looks up an effect named buff_ plus the lower-case buff name, for example buff_invisibility
     * for INVISIBILITY, and returns null when there is no such effect.
     */
    public static MazeParticleEffect create(BuffType buffType, MazeDynamicActor actor){
        ParticleEffectPool.PooledEffect pe = Assets.INSTANCE.getParticldeEffect("buff_"+buffType.name().toLowerCase());
        if(pe!=null){
            return new MazeParticleEffect(pe, actor);
        }
        return null;
    }

    /**
     * Adds up every emitter's duration rather than taking the longest; the compound assignment
     * truncates each running sum to an int.
     */
    public int getDuration(){
        int duration=0;
        for(ParticleEmitter pe : mEffect.getEmitters()) {
            duration += pe.duration;
        }
        return duration;
    }

    public void setDuration(int duration){
        mEffect.setDuration(duration);
    }

    public void alignEffectByActor(){
        // With no actor, the effect keeps its last position.
        if(mActor!=null){
            // The effect goes to the centre of the actor's box: an actor at (10, 20) sized 32×32
            // puts it at (26, 36).
            mEffect.setPosition(mActor.getX() + mActor.getWidth() /2, mActor.getY() + mActor.getHeight()/2);
        }
    }

    public MazeDynamicActor getActor(){
        return mActor;
    }

    public void free(){
        mEffect.free();
    }

    public boolean draw(SpriteBatch spriteBatch, float delta){
        alignEffectByActor();

        mEffect.draw(spriteBatch, delta);

        if(mEffect.isComplete()){
            if(mLoop){
                mEffect.reset();
                mEffect.start();
            }
            else{
                free();
                return true; // need remove
            }
        }

        return false;
    }
}
