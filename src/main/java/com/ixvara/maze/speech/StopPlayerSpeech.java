/*
 * Speech rule that counts the ticks the player stays on one cell. When that count exceeds 12
 * seconds' worth of ticks and more than 20 seconds' worth have passed since its last line, it
 * picks one of two idle texts.
 */
package com.ixvara.maze.speech;

import com.ixvara.maze.actors.Player;
import com.ixvara.maze.commons.MazeMap;
import com.ixvara.maze.screens.GameScreen;

public class StopPlayerSpeech extends Speech {
    private MazeMap.Coord mStopCoord;
    private long mStopDuration;

    @Override
    public SpeechText get(Player player, GameScreen gameScreen, MazeMap map, long tickNumber) {
        // While a speech is queued, the counter does not advance.
        if (player.isHaveSpeechInQueue()) {
            return null;
        }

        if (mStopCoord == null || !mStopCoord.equals(player.getMazeCoord())) {
            mStopCoord = player.getMazeCoord().cpy();
            mStopDuration = 0;
        } else {
            if (mStopCoord.equals(player.getMazeCoord())) {
                mStopDuration += 1;
            }
        }

        // The counter is not reset after speaking, so a player who keeps standing still hears a
        // line again whenever more than 20 seconds' worth of ticks have passed.
        if (mStopDuration > gameScreen.toTicks(12.0f) && lastSpeechElapsed(tickNumber) > gameScreen.toTicks(20.0f)) {
            return speechRnd(new String[]{"speech_stop", "speech_stop2"});
        }

        return null;
    }
}
