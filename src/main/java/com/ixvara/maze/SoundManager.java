/*
 * Holds the game's sound effects in a single enum instance and loads and frees them by category
 * from the internal sound folder. Callers use the static play methods, which go through playInt. A
 * sound plays only when the manager is active and the item's category has been loaded; otherwise
 * the request is silently dropped. setActive(true) loads only COMMONS, other categories need an
 * explicit load, and setActive(false) frees everything. Animal sounds are throttled by the last
 * play time kept per sound item, while NPC sounds play on every call.
 */
package com.ixvara.maze;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Timer;
import com.ixvara.maze.commons.AnimalType;
import com.ixvara.maze.commons.ItemType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum SoundManager {

    INSTANCE;

    /**
     * Groups sound items into sets that are loaded and disposed together.
     */
    public enum SoundCategory{
        COMMONS,
        GAME,
        CRAFT,
        FINISH
    }

    /**
     * Each item names a file under sound/ and the category whose load call brings it into memory.
     */
    public enum SoundItem{
        SELECT_ITEM("multimedia_button_click_026.ogg", SoundCategory.COMMONS),
        PUSH_BUTTON("multimedia_button_click_029.ogg", SoundCategory.COMMONS),
        HAVE_WINNER("have_winner.ogg", SoundCategory.COMMONS),

        CRAFT("magic_appearance.ogg", SoundCategory.CRAFT),
        BOOK_OPEN("book_open.ogg", SoundCategory.CRAFT),

        SHOW_FINISH_REWARD("game_reward.ogg", SoundCategory.FINISH),
        FINISH_MAZE("finish_maze.ogg", SoundCategory.FINISH),
        SHOW_SCORE("magic_prize.ogg", SoundCategory.FINISH),

        EAGLE("eagle.ogg", SoundCategory.GAME),
        COW("cow.ogg", SoundCategory.GAME),
        FIRE("fire.ogg",SoundCategory.GAME),
        OPEN_CHEST("magic_chest_opens.ogg",SoundCategory.GAME),
        TREX("trex.ogg",SoundCategory.GAME),
        MINOTAVR("minotavr.ogg",SoundCategory.GAME),

        ITEM_PICKUP("item_pick_up.ogg",SoundCategory.GAME),
        RECEIVE_ITEM("receive_item.ogg", SoundCategory.GAME),

        MAGIC_FAIL("magicfail.ogg", SoundCategory.GAME),
        SPELL_POTION("spell_potion.ogg", SoundCategory.GAME),
        SPELL_CURSE("spell_curse.ogg", SoundCategory.GAME),

        INSECTS("insects.ogg", SoundCategory.GAME),
        SHEEP("sheep.ogg", SoundCategory.GAME),
        DOG("dog.ogg", SoundCategory.GAME),
        BIRD_FLAP("bird_flap.ogg", SoundCategory.GAME),

        TELEPORT("teleport.ogg", SoundCategory.GAME),
        CURSE("curse.ogg", SoundCategory.GAME),

        YEEHAW_FEMALE("yeehaw_female.ogg", SoundCategory.GAME),
        YEEHAW_MALE("yeehaw_male.ogg", SoundCategory.GAME);

        private String mFile;
        private SoundCategory mCat;

        SoundItem(String file, SoundCategory cat){
            mFile = file;
            mCat = cat;
        }
    }

    /**
     * NPC item types that make a sound through playNPCSound; types missing from the map are
     * ignored.
     */
    private static Map<ItemType, SoundItem> mNPCSounds = new HashMap<>();

    /**
     * Several animal types share one sound item, so they also share that item's last play time in
     * mLastPlaySoundTime.
     */
    private static Map<AnimalType, SoundItem> mAnimalSounds = new HashMap<>();

    /**
     * Minimum milliseconds between animal sounds, by animal type; types without an entry use
     * ANIMAL_SOUND_DELAY_DEFAULT.
     */
    private static Map<AnimalType, Long> mAnimalSoundsDelay = new HashMap<>();

    static {
        mNPCSounds.put(ItemType.NPC_CHEST, SoundItem.OPEN_CHEST);
        mNPCSounds.put(ItemType.NPC_COW, SoundItem.COW);
        mNPCSounds.put(ItemType.NPC_FIRE, SoundItem.FIRE);
        mNPCSounds.put(ItemType.NPC_DRAGON, SoundItem.TREX);
        mNPCSounds.put(ItemType.NPC_MINOTAUR, SoundItem.MINOTAVR);

        mAnimalSounds.put(AnimalType.SHEEP, SoundItem.SHEEP);
        mAnimalSounds.put(AnimalType.REDSPIDER, SoundItem.INSECTS);
        mAnimalSounds.put(AnimalType.BLUESPIDER, SoundItem.INSECTS);
        mAnimalSounds.put(AnimalType.DOG, SoundItem.DOG);
        mAnimalSounds.put(AnimalType.WHITEDOG, SoundItem.DOG);
        mAnimalSounds.put(AnimalType.DARKDOG, SoundItem.DOG);

        final long sheepSoundDelay = 6000;

        mAnimalSoundsDelay.put(AnimalType.SHEEP, sheepSoundDelay);
        mAnimalSoundsDelay.put(AnimalType.DOG, sheepSoundDelay);
        mAnimalSoundsDelay.put(AnimalType.WHITEDOG, sheepSoundDelay);
        // 6000*10000/6000 evaluates to 10000, so dark dogs wait 10 s while sheep and the other
        // dogs wait 6 s.
        mAnimalSoundsDelay.put(AnimalType.DARKDOG, sheepSoundDelay*10000/6000);
    }

    private static final long ANIMAL_SOUND_DELAY_DEFAULT = 3000;

    private boolean mActive;

    /**
     * Written under the instance lock in playInt but read without it in playAnimalSound.
     */
    private Map<SoundItem, Long> mLastPlaySoundTime = new ConcurrentHashMap<>();
    /**
     * Only loaded categories have entries here; a missing entry makes playInt skip the sound.
     */
    private Map<SoundItem, Sound> mSounds = new HashMap<>();

    /**
     * Items already present are skipped, so loading a category twice creates no duplicate Sound
     * objects; the elapsed time is logged.
     */
    public synchronized void load(SoundCategory cat){
        long t = System.currentTimeMillis();
        for (SoundItem si : SoundItem.values()){
            if ( si.mCat == cat && !mSounds.containsKey(si)){
                final Sound sound = Gdx.audio.newSound(Gdx.files.internal("sound/" + si.mFile));
                mSounds.put(si, sound);
            }
        }
        Log.d("MazeGame", "Loaded sound for : " + cat.name() + ", time: " + (System.currentTimeMillis() - t) + " ms");
    }

    /**
     * Stops, frees and removes each loaded item of the category, so a later load recreates it;
     * unloaded items are skipped.
     */
    public synchronized void dispose(SoundCategory cat){
        for (SoundItem si : SoundItem.values()) {
            if (si.mCat == cat ) {
                Sound sound = mSounds.remove(si);
                if (sound != null){
                    sound.stop();
                    sound.dispose();
                }
            }
        }
    }

    public void disposeAll() {
        for (SoundCategory c : SoundCategory.values()){
            dispose(c);
        }
    }

    /**
     * The play time is recorded only when the sound actually starts, so inactive or unloaded
     * requests do not reset animal throttling.
     */
    private synchronized void playInt(SoundItem sound) {
        if (mActive) {
            final Sound soundInstance = mSounds.get(sound);
            if (soundInstance != null) {
                soundInstance.play();
                mLastPlaySoundTime.put(sound, System.currentTimeMillis());
            }
        }
    }

    /**
     * Deactivating frees every category, so after reactivation only COMMONS comes back and other
     * categories must be loaded again.
     */
    public void setActive(boolean active) {
        mActive = active;
        if (active){
            load(SoundCategory.COMMONS);
        } else {
            disposeAll();
        }
    }

    public boolean isActive(){
        return mActive;
    }

    public static void play(final SoundItem sound){
        SoundManager.INSTANCE.playInt(sound);
    }

    /**
     * Whether the manager is active and the category loaded is checked when the libGDX timer
     * fires, not when the task is scheduled.
     */
    public static void play(final SoundItem sound, float delaySec){
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                SoundManager.play(sound);
            }
        }, delaySec);
    }

    /**
     * Wraps playback in a scene2d action so it can be placed inside an actor's action sequence.
     */
    public static Action playAction(final SoundItem sound){
        return new RunnableAction(){
            @Override
            public void run() {
                SoundManager.play(sound);
            }
        };
    }

    public static void playNPCSound(ItemType type) {
        final SoundItem sound = mNPCSounds.get(type);
        if (sound != null) {
            play(sound);
        }
    }

    public static void playAnimalSound(AnimalType type) {
        final SoundItem sound = mAnimalSounds.get(type);
        if ( sound != null){
            final Long lastPlayTime =  SoundManager.INSTANCE.mLastPlaySoundTime.get(sound);
            final long delay = mAnimalSoundsDelay.containsKey(type) ? mAnimalSoundsDelay.get(type) : ANIMAL_SOUND_DELAY_DEFAULT;
            // Example: a dog barked at t=0; a white dog asking at t=5000 is skipped because 5000
            // is not over 6000, while at t=6001 it plays.
            if ( lastPlayTime == null || System.currentTimeMillis() - lastPlayTime > delay ) {
                SoundManager.play(sound);
            }
        }
    }
}
