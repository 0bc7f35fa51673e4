package com.ixvara.maze.speech;

import com.ixvara.maze.actors.Player;
import com.ixvara.maze.commons.MazeMap;
import com.ixvara.maze.screens.GameScreen;

public class StartPlayerSpeech extends Speech {

    @Override
    public SpeechText get(Player player, GameScreen gameScreen, MazeMap map, long tickNumber) {
        // Speaks only once per instance, because history is non-empty once PlayerSpeeches records
        // the result.
        if (getHistory().isEmpty()) {
            int inMazeTick = gameScreen.getInMazeTicks();
            SpeechText startSpeech = null;
            // Up to 5 ticks, under 200 ticks, and 200 or more in the maze each pick a different
            // greeting. The first has a night text; its day text is shown for 6.
            if (inMazeTick <= 5) {
                if (map.isNight()) {
                    startSpeech = speech("speech_start_night_lab");
                } else {
                    startSpeech = speech("speech_start_lab", 6.0f);
                }
            } else if (inMazeTick < 200) {
                startSpeech = speech("speech_start_lab2");
            } else {
                startSpeech = speech("speech_start_lab3");
            }
            // стоит в стартовой точке
            if (player.getMazeObject().getMazeCoord().equals(map.getStart())) {
                // At the start point the greeting waits 3 seconds.
                startSpeech.mDelay = 3.0f;
            }
            return startSpeech;
        }
        return null;
    }
}
