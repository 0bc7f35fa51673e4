/*
 * Speech rule that returns one fixed localized text when the item under the player has one of the
 * configured types. An optional buff limits the rule to players who currently have that buff. The
 * base class decides which item is checked and when.
 */
package com.ixvara.maze.speech;

import com.ixvara.maze.actors.Player;
import com.ixvara.maze.commons.BuffType;
import com.ixvara.maze.commons.ItemType;
import com.ixvara.maze.commons.MazeItemObject;
import com.ixvara.maze.screens.GameScreen;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AboveMazeItemSpeech extends MazeItemSpeechBase {
    private String mTextCode;
    private Set<ItemType> mTypes;
    private BuffType mBuffType;

    public AboveMazeItemSpeech(String textCode, BuffType buffType, ItemType ... types) {
        mTypes = new HashSet<>(Arrays.asList(types));
        mTextCode = textCode;
        mBuffType = buffType;
    }

    public AboveMazeItemSpeech(String textCode, ItemType ... types) {
        this(textCode, null, types);
    }

    @Override
    protected SpeechText get(GameScreen gameScreen, MazeItemObject item, Player player) {
        // A null buff means no limit. Otherwise a player without the buff gets nothing, so a
        // golem-only rule stays silent for a player in normal form.
        if (mBuffType != null && !player.getBuffTypes().contains(mBuffType))
            return null;

        if (mTypes.contains(item.getType()))
            return speech(mTextCode);

        return null;
    }
}
