/*
 * Base for item-driven speech rules, working in two steps across ticks. When the player enters a
 * new cell, it remembers that cell's item. On a later tick, once that item is visible on screen,
 * it asks the subclass for a text and then forgets both, so the next tick scans the current cell
 * again.
 */
package com.ixvara.maze.speech;

import com.ixvara.maze.actors.Player;
import com.ixvara.maze.commons.MazeItemObject;
import com.ixvara.maze.commons.MazeMap;
import com.ixvara.maze.screens.GameScreen;

public abstract class MazeItemSpeechBase extends Speech {
    private MazeMap.Coord mPrevPlayerCoord;
    private MazeItemObject mPrevItem;

    @Override
    public SpeechText get(Player player, GameScreen gameScreen, MazeMap map, long tickNumber) {
        if (mPrevItem != null && gameScreen.isVisibleMazeItemObject(mPrevItem.getId())) {
            SpeechText speechText = get(gameScreen, mPrevItem, player);
            mPrevItem = null;
            mPrevPlayerCoord = null;
            return speechText;
        }

        // The position is compared with a saved cpy() of the coordinate, so the item lookup runs
        // only after a move or after a reset.
        if (mPrevPlayerCoord == null || !mPrevPlayerCoord.equals(player.getMazeCoord())) {
            mPrevItem = map.findItem(player.getMazeCoord());
            mPrevPlayerCoord = player.getMazeCoord().cpy();
        }
        return null;
    }

    protected abstract SpeechText get(GameScreen gameScreen, MazeItemObject item, Player player);
}
