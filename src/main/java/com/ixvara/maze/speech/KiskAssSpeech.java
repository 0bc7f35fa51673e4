/*
 * Speech rule for a kicked player whose kick author is known. It looks up a text keyed by the
 * author's lower-cased name and, if the key exists, returns it with a 2-second delay, at most once
 * every 5 ticks or more.
 */
package com.ixvara.maze.speech;

import com.ixvara.maze.actors.Player;
import com.ixvara.maze.commons.MazeMap;
import com.ixvara.maze.screens.GameScreen;

public class KiskAssSpeech extends Speech {
    @Override
    public SpeechText get(Player player, GameScreen gameScreen, MazeMap map, long tickNumber) {
        if (player.isKickAss() && player.getMazeObject().getKickAuthor() != null) {
            if (lastSpeechElapsed(tickNumber) > 5) {
                return speechIfExists("kick_ass_by_" + player.getMazeObject().getKickAuthor().toLowerCase(), 2);
            }
        }
        return null;
    }
}
