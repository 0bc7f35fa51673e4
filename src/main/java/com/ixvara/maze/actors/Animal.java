/*
 * Animates creatures from an atlas sprite sheet named after the lowercase animal type, cut into
 * square frames whose size depends on the type. Each row of the sheet holds one facing direction.
 * Walking plays the whole row, and standing shows a single frame from it. Instances come from
 * create, which builds the drawables only after the constructor has set the frame size.
 */
package com.ixvara.maze.actors;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ixvara.maze.Assets;
import com.ixvara.maze.commons.AnimalType;
import com.ixvara.maze.commons.MazeDynamicObject;

import java.util.HashMap;
import java.util.Map;

public class Animal extends MazeDynamicActor {

    private static final int DEFAULT_SPRITE_FRAME_SIZE = 32;

    /**
     * Frame edge in pixels per type; unlisted types use 32.
     */
    private static Map<AnimalType, Integer> mSpriteFrameSize = new HashMap<>();
    static {
        mSpriteFrameSize.put(AnimalType.SHEEP, 64);
        mSpriteFrameSize.put(AnimalType.WOLF, 64);
        mSpriteFrameSize.put(AnimalType.LAMA, 72);
        mSpriteFrameSize.put(AnimalType.BLUESPIDER, 64);
        mSpriteFrameSize.put(AnimalType.REDSPIDER, 64);
        mSpriteFrameSize.put(AnimalType.CURSE_MONSTER, 64);
        mSpriteFrameSize.put(AnimalType.GOLEM, 64);
    }

    /**
     * Column used as the standing frame; unlisted types use column 1.
     */
    private static Map<AnimalType, Integer> mSpriteStopFrameIndex = new HashMap<>();
    static {
        mSpriteStopFrameIndex.put(AnimalType.GOLEM, 0);
    }

    /**
     * initDrawable runs here rather than in a constructor because the animation builders read
     * mFrameSize, which the Animal constructor sets only after super returns.
     */
    public static Animal create(AnimalType type, MazeDynamicObject object) {
        final Animal animal = new Animal(type, object);
        animal.initDrawable();
        return animal;
    }

    private int mFrameSize;
    private AnimalType mType;

    private Animal(AnimalType type, MazeDynamicObject obj) {
        super(obj);

        mType = type;
        mFrameSize = mSpriteFrameSize.containsKey(mType) ? mSpriteFrameSize.get(mType) : DEFAULT_SPRITE_FRAME_SIZE;
    }

    @Override
    protected Animation[] createWalkAnimations(MazeDynamicObject.DIRECTION direction) {
        // A SHEEP sheet is looked up as sheep and split into 64-pixel squares; the row for the
        // direction becomes the walk animation at 0.08 s per frame.
        final TextureAtlas.AtlasRegion region = Assets.INSTANCE.mTextureAtlas.findRegion( mType.name().toLowerCase());
        return new Animation[] {
            new Animation(0.08f, region.split(mFrameSize, mFrameSize)[directionToRegionIndex(direction)])
        };
    }

    @Override
    protected Animation[] createStopAnimations(MazeDynamicObject.DIRECTION direction) {
        final TextureAtlas.AtlasRegion region = Assets.INSTANCE.mTextureAtlas.findRegion( mType.name().toLowerCase());
        TextureRegion[][] textureRegions = region.split(mFrameSize, mFrameSize);
        int rd = directionToRegionIndex(direction);

        int stopIndex = mSpriteStopFrameIndex.containsKey(mType) ? mSpriteStopFrameIndex.get(mType) : 1;

        // falls back to the first frame when the row is shorter than the stop index
        return new Animation[] {
                new Animation(0.08f, textureRegions[rd][ textureRegions[rd].length > stopIndex ? stopIndex : 0 ])
        };
    }

    /**
     * Sheet rows run bottom 0, left 1, top 3, and 2 for any other direction.
     */
    private static int directionToRegionIndex(MazeDynamicObject.DIRECTION direction) {
        return direction == MazeDynamicObject.DIRECTION.TOP ? 3 : direction == MazeDynamicObject.DIRECTION.LEFT ? 1 : direction == MazeDynamicObject.DIRECTION.BOTTOM ? 0 : 2;
    }

    @Override
    public Action getRemoveActorAnimationAction() {
        // Curse monsters fade out and shrink to a fifth of their size over half a second; other
        // types use the base class result.
        return mType == AnimalType.CURSE_MONSTER ? Actions.parallel(Actions.alpha(0.0f, 0.5f), Actions.scaleTo(0.2f, 0.2f, 0.5f))
                : super.getRemoveActorAnimationAction();
    }

    public AnimalType getType() {
        return mType;
    }
}
