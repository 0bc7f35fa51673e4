/*
 * Represents a maze player as a scene actor whose look is layered from texture parts, one
 * animation per look code. The buffs in mBuffTypes drive how it appears. act sets opacity for
 * invisibility every frame and drops an animal transformation once its buff is gone, while update
 * creates the transformation when a buff shows up. While an animal exists, network updates,
 * position fixes and moves are passed on to it, and it is drawn instead of the player. The
 * constructor is private, so create is the only entry point: it builds the drawable and returns
 * the actor hidden.
 */
package com.ixvara.maze.actors;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.ixvara.maze.Assets;
import com.ixvara.maze.SoundManager;
import com.ixvara.maze.anim.AnimationGroupDrawable;
import com.ixvara.maze.commons.AnimalType;
import com.ixvara.maze.commons.BuffType;
import com.ixvara.maze.commons.MazeDynamicObject;
import com.ixvara.maze.commons.MazeMap;
import com.ixvara.maze.commons.PlayerLook;
import com.ixvara.maze.commons.PlayerSex;
import com.ixvara.maze.protocol.MazeProtocol;
import com.ixvara.maze.screens.MazeMoveController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Player extends MazeDynamicActor {
    /**
     * getBuffTypes hands out this same set, so buffs that callers add or remove take effect on the
     * next act or update.
     */
    private Set<BuffType> mBuffTypes = new HashSet<>();
    /**
     * Animal drawn in the player's place while a SHEEPED or GOLEM buff holds; null when not
     * transformed.
     */
    private Animal mMetamorphosis;
    private PlayerLook mPlayerLook;
    /**
     * Spinning drawable shown during onKickAss, holding one animation per look code.
     */
    private AnimationGroupDrawable mRotatingAnimation;
    /**
     * True for the local player; it gates the sounds and the 0.4 self-alpha under invisibility.
     */
    private boolean mMaster;

    private Player(MazeDynamicObject object, PlayerLook playerLook, boolean master) {
        super(object);
        mPlayerLook = playerLook;
        mMaster = master;
    }

    /**
     * The actor is returned hidden, so some other caller must make it visible.
     */
    public static Player create(MazeDynamicObject object, PlayerLook playerLook, boolean master) {
        Player player = new Player(object, playerLook, master);
        player.initDrawable();
        player.setVisible(false);
        return player;
    }

    @Override
    protected Animation[] createWalkAnimations(MazeDynamicObject.DIRECTION direction) {
        return createWalkPlayerAnimations(direction, mPlayerLook.getCodes());
    }

    @Override
    protected Animation[] createStopAnimations(MazeDynamicObject.DIRECTION direction) {
        return createStopPlayerAnimations(direction, mPlayerLook.getCodes());
    }

    public Set<BuffType> getBuffTypes() {
        return mBuffTypes;
    }

    @Override
    protected void createAnimations() {
        super.createAnimations();
        // Rebuilt together with the walk and stop animations, so a new look also changes the spin.
        mRotatingAnimation = new AnimationGroupDrawable(createRotatingPlayerAnimations(mPlayerLook.getCodes()));
    }

    /**
     * After the rebuild, the current direction is applied again so the new look shows at once,
     * facing the same way.
     */
    public void changePlayerLook(PlayerLook playerLook){
        mPlayerLook = playerLook;
        createAnimations();
        setAnimationByDirection(getMazeObject().getCurrentDirection());
    }

    /**
     * Frame 0 of each part array is the standing pose, and walking uses frames 1 to the end at
     * 0.08 s each, so a 5-frame array gives 4 walk frames. Codes with no parts for this direction
     * are skipped, so the result can be shorter than codes, or empty.
     */
    private Animation[] createWalkPlayerAnimations(MazeDynamicObject.DIRECTION direction, List<String> codes){
        List<Animation> animations = new ArrayList<>();

        for(String code : codes){
            TextureRegion[] walkAnimation = Assets.INSTANCE.getPlayerTextureParts(code, direction);
            if (walkAnimation != null) {
                animations.add(new Animation(0.08f, Arrays.copyOfRange(walkAnimation, 1, walkAnimation.length)));
            }
        }

        return animations.toArray(new Animation[animations.size()]);
    }

    /**
     * Each code gives a one-frame animation of its standing pose, so the 0.08 s duration has no
     * visible effect.
     */
    private Animation[] createStopPlayerAnimations(MazeDynamicObject.DIRECTION direction, List<String> codes){
        List<Animation> animations = new ArrayList<>();

        for(String code : codes){
            TextureRegion[] playerTextureParts = Assets.INSTANCE.getPlayerTextureParts(code, direction);
            if (playerTextureParts != null) {
                animations.add(new Animation(0.08f, playerTextureParts[0]));
            }
        }

        return animations.toArray(new Animation[animations.size()]);
    }

    /**
     * Each code's animation cycles through the standing frame of every direction in enum order at
     * 0.05 s per frame, so four directions make a 0.2 s turn. A code is never skipped: if no
     * direction has parts, an animation with no frames is still added.
     */
    private Animation[] createRotatingPlayerAnimations(List<String> codes) {
        List<Animation> animations = new ArrayList<>();
        for(String code : codes) {
            List<TextureRegion> stopTextures = new ArrayList<>();
            for (MazeDynamicObject.DIRECTION dir : MazeDynamicObject.DIRECTION.values()) {
                TextureRegion[] playerTextureParts = Assets.INSTANCE.getPlayerTextureParts(code, dir);
                if (playerTextureParts != null) {
                    stopTextures.add(playerTextureParts[0]);
                }
            }

            animations.add(new Animation(0.05f, stopTextures.toArray(new TextureRegion[stopTextures.size()])));
        }

        return animations.toArray(new Animation[animations.size()]);
    }

    @Override
    public void act(float delta) {
        // Recomputed every frame, so losing the buff restores full opacity. Under invisibility the
        // local master sees itself at 0.4 alpha, and other clients' players vanish completely. It
        // is set before the actions run, so the fade of a long jump shows, never above it.
        float buffAlpha = mBuffTypes.contains(BuffType.INVISIBILITY) ? (mMaster ? 0.4f : 0f) : 1.0f;
        getColor().a = buffAlpha;
        super.act(delta);
        getColor().a = Math.min(getColor().a, buffAlpha);

        // The animal is advanced alongside the player and dropped as soon as its buff is missing;
        // it is only created again in update, not here.
        if(mMetamorphosis != null) {
            mMetamorphosis.act(delta);
            // && binds tighter than ||, so each clause pairs one animal type with its own buff.
            if(mMetamorphosis.getType() == AnimalType.SHEEP && !mBuffTypes.contains(BuffType.SHEEPED)
                    || mMetamorphosis.getType() == AnimalType.GOLEM && !mBuffTypes.contains(BuffType.GOLEM)){
                removeMetamarphotis();
            }
        }
    }

    /**
     * Creates the animal for a current buff unless that animal is already shown; the SHEEPED check
     * runs first.
     */
    private void optionMetamorphosis(){
        if(mBuffTypes.contains(BuffType.SHEEPED) && !isHaveMetamarphosis(AnimalType.SHEEP)){
            setMetamarphosis(AnimalType.SHEEP);
        }
        else if(mBuffTypes.contains(BuffType.GOLEM) && !isHaveMetamarphosis(AnimalType.GOLEM)){
            setMetamarphosis(AnimalType.GOLEM);
        }
    }

    @Override
    public void onKickAss(float time) {
        super.onKickAss(time);
        // The spin replaces the directional animation for the whole effect; the last runnable in
        // the sequence restores it.
        setDrawable(mRotatingAnimation);
        // The time is split into quarter, half and quarter. The scale grows by 1.5 (from 1 to
        // 2.5), holds, then returns to 1, so time = 2 s gives 0.5 s, 1 s and 0.5 s. The yeehaw
        // plays between the hold and the shrink.
        addAction(Actions.sequence(
                Actions.scaleBy(1.5f, 1.5f, time / 4.0f),
                Actions.delay(time / 2.0f),
                new RunnableAction(){
                    @Override
                    public void run() {
                        if (mMaster) {
                            if (mPlayerLook.mSex == PlayerSex.MALE)
                                SoundManager.play(SoundManager.SoundItem.YEEHAW_MALE);
                            else SoundManager.play(SoundManager.SoundItem.YEEHAW_FEMALE);
                        }
                    }
                },
                Actions.scaleTo(1.0f, 1.0f, time / 4.0f),
                new RunnableAction(){
                    @Override
                    public void run() {
                        setAnimationByDirection(getMazeObject().getCurrentDirection());
                    }
                }
        ));

        if(mMaster) {
            // The teleport sound plays straight away, before the queued sequence has run.
            SoundManager.play(SoundManager.SoundItem.TELEPORT);
        }
    }

    public boolean isHaveMetamarphosis(AnimalType type){
        return mMetamorphosis != null && mMetamorphosis.getType() == type;
    }

    /**
     * Replaces any current animal and starts the new one at the player's position, so it appears
     * where the player stands.
     */
    public void setMetamarphosis(AnimalType type){
        mMetamorphosis = Animal.create(type, getMazeObject());
        mMetamorphosis.setX(getX());
        mMetamorphosis.setY(getY());
    }

    public void removeMetamarphotis(){
        mMetamorphosis = null;
    }

    @Override
    public void update(MazeProtocol.MazeDynamicObjectProto mdop) {
        // Runs before the update is passed on, so a transformation gained now receives this same
        // update.
        optionMetamorphosis();

        if(mMetamorphosis != null) {
            mMetamorphosis.update(mdop);
        }
        super.update(mdop);
    }

    @Override
    public void normolizePosition(MazeMap.Coord coord) {
        // The animal is snapped to the cell first, then the player, so both end up on the same
        // coordinate.
        if(mMetamorphosis != null) {
            mMetamorphosis.normolizePosition(coord);
        }
        super.normolizePosition(coord);
    }

    @Override
    public void moving(float tickLength, long gameTick, MazeMap.Coord prevCoord, List<MazeMoveController.ActorPathStep> goingPath) {
        // The player moves first, then the animal follows the same path with the same tick timing.
        super.moving(tickLength, gameTick, prevCoord, goingPath);

        if(mMetamorphosis != null) {
            mMetamorphosis.moving(tickLength, gameTick, prevCoord, goingPath);
        }
    }

    @Override
    protected void onMoveTo(float x, float y, float cellMoveDuration) {
        super.onMoveTo(x, y, cellMoveDuration);
    }

    @Override
    public void draw(SpriteBatch spriteBatch, float parentAlpha) {
        // While transformed, only the animal is drawn, never the player sprite. It takes the
        // player's alpha, so invisibility hides it too.
        if(mMetamorphosis != null)
            mMetamorphosis.draw(spriteBatch, parentAlpha * getColor().a);
        else
            super.draw(spriteBatch, parentAlpha);
    }

    public PlayerLook getPlayerLook(){
        return  mPlayerLook;
    }
}
