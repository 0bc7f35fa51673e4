/*
 * Lets an actor be given its own shader together with the scene's shader.
 */
package com.ixvara.maze.actors;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public interface IActorWithCustomShader {
    void setCustomShader(ShaderProgram actorShader, ShaderProgram sceneShader);
}
