/*
 * Base for speech rules: get is called each tick and returns a SpeechText or null. Each rule keeps
 * a history list, which its caller appends to when the rule's text is used. The protected helpers
 * turn localization keys into texts and look up that history by tick, coordinate or tag.
 */
package com.ixvara.maze.speech;

import com.ixvara.maze.LanguagesManager;
import com.ixvara.maze.actors.Player;
import com.ixvara.maze.commons.MazeMap;
import com.ixvara.maze.screens.GameScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class Speech {
    /**
     * Filled from outside through getHistory. Entries stay in the order they were added, so the
     * last entry is the latest speech.
     */
    private List<SpeechHistory> mHistory = new ArrayList<>();

    /**
     * One line to show: mTime is how long it is shown, mDelay is the wait in seconds before it is
     * spoken, and mTag is a history marker that may be null.
     */
    public static class SpeechText {
        public String mText;
        public float mTime;
        public float mDelay;
        public String mTag;
        public boolean mRight = true;

        public SpeechText(String text, float time, String tag, float delay) {
            mText = text;
            mTime = time;
            mTag = tag;
            mDelay = delay;
            mRight = true;
        }

        public SpeechText(String text, float time, String tag) {
            this(text, time, tag, 0);
        }

        public SpeechText(String text, String tag) {
            // Display time grows with text length: a 20-character text stays 1 + 20 * 0.1 = 3
            // units.
            this(text, 1 + text.length() * 0.1f, tag, 0);
        }

        public SpeechText(String text) {
            this(text, null);
        }
    }

    public static class SpeechHistory {
        public MazeMap.Coord mWhereCoord;
        public long mWhenTick;
        public String mTag;

        public SpeechHistory(MazeMap.Coord whereCoord, long whenTick, String tag) {
            mWhereCoord = whereCoord;
            mWhenTick = whenTick;
            mTag = tag;
        }
    }

    public abstract SpeechText get(Player player, GameScreen gameScreen, MazeMap map, long tickNumber);

    /**
     * Uses the given display time and no tag.
     */
    protected SpeechText speech(String text, float time) {
        return new SpeechText(LanguagesManager.getInstance().getString(text), time, null);
    }
    protected SpeechText speech(String text) {
        // The null selects the String-tag overload, so the display time comes from the text
        // length.
        return speech(text, null);
    }
    /**
     * Returns null when the key is missing, which lets the calling rule stay silent.
     */
    protected SpeechText speechIfExists(String key, float delay) {
        SpeechText text = null;
        if (LanguagesManager.getInstance().isHaveKey(key)) {
            text = new SpeechText(LanguagesManager.getInstance().getString(key), null);
            text.mDelay = delay;
        }
        return text;
    }
    protected SpeechText speech(String text, String tag) {
        String localText = LanguagesManager.getInstance().getString(text);
        return new SpeechText(localText, tag);
    }
    protected SpeechText speechRnd(String[] text) {
        // Math.abs of the remainder keeps the index between 0 and length-1. The array must not be
        // empty.
        String rndText = text[Math.abs(new Random().nextInt() % text.length)];
        return speech(rndText);
    }

    public List<SpeechHistory> getHistory() {
        return mHistory;
    }

    protected long getLastSpeechTime() {
        // With no history the last time is 0, so the elapsed count equals the current tick number.
        return mHistory.size() > 0 ? mHistory.get(mHistory.size() -1 ).mWhenTick : 0;
    }

    protected long lastSpeechElapsed(long tickNumber) {
        long lastSpeech = getLastSpeechTime();
        return tickNumber - lastSpeech;
    }

    protected boolean isAlreadySpeechByCoord(MazeMap.Coord coord) {
        for(SpeechHistory h : mHistory) {
            if (h.mWhereCoord.equals(coord))
                return true;
        }
        return false;
    }

    protected boolean isAlreadySpeechByTag(String tag) {
        for(SpeechHistory h : mHistory) {
            // A null tag, as on untagged texts, never matches.
            if (h.mTag != null && h.mTag.equals(tag))
                return true;
        }
        return false;
    }
}
