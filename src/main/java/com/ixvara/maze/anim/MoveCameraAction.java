/*
 * Scene2d action that moves the stage camera in a straight line to a target point over a given
 * duration. It requires the actor to be on a stage with an OrthographicCamera.
 */
package com.ixvara.maze.anim;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class MoveCameraAction extends TemporalAction {
    private Vector2 mEndPosition;
    private Vector2 mStartPosition;

    public MoveCameraAction(Vector2 endPosition, float duration){
        super(duration);
        mEndPosition = endPosition;
    }

    @Override
    protected void update(float percent) {
        OrthographicCamera camera = (OrthographicCamera)getActor().getStage().getCamera();
        // The start is captured on the first update, not at construction, so the move begins
        // wherever the camera is when the action starts running.
        if(mStartPosition == null){
            mStartPosition = new Vector2(camera.position.x, camera.position.y);
        }
        // Linear blend: going from x 0 to 100, a percent of 0.25 gives 25.
        camera.position.x = (mStartPosition.x +  (mEndPosition.x - mStartPosition.x) * percent);
        camera.position.y = (mStartPosition.y +  (mEndPosition.y - mStartPosition.y) * percent);
        camera.update();
    }
}
