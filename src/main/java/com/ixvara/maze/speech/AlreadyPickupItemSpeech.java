/*
 * Speech rule for pickable items. If the player already owns the item, it says so once for that
 * item. If not, it says once that a sheep or golem form cannot pick it up. Each line carries a tag
 * built from the item id, and the tag history keeps that line from repeating for the same item.
 */
package com.ixvara.maze.speech;

import com.ixvara.maze.actors.Player;
import com.ixvara.maze.commons.BuffType;
import com.ixvara.maze.commons.MazeItemObject;
import com.ixvara.maze.screens.GameScreen;

public class AlreadyPickupItemSpeech extends MazeItemSpeechBase {

    @Override
    protected SpeechText get(GameScreen gameScreen, MazeItemObject item, Player player) {
        if (!item.getType().isCanPickup())
            return null;

        // уже взяли этот предмет раньше
        boolean alreadyHave = gameScreen.isPlayerHaveThisItem(item);
        // The tag is the bare item id, so on a second visit to item 7 the tag "7" is already in
        // the history and nothing is said.
        if (alreadyHave && !isAlreadySpeechByTag(String.valueOf(item.getId()))) {
            return speech("speech_already_have_item", String.valueOf(item.getId()));
        }

        if (!alreadyHave) {
            // Sheep is checked first. After its line for this item has been used, the golem check
            // still runs.
            if (player.getBuffTypes().contains(BuffType.SHEEPED)) {
                if (!isAlreadySpeechByTag("sheep_item_" + item.getId()))
                    return speech("sheep_cant_pickup_item", "sheep_item_" + item.getId());
            }
            if (player.getBuffTypes().contains(BuffType.GOLEM)) {
                if (!isAlreadySpeechByTag("golem_item_" + item.getId()))
                    return speech("golem_cant_pickup_item", "golem_item_" + item.getId());
            }
        }

        return null;
    }
}
