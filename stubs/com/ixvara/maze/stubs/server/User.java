package com.ixvara.maze.stubs.server;

import com.ixvara.maze.commons.ItemType;
import com.ixvara.maze.commons.PlayerLook;
import com.ixvara.maze.commons.WisdomBook;
import com.ixvara.maze.protocol.MazeProtocol;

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

    User(int id, String token, String name) {
        mId = id;
        mToken = token;
        mName = name;
    }

    MazeProtocol.PlayerProto.Builder playerProto() {
        MazeProtocol.PlayerProto.Builder p = mLook.createProtoBuilder().setId(mId).setName(mName);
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

    void send(MazeProtocol.ProtocolMessage.Builder message) {
        Channel channel = mChannel;
        if (channel != null) {
            channel.writeAndFlush(message.build());
        }
    }
}
