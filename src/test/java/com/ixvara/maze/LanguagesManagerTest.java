/*
 * Checks that every string key used by the sign-in, main menu, intro, player creation and
 * connection screens exists in the English strings. It also checks that looking up a missing key
 * returns the key itself, so a gap shows on screen as its raw name rather than failing.
 */
package com.ixvara.maze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The words of the sign-in, main menu, intro, player creation and connection screens. */
public class LanguagesManagerTest {

    @Test
    public void everyWordOfTheseScreensIsInTheEnglishStrings() {
        GdxTestSupport.install();
        String[] keys = {"sign_in_with_google", "sign_in_anon", "anon_player_warning", "ok", "close", "next",
                "to_maze_button", "online", "version", "server_full_message", "leaderboards_for_anon",
                "achivments_for_anon", "options", "sound", "music", "tap_to_continue", "create_player_title",
                "male", "female", "human", "elf", "orc", "first_option_player_look_title",
                "player_look_dialog_title", "try_again_button", "need_upgrade_text", "to_google_play",
                "disconnect_reason_other_device_enter", "disconnect_reason_have_other_device",
                "intro_help_item_text0", "intro_help_item_text1", "intro_help_item_text2",
                "server_offline_text0", "server_offline_text1", "server_offline_text2"};
        for (String key : keys) {
            // The key is the failure message, so a failing run names the missing key.
            assertTrue(key, LanguagesManager.getInstance().isHaveKey(key));
        }
        assertEquals("an unknown key shows as itself", "no_such_key", LanguagesManager.string("no_such_key"));
    }
}
