/*
 * Shows a short dark red text below an actor that drifts downward, fades out and then removes
 * itself.
 */
package com.ixvara.maze.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.ixvara.maze.Assets;

public class FlyTextActor extends Label {


    public FlyTextActor(CharSequence text, MazeActorBase<?> actor, float duration) {
        super(text, new LabelStyle(Assets.INSTANCE.mSpeechFont, new Color(80 / 255f, 0, 0, 1f)));

        setAlignment(Align.center);
        // Centred horizontally on the actor and placed one label height below its bottom edge.
        setPosition(actor.getX()  + (actor.getWidth() - getPrefWidth()) / 2, actor.getY()-getHeight());

        // With duration 3 the text moves 200 down over 3 s, stays opaque for 2 s and fades during
        // the last 1 s.
        addAction(Actions.parallel(
                Actions.moveBy(0,-200,duration),
                Actions.sequence(
                        Actions.delay(2* duration/3),
                        Actions.alpha(0,1*duration/3),
                        new RemoveActorAction()
                )
        ));
    }
}
