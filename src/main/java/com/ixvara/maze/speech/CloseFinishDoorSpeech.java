/*
 * Speech rule for a player on the finish cell who cannot leave, because of a sheep or golem form
 * or a missing exit key. The mLeaveFinish flag lets the first message fire only once per arrival.
 * The flag is reset on every tick the player is off the finish.
 */
package com.ixvara.maze.speech;

import com.ixvara.maze.actors.Player;
import com.ixvara.maze.commons.BuffType;
import com.ixvara.maze.commons.ItemType;
import com.ixvara.maze.commons.MazeMap;
import com.ixvara.maze.screens.GameScreen;

// закрытая дверь отхода и достижения финиша
public class CloseFinishDoorSpeech extends Speech {
    /**
     * True until the first message after the player reaches the finish. It starts true so that the
     * first arrival also speaks.
     */
    private boolean mLeaveFinish = true;

    @Override
    public SpeechText get(Player player, GameScreen gameScreen, MazeMap map, long tickNumber) {
        if (!map.isFinish(player.getMazeCoord())) {
            mLeaveFinish = true;
            return null;
        }

        if (player.getBuffTypes().contains(BuffType.SHEEPED)) {
            if (mLeaveFinish) {
                mLeaveFinish = false;
                return speech("sheep_cant_finish_lab");
            }
            return null;
        }

        if (player.getBuffTypes().contains(BuffType.GOLEM)) {
            if (mLeaveFinish) {
                mLeaveFinish = false;
                return speech("golem_cant_finish_lab");
            }
            return null;
        }

        ItemType needKey = MazeMap.getNeedKeyForExit(map.getExitDoorType());
        if (needKey != null && gameScreen.findPlayerItemByType(needKey) == null) {
            if (mLeaveFinish) {
                mLeaveFinish = false;
                // For a needed key that is neither silver nor gold, nothing is said, but the flag
                // has still been cleared.
                if (needKey == ItemType.SILVER_KEY)
                    return speech("speech_need_silver_key");
                else if (needKey == ItemType.GOLD_KEY)
                    return speech("speech_need_gold_key");
            } else {
                // On later ticks at the door, a hint is repeated once more than 30 ticks have
                // passed since this rule's last recorded speech. That history grows only on ticks
                // when this rule is the one that speaks.
                if (lastSpeechElapsed(tickNumber) > 30) {
                    return speech("speech_stand_at_door");
                }
            }
        }
        return null;
    }
}
