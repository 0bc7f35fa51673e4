/*
 * Builds the list screen that explains maze item types. Each type becomes an entry with an icon,
 * title and description, and types not yet in the known_item_types preferences are flagged as new.
 * filterItemTypesByDescription keeps only types that have a description string, and back leads to
 * a loading screen.
 */
package com.ixvara.maze.screens;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.MazeGame;
import com.ixvara.maze.background.MazeItemMapObject;
import com.ixvara.maze.commons.ItemType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HelpMazeItemTypeScreen extends ListItemsScreen {

    /**
     * When true, every entry is flagged as new whether or not it is already known.
     */
    public static final boolean SHOW_ALL_ITEMS_ALWAYS = false;

    public HelpMazeItemTypeScreen(MazeGame game, List<ItemType> mazeItemTypes) {
        super(game, LanguagesManager.string("help_item_screen_title"), createHelpItems(mazeItemTypes));
    }

    private static final ListItem[] createHelpItems(List<ItemType> mazeItemTypes) {
        Preferences konwnItemPref = Gdx.app.getPreferences("known_item_types");

        List<ListItem> listItems = new ArrayList<ListItem>();
        // One entry per type, with the type's ordinal as its last value. A type whose texture,
        // title or description lookup throws is logged and left out, so the array can be shorter
        // than the input.
        for (ItemType itemType : mazeItemTypes) {
            try {
                listItems.add(new ListItem(new TextureRegionDrawable(MazeItemMapObject.getItemTextureRegionForUI(itemType)),
                        MazeItemMapObject.getItemTitle(itemType),
                        MazeItemMapObject.getItemDesc(itemType),
                        SHOW_ALL_ITEMS_ALWAYS | !konwnItemPref.contains(itemType.name()),
                        itemType.ordinal()));
            } catch (Exception exc) {
                Log.w("MazeGame", "Can't create help item for " + itemType.name());
            }
        }

        return listItems.toArray(new ListItem[listItems.size()]);
    }

    public static List<ItemType> filterItemTypesByDescription(Collection<ItemType> input) {
        List<ItemType> result = new ArrayList<ItemType>();
        for(ItemType item : input) {
            // The key is item_desc_ plus the lower-cased name, e.g. a constant ABC_DEF checks
            // item_desc_abc_def; input order is kept.
            if (LanguagesManager.getInstance().isHaveKey("item_desc_" + item.name().toLowerCase()))
                result.add(item);
        }
        return result;
    }

    @Override
    protected boolean onBackKey() {
        // Back leads to a new loading screen rather than straight to the hall.
        getGame().setScreen(new LoadingScreen(getGame(), false));
        return true;
    }
}
