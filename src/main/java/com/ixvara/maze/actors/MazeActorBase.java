/*
 * Binds a stage image to a maze model object, passing cell position and id through to that object,
 * and gives the actor speech clouds. Only one cloud shows at a time. Further speech is queued and
 * appears when removeSpeech takes the current cloud down.
 */
package com.ixvara.maze.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.commons.MazeMap;
import com.ixvara.maze.commons.MazeObject;
import com.ixvara.maze.screens.MazeRenderer;
import com.ixvara.maze.speech.Speech;

import java.util.LinkedList;
import java.util.Queue;

public class MazeActorBase<T extends MazeObject> extends Image {

    private T mMazeObject;

    public MazeMap.Coord getMazeCoord(){
        return mMazeObject.getMazeCoord();
    }

    public void setMazeCoord(MazeMap.Coord coord) {
        mMazeObject.setMazeCoord(coord);
    }

    public T getMazeObject() {
        return mMazeObject;
    }

    public int getInGameId() {
        return mMazeObject.getId();
    }

    private SpeechCloud mSpeech;
    private Queue<Speech.SpeechText> mSpeechQueue = new LinkedList<Speech.SpeechText>();

    public MazeActorBase(T mazeObject){
        setColor(Color.WHITE);

        mMazeObject = mazeObject;
    }

    /**
     * Centres the actor in its cell; with a cell size of 64 and a width of 32, x is 64*coord.x +
     * 16.
     */
    public void normolizePosition(MazeMap.Coord coord) {
        setPosition(MazeRenderer.MAZE_CELL_SIZE * coord.x + (MazeRenderer.MAZE_CELL_SIZE - getWidth())/2,  MazeRenderer.MAZE_CELL_SIZE * coord.y + (MazeRenderer.MAZE_CELL_SIZE - getHeight())/2);
    }

    /**
     * Does nothing without a shown cloud, so the queue only advances when a visible cloud is
     * removed.
     */
    public void removeSpeech(){
        if ( mSpeech != null ){
            mSpeech.remove();
            mSpeech = null;

            Speech.SpeechText sayNext = mSpeechQueue.poll();
            if ( sayNext != null) {
                speech(sayNext);
            }
        }
    }

    public boolean isHaveSpeechInQueue(){
        return ! mSpeechQueue.isEmpty();
    }

    public boolean isSpeeching() {
        return mSpeech != null;
    }

    /**
     * Keys missing from the language table are ignored; the cloud faces right when the player
     * stands at or to the right of this actor.
     */
    public void trySpeechByCodeAlignPlayer(String sayByKey, Player player) {
        if (LanguagesManager.getInstance().isHaveKey(sayByKey)){
            Speech.SpeechText say = new Speech.SpeechText(LanguagesManager.getInstance().getString(sayByKey));
            say.mRight = player.getX() >= getX();

            speech(say);
        }
    }

    public boolean trySpeechByCode(String sayByKey) {
        if (LanguagesManager.getInstance().isHaveKey(sayByKey)){
            speech(new Speech.SpeechText(LanguagesManager.getInstance().getString(sayByKey)));
            return true;
        } else{
            return false;
        }
    }

    /**
     * The actor must have a parent, because the cloud is added to that parent as a sibling rather
     * than as a child.
     */
    public void speech(Speech.SpeechText say) {
        if ( mSpeech != null){
            mSpeechQueue.add(say);

        } else {
            mSpeech = new SpeechCloud(say.mText, this, say.mTime, say.mRight);
            getParent().addActor(mSpeech);
        }
    }
}
