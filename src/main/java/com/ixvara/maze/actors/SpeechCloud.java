/*
 * Shows a speech bubble tied to an actor. It fades in over 0.3 s, and after the given duration a
 * Timer task fades it out and asks the actor to remove its speech. Each frame it scales to the
 * camera zoom and places itself to the actor's right or left. Removing it while attached cancels a
 * pending close and clears the actor link, so a bubble removed early sends no callback later.
 */
package com.ixvara.maze.actors;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Timer;
import com.ixvara.maze.ui.SpeechCloudBase;

public class SpeechCloud extends SpeechCloudBase implements IActorWithCustomShader {
    private MazeActorBase<?> mActor;
    private boolean mRight;
    private ShaderProgram mActorShader;
    private ShaderProgram mSceneShader;

    /**
     * This only queues a fade action; the removeSpeech call is skipped once remove has cleared
     * mActor.
     */
    private Timer.Task mCloseSpeechTask = new Timer.Task() {
        @Override
        public void run() {
            addAction(Actions.sequence(
                    Actions.alpha(0, 0.3f),
                    new RunnableAction(){
                        @Override
                        public void run() {
                            if (mActor != null)
                                mActor.removeSpeech();
                        }
                    })
            );
        }
    };

    public SpeechCloud(String text, MazeActorBase<?> actor, float duration, boolean right){
        super(text, right);
        mActor = actor;
        mRight = right;
        Timer.schedule(mCloseSpeechTask, duration);
        addAction(Actions.alpha(1, 0.3f));
        // Starting scale; act replaces it with the camera zoom once the cloud is on a stage.
        setScale(1.5f);
    }

    @Override
    public boolean remove() {
        if(getParent() != null) {
            if (mCloseSpeechTask.isScheduled()){
                mCloseSpeechTask.cancel();
            }
            mActor = null;
        }
        return super.remove();
    }

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
    }

    @Override
    public void act(float delta) {
        super.act(delta);


        float cameraZoom = getCameraZoom();
        // Zero means no stage, and the current scale is then kept.
        if(cameraZoom > 0)
            setScale(cameraZoom);
    }

    private float getCameraZoom(){
        Stage stage = getStage();
        return stage != null ? ((OrthographicCamera)stage.getCamera()).zoom : 0;
    }

    @Override
    public void draw(SpriteBatch spriteBatch, float parentAlpha) {

        if(mActor != null && getScaleX() > 0){
            // On the right side the cloud sits 40/scale past the actor's x; on the left it is
            // shifted back by the scaled width, less 20/scale. At scale 2 and width 100 that gives
            // +20 or −190, and y sits one scaled height below the actor.
            float widthOffset = mRight ? 40.0f / getScaleX() : -getWidth() * getScaleX() + (20.0f / getScaleX());
            setPosition(mActor.getX() + widthOffset, mActor.getY() - getHeight()*getScaleY());
        }

        // The actor shader is used only for this draw, and the scene shader is put back
        // afterwards, so the actors drawn later in the batch use the scene shader.
        if(mActorShader != null)
            spriteBatch.setShader(mActorShader);

        super.draw(spriteBatch, parentAlpha);

        if(mActorShader != null)
            spriteBatch.setShader(mSceneShader);
    }

    @Override
    public void setCustomShader(ShaderProgram actorShader, ShaderProgram sceneShader) {
        mActorShader = actorShader;
        mSceneShader = sceneShader;
    }
}
