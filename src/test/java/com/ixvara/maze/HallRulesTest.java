/*
 * Unit checks, with no window or network, of rules that the hall, books and craft screens rest on.
 * They cover copying and editing a player look and its protocol round trip, the mm:ss duration
 * format, which items each wisdom book crafts, the help description filter and the ordering of
 * ListItemsScreen lists. Only the help test installs the libGDX test services.
 */
package com.ixvara.maze;

import com.ixvara.maze.commons.ItemType;
import com.ixvara.maze.commons.PlayerLook;
import com.ixvara.maze.commons.PlayerRace;
import com.ixvara.maze.commons.PlayerSex;
import com.ixvara.maze.commons.WisdomBook;
import com.ixvara.maze.protocol.MazeProtocol;
import com.ixvara.maze.screens.EditedPlayerLook;
import com.ixvara.maze.screens.HelpMazeItemTypeScreen;
import com.ixvara.maze.screens.ListItemsScreen;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The rules the hall, books and craft screens rest on, without a window.
 */
public class HallRulesTest {

    // The look dialog edits a copy, the hall keeps the edit until the next Ready takes it once,
    // and the look survives the trip to the server and back.
    @Test
    public void editedLookIsSentOnceAndSurvivesTheProtocol() throws Exception {
        PlayerLook look = PlayerLook.PlayerLookBuilder.create(PlayerSex.FEMALE, PlayerRace.ELF)
                .equimpent(PlayerLook.EQUIPMENT_TYPE.LEGS, "LEGS_a").equimpent(PlayerLook.EQUIPMENT_TYPE.HAIR, "HAIR_b").bulid();
        // Edits to the copy leave the original untouched, as the assertion after them shows.
        PlayerLook edited = look.copy();
        edited.setEquipment(PlayerLook.EQUIPMENT_TYPE.HAIR, null);
        edited.setEquipment(PlayerLook.EQUIPMENT_TYPE.BODY, "BODY_c");
        assertEquals(Arrays.asList("LEGS_a", "HAIR_b"), look.getCodes());

        EditedPlayerLook.INSTANCE.setPlayerLook(edited);
        assertSame(edited, EditedPlayerLook.INSTANCE.getPlayerLook());
        // The edit is handed out once, then null, so a second Ready sends no look.
        assertSame(edited, EditedPlayerLook.INSTANCE.getAndRemovePlayerLook());
        assertNull(EditedPlayerLook.INSTANCE.getAndRemovePlayerLook());

        // The look goes through real protocol bytes and back, not just through the builder.
        byte[] wire = edited.createProtoBuilder().setName("new").build().toByteArray();
        PlayerLook back = PlayerLook.fromMessage(MazeProtocol.PlayerProto.parseFrom(wire));
        assertEquals(PlayerSex.FEMALE, back.mSex);
        assertEquals(PlayerRace.ELF, back.mRace);
        // The expected order puts BODY_c before LEGS_a even though BODY was set last, so getCodes
        // does not follow the order in which items were set.
        assertEquals(Arrays.asList("BODY_c", "LEGS_a"), back.getCodes());

        // Sex 5 and race -1 fall back to MALE and HUMAN, and an equipment with unknown type 42 is
        // dropped.
        PlayerLook odd = PlayerLook.fromMessage(MazeProtocol.PlayerProto.newBuilder().setSex(5).setRace(-1)
                .addEquipments(MazeProtocol.PlayerEquipmentItem.newBuilder().setType(42).setCode("X")).build());
        assertEquals(PlayerSex.MALE, odd.mSex);
        assertEquals(PlayerRace.HUMAN, odd.mRace);
        assertEquals(0, odd.getCodes().size());
    }

    // The hall dialog's best time, sent in seconds and shown as mm:ss.
    @Test
    public void bestTimeShowsMinutesAndSeconds() {
        // Input is in milliseconds and only whole seconds count: 75,999 ms is 75 s, which shows as
        // 01:15.
        assertEquals("00:00", Utils.getDurationShort(0));
        assertEquals("01:15", Utils.getDurationShort(75 * 1000 + 999));
        // One hour shows as 60:00, so minutes never roll over into hours.
        assertEquals("60:00", Utils.getDurationShort(3600 * 1000));
    }

    // The books the server names, and the items each book's craft screen lists.
    @Test
    public void eachBookCraftsItsOwnItems() {
        String[][] expected = {
                {"GEMS_GREEN", "INGREDIENT_GREEN", "POTION_GREEN_COMPASS"},
                {"GEMS_BLUE", "INGREDIENT_BLUE", "POTION_BLUE_COMPASS"},
                {"GEMS_RED", "INGREDIENT_RED", "POTION_RED_COMPASS"},
                {"GEMS_YELLOW", "INGREDIENT_YELLOW", "POTION_YELLOW_COMPASS"},
                {"SUPER_INGREDIENT_BLUE", "SUPER_INGREDIENT_RED", "GEMS_POWER", "CURSE_SNATCH",
                        "POTION_TELEPORT_TO_FINISH", "POTION_REFLECT_SHIELD"}};
        // These are WisdomBook constant names, paired by index with the rows of expected; for
        // example, WATER crafts the blue items.
        String[] names = {"GREEN", "WATER", "FIRE", "SAND", "POWER"};
        for (int i = 0; i < names.length; i++) {
            WisdomBook book = WisdomBook.valueOf(names[i]);
            List<String> crafted = new ArrayList<String>();
            // Items are collected in ItemType declaration order, which is the order each row
            // expects.
            for (ItemType type : ItemType.values()) {
                if (type.getCraftBook() == book) crafted.add(type.name());
            }
            assertEquals(book.name(), Arrays.asList(expected[i]), crafted);
        }
    }

    // Help lists the hall's item types that have a description, in the hall's order.
    @Test
    public void helpListsTheDescribedItemTypesOfTheHall() {
        GdxTestSupport.install();
        // The two decoration types drop out, and the remaining types keep their input order.
        assertEquals(Arrays.asList(ItemType.GOLD_KEY, ItemType.WATCHTOWER, ItemType.POTION_RAVEN),
                HelpMazeItemTypeScreen.filterItemTypesByDescription(Arrays.asList(ItemType.GOLD_KEY,
                        ItemType.GRASS_DECORATION, ItemType.WATCHTOWER, ItemType.SAND_DECORATION, ItemType.POTION_RAVEN)));
    }

    // The help and craft lists show new items first, then each group in its order.
    @Test
    @SuppressWarnings("unchecked")
    public void listsShowNewItemsFirstThenInOrder() throws Exception {
        // The comparator is a private static field, so reflection reads it.
        Field field = ListItemsScreen.class.getDeclaredField("mHelpItemComparator");
        field.setAccessible(true);
        ListItemsScreen.ListItem known0 = new ListItemsScreen.ListItem(null, "a", "", false, 0);
        ListItemsScreen.ListItem new5 = new ListItemsScreen.ListItem(null, "b", "", true, 5);
        ListItemsScreen.ListItem new1 = new ListItemsScreen.ListItem(null, "c", "", true, 1);
        ListItemsScreen.ListItem known2 = new ListItemsScreen.ListItem(null, "d", "", false, 2);
        List<ListItemsScreen.ListItem> items = Arrays.asList(known2, new5, known0, new1);
        Collections.sort(items, (Comparator<ListItemsScreen.ListItem>) field.get(null));
        // New items come first, then known ones, each group ordered by its number; the names play
        // no part, since new1 "c" comes before new5 "b".
        assertEquals(Arrays.asList(new1, new5, known0, known2), items);
    }
}
