package com.ixvara.maze.stubs.server;

import com.ixvara.maze.commons.BuffType;
import com.ixvara.maze.commons.ItemType;
import com.ixvara.maze.commons.MazeDynamicObject;
import com.ixvara.maze.commons.MazeMap;
import com.ixvara.maze.commons.PlayerLook;
import com.ixvara.maze.commons.WisdomBook;
import com.ixvara.maze.protocol.MazeProtocol;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import io.netty.channel.Channel;

/**
 * A plain stand-in for the game's server: one user as the stand-in keeps it in memory, with the
 * player's look, scores, books and items, and the player's state while in a maze.
 */
class User {
    final int mId;
    final String mToken;
    final String mName;

    Channel mChannel;
    PlayerLook mLook;
    int mScores;
    int mWins;
    int mMazeIndex;
    boolean mInitiate;
    boolean mFinishedOnce;
    boolean mQueued;
    final Set<WisdomBook> mBooks = EnumSet.noneOf(WisdomBook.class);
    final Map<String, ItemType> mItems = new LinkedHashMap<>();

    Maze mMaze;
    MazeDynamicObject mObj;
    long mEnterTick;
    boolean mMoving;
    int mWait;
    int mMetNpc;
    final Deque<MazeMap.Coord> mPath = new ArrayDeque<>();
    final Map<BuffType, Integer> mBuffs = new EnumMap<>(BuffType.class);
    final Set<BuffType> mNewBuffs = EnumSet.noneOf(BuffType.class);

    User(int id, String token, String name) {
        mId = id;
        mToken = token;
        mName = name;
    }

    MazeProtocol.PlayerProto.Builder playerProto() {
        MazeProtocol.PlayerProto.Builder p = mLook.createProtoBuilder().setId(mId).setName(mName);
        if (mObj != null) {
            p.setX(mObj.getMazeCoord().x).setY(mObj.getMazeCoord().y);
        }
        return p;
    }

    String findItem(ItemType type) {
        for (Map.Entry<String, ItemType> e : mItems.entrySet()) {
            if (e.getValue() == type) {
                return e.getKey();
            }
        }
        return null;
    }

    boolean isAnimal() {
        return mBuffs.containsKey(BuffType.SHEEPED) || mBuffs.containsKey(BuffType.GOLEM);
    }

    void send(MazeProtocol.ProtocolMessage.Builder message) {
        Channel channel = mChannel;
        if (channel != null) {
            channel.writeAndFlush(message.build());
        }
    }
}
