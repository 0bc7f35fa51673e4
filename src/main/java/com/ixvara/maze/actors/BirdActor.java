/*
 * Draws a looping bird animation that rises out of a tower cell and flies off before removing
 * itself. The sprite uses 40-pixel frames at 0.15 s each, and act advances the drawable's
 * animation alongside the actor's actions.
 */
package com.ixvara.maze.actors;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.ixvara.maze.Assets;
import com.ixvara.maze.anim.AnimationDrawable;
import com.ixvara.maze.commons.MazeMap;
import com.ixvara.maze.screens.MazeRenderer;

public class BirdActor extends Image {

    private Animation mTopAnimation = new Assets.AnimatedSplitedTexture("bird", 40, 40, 0.15f, 0, Animation.LOOP).create();

    public static BirdActor createFromTower(MazeMap.Coord towerCoord) {
        BirdActor birdActor = new BirdActor();
        // Starts 64 pixels into the tower's cell on both axes, at 0.3 scale and fully transparent.
        birdActor.setPosition(MazeRenderer.MAZE_CELL_SIZE * towerCoord.x + 64 ,  MazeRenderer.MAZE_CELL_SIZE * towerCoord.y + 64 );
        birdActor.setScale(0.3f);
        birdActor.getColor().a = 0.0f;
        // For 2 s it fades in, climbs 200 right and up and grows by 3; then it drifts 700 left and
        // up over 7 s while growing again, and removes itself.
        birdActor.addAction(Actions.sequence(
                Actions.parallel(Actions.alpha(1, 0.5f),
                        Actions.moveBy(200, 200, 2),
                        Actions.scaleBy(3, 3, 2)),
                Actions.parallel(
                        Actions.moveBy(-700, 700, 7),
                        Actions.scaleBy(3, 3, 2)),
                new RemoveActorAction()));
        return birdActor;
    }

    public BirdActor() {

        setDrawable(new AnimationDrawable(mTopAnimation));
        setSize(getDrawable().getMinWidth(), getDrawable().getMinHeight());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        ((AnimationDrawable)getDrawable()).act(delta);
    }


}
