/*
 * Drives a player's automatic speech on each game tick and offers direct speech calls for game
 * events. gameTick asks the registered rules in order and speaks the first non-null result, either
 * at once or through a libGDX Timer. It then records that result in the rule's history. The other
 * methods build localization keys from item, NPC or buff names and speak them at once or after a
 * delay.
 */
package com.ixvara.maze.speech;

import com.badlogic.gdx.utils.Timer;
import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.actors.Player;
import com.ixvara.maze.background.MazeItemMapObject;
import com.ixvara.maze.commons.BuffType;
import com.ixvara.maze.commons.ItemType;
import com.ixvara.maze.commons.MazeMap;
import com.ixvara.maze.protocol.MazeProtocol;
import com.ixvara.maze.screens.GameScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlayerSpeeches {
    private Player mPlayer;
    private GameScreen mGameScreen;
    private List<Speech> mSpeeches = new ArrayList<>();
    private Random mRandom = new Random();

    /**
     * Registration order is priority: each tick, only the first rule that returns text speaks, so
     * the start greeting comes before every later rule.
     */
    public PlayerSpeeches(Player player, GameScreen gameScreen) {
        mPlayer = player;
        mGameScreen = gameScreen;
        add(new StartPlayerSpeech());
        add(new CloseFinishDoorSpeech());
        add(new StopPlayerSpeech());
        add(new AlreadyPickupItemSpeech());
        add(new AboveMazeItemSpeech("speech_on_path_point", ItemType.PATH_POINT));
        add(new AboveMazeItemSpeech("golem_dont_scare_monsters", BuffType.GOLEM,
                ItemType.NPC_DRAGON, ItemType.NPC_MINOTAUR));
        add(new AboveMazeItemSpeech("golem_dont_scare_cow", BuffType.GOLEM, ItemType.NPC_COW));
        add(new AboveMazeItemSpeech("golem_dont_scare_fire", BuffType.GOLEM, ItemType.NPC_FIRE));
        add(new AboveMazeItemSpeech("sheep_dont_scare_cow", BuffType.SHEEPED, ItemType.NPC_COW));

        add(new KiskAssSpeech());
    }

    private void add(Speech s) {
        mSpeeches.add(s);
    }

    public void gameTick(long tickNumber) {
        MazeMap map = mGameScreen.getMap();
        for (Speech s : mSpeeches) {
            Speech.SpeechText say = s.get(mPlayer, mGameScreen, map, tickNumber);
            if (say != null) {
                // A zero delay speaks now. Otherwise the text is spoken mDelay seconds later, for
                // example 3 seconds for the start greeting at the start cell.
                if (say.mDelay == 0)
                    mPlayer.speech(say);
                else
                    speechDelayed(say);
                // History is recorded at the tick of the decision, with a copy of the position,
                // even when the text itself is delayed. Rules read it for tag checks and
                // elapsed-tick checks.
                s.getHistory().add(new Speech.SpeechHistory(mPlayer.getMazeCoord().cpy(), tickNumber, say.mTag));
                // Stopping here keeps two rules from speaking in the same tick.
                break;
            }
        }
    }

    public void speech(String code) {
        mPlayer.speech(new Speech.SpeechText(LanguagesManager.getInstance().getString(code)));
    }

    public boolean trySpeech(String code) {
        return mPlayer.trySpeechByCode(code);
    }

    public void speechStartNPCMeeting(ItemType npcType, boolean pass) {
        // Nothing is said at the start when the meeting is passed. A sheep gets a fixed line;
        // anyone else tries a key such as speech_need_tribute_for_npc_dragon.
        if (!pass) {
            if (mPlayer.getBuffTypes().contains(BuffType.SHEEPED)) {
                speech("speech_sheep_cant_pass_npc");
                return;
            }

            trySpeech("speech_need_tribute_for_" + npcType.name().toLowerCase());
        }
    }

    public void speechEndNPCMeeting(ItemType npcType, boolean pass, float meetingTime) {
        // A sheep that failed already heard its line when the meeting started, so it stays silent
        // here.
        if (!pass && mPlayer.getBuffTypes().contains(BuffType.SHEEPED))
            return;

        // For example, a passed NPC_COW meeting gives speech_pass_npc_cow. It is spoken
        // meetingTime seconds later, and only if that key exists.
        String speechCode = "speech_" + (pass ? "pass" : "dontpass") + "_" + npcType.name().toLowerCase();
        if (LanguagesManager.getInstance().isHaveKey(speechCode)) {
            speechDelayed(speechCode, meetingTime);
        }
    }

    private void speechDelayed(final Speech.SpeechText speech) {
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                mPlayer.speech(speech);
            }
        }, speech.mDelay);
    }

    private void speechDelayed(final String speechCode, float delaySec) {
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                speech(speechCode);
            }
        }, delaySec);
    }

    public void speechPickUpItem(ItemType type) {
        // When trySpeech reports false, the generic pick-up text followed by the item title is
        // spoken instead.
        if (!trySpeech("speech_pick_up_" + type.name().toLowerCase())) {
            mPlayer.speech(new Speech.SpeechText(
                    LanguagesManager.getInstance().getString("speech_pick_up_base") + " " + MazeItemMapObject.getItemTitle(type)));
        }
    }

    public void speechUseItem(MazeProtocol.UserItemProto item, ItemType type) {
        // A durability of zero or less picks the use key; a positive durability picks the
        // continue-use key.
        if (item.getDurability() <= 0) {
            speech("speech_use_item_" + item.getType().toLowerCase());
        } else {
            speech("speech_continue_use_item_" + item.getType().toLowerCase());
        }
    }

    public void speechReceiveCurse(BuffType buff) {
        // The curse text is spoken 3 seconds after this call.
        speechDelayed("speech_curse_receive_" + buff.name().toLowerCase(), 3.0f);
    }

    public void speechRandom(String baseKey, int numVariants, boolean important) {
        // numVariants must be positive, and the key ends in a number from 0 to numVariants-1, for
        // example baseKey + 2 when there are 3 variants. Lines that are not important are dropped
        // while the player is already speaking.
        if (important || !mPlayer.isSpeeching())
            speech(baseKey + Math.abs(mRandom.nextInt() % numVariants));
    }
}
