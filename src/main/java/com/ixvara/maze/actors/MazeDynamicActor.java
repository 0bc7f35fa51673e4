/*
 * Moves and animates actors whose model state arrives in protocol updates. Subclasses supply walk
 * and stand animations for each direction. initDrawable must run after construction to build them
 * and show the bottom-facing stand pose. update copies a protocol message into the model and
 * switches the animation. moving is then called on game ticks and starts a timed move toward the
 * model's cell on the tick where that move began.
 */
package com.ixvara.maze.actors;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ixvara.maze.anim.AnimationGroupDrawable;
import com.ixvara.maze.commons.MazeDynamicObject;
import com.ixvara.maze.commons.MazeDynamicObject.DIRECTION;
import com.ixvara.maze.commons.MazeMap;
import com.ixvara.maze.protocol.MazeProtocol;
import com.ixvara.maze.screens.MazeRenderer;
import com.ixvara.maze.screens.MazeMoveController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MazeDynamicActor extends MazeActorBase<MazeDynamicObject> {

    /**
     * One drawable per direction for walking and one for standing, rebuilt by createAnimations.
     */
    private Map<DIRECTION, AnimationGroupDrawable> mWalkAnimations = new HashMap<>();
    private Map<DIRECTION, AnimationGroupDrawable> mStopAnimations = new HashMap<>();

    protected abstract Animation[] createStopAnimations(DIRECTION direction);
    protected abstract Animation[] createWalkAnimations(DIRECTION direction);
    /**
     * The move action in progress, kept so the next move can cancel it.
     */
    private Action mMovingAction;

    public MazeDynamicActor(MazeDynamicObject obj) {
        super(obj);
    }

    public void initDrawable(){
        createAnimations();

        setDrawable(mStopAnimations.get(DIRECTION.BOTTOM));
        setSize(getDrawable().getMinWidth(), getDrawable().getMinHeight());
    }

    @Override
    public void act(float delta) {
        // Casts the drawable, so act needs initDrawable to have run and the drawable to still be
        // an AnimationGroupDrawable.
        getAnimationDrawable().act(delta);
        super.act(delta);
    }

    private AnimationGroupDrawable getAnimationDrawable() {
        return (AnimationGroupDrawable) getDrawable();
    }

    /**
     * A null direction means standing, shown facing the previous direction. The animation is reset
     * and swapped only when it changes, so repeated updates with the same direction don't restart
     * it.
     */
    protected void setAnimationByDirection(DIRECTION currentDirection) {
        AnimationGroupDrawable animation;

        if ( currentDirection != null) {
            animation = mWalkAnimations.get(currentDirection);
        } else{
            animation = mStopAnimations.get(getMazeObject().getPrevDirection());
        }

        if ( animation != getAnimationDrawable() ) {

            animation.reset();
            setDrawable(animation);
        }
    }

    /**
     * Hook for subclasses, called with the move duration when a kicked move starts.
     */
    public void onKickAss(float time){

    }

    protected void createAnimations() {
        mWalkAnimations.clear();
        mStopAnimations.clear();

        for ( DIRECTION direction : DIRECTION.values()){
            mWalkAnimations.put(direction, new AnimationGroupDrawable(createWalkAnimations(direction)));
            mStopAnimations.put(direction, new AnimationGroupDrawable(createStopAnimations(direction)));
        }
    }

    /**
     * Directions arrive as enum ordinals; a missing current direction becomes null, which selects
     * the stand animation.
     */
    public void update(MazeProtocol.MazeDynamicObjectProto mdop) {
        getMazeObject().getMazeCoord().x = mdop.getBase().getX();
        getMazeObject().getMazeCoord().y = mdop.getBase().getY();
        getMazeObject().setPrevDirection(DIRECTION.values()[mdop.getPrevDirection()]);

        DIRECTION direction = mdop.hasCurrentDirection() ? DIRECTION.values()[mdop.getCurrentDirection()] : null;
        getMazeObject().setCurrentDirection( direction );
        getMazeObject().setSpeed(mdop.getSpeed());
        getMazeObject().setStartMoveTick(mdop.getStartMoveTick());
        getMazeObject().setKickAss(mdop.getKickAss(), mdop.hasKickAuthor() ? mdop.getKickAuthor() : null);

        setAnimationByDirection( getMazeObject().getCurrentDirection() );
    }

    public void moving(float tickLength, long gameTick, MazeMap.Coord prevCoord, List<MazeMoveController.ActorPathStep> goingPath) {
        // Only the tick recorded as the move start begins a move; later ticks leave the running
        // action alone.
        if ( getMazeObject().getStartMoveTick() == gameTick) {
            if (mMovingAction != null) {
                removeAction(mMovingAction);
                mMovingAction = null;
            }

            // For example, a 0.2 s tick and speed 3 give a 0.6 s move.
            float moveDuration = tickLength * getMazeObject().getSpeed();

            // A move starts only while walking or when kicked.
            if ( getMazeObject().getCurrentDirection() != null || isKickAss()) {
                int moveLenght = prevCoord != null ? getMazeObject().getMazeCoord().distance(prevCoord) : 0;

                // long jumps (not caused by a kick) fade out and reappear instead of sliding
                if ( moveLenght > 2 && ! isKickAss() ) {
                    mMovingAction = createMoveToAction(getMazeCoord(), moveDuration, true);
                } else{
                    mMovingAction = createMoveToAction(getMazeCoord(), moveDuration, false);
                }

                addAction(mMovingAction);

                if ( isKickAss() ) {
                    onKickAss(moveDuration);
                }
            }
        }
    }

    /**
     * Targets the same centred point as normolizePosition; a fast move fades out over half the
     * duration, jumps, and fades back in over the other half.
     */
    private Action createMoveToAction(MazeMap.Coord coord, float duration, boolean fast) {
        float x = MazeRenderer.MAZE_CELL_SIZE * coord.x + (MazeRenderer.MAZE_CELL_SIZE - getWidth())/2;
        float y = MazeRenderer.MAZE_CELL_SIZE * coord.y + (MazeRenderer.MAZE_CELL_SIZE - getHeight())/2;

        onMoveTo(x, y, duration);
        
        return fast ?
            Actions.sequence(Actions.alpha(0,duration/2), Actions.moveTo(x, y), Actions.alpha(1,duration/2)) :
            Actions.moveTo(x, y, duration);
    }

    /**
     * Hook called with the target point and duration each time a move action is built.
     */
    protected void onMoveTo(float x, float y, float duration){

    }

    public boolean isKickAss() {
        return getMazeObject().isKickAss();
    }

    /**
     * Null means no removal animation; subclasses may return one.
     */
    public Action getRemoveActorAnimationAction() {
        return null;
    }
}
