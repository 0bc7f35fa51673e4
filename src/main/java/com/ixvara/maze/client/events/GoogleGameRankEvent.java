/*
 * Holds one global rank as a long; it is set once in the constructor and only read afterwards.
 */
package com.ixvara.maze.client.events;

/**
 * Обновление данных рейтинга пользователя
 */
public class GoogleGameRankEvent {
    private long mGlobalRank;

    public GoogleGameRankEvent(long globalRank) {
        mGlobalRank = globalRank;
    }

    public long getGlobalRank() {
        return mGlobalRank;
    }
}
