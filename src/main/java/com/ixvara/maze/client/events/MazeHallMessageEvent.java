/*
 * Typed event wrapping a MazeProtocol.MazeHallMessage, returned by the inherited getMessage().
 */
package com.ixvara.maze.client.events;

import com.ixvara.maze.protocol.MazeProtocol;

public class MazeHallMessageEvent extends ProtocolMessageEvent<MazeProtocol.MazeHallMessage> {
    public MazeHallMessageEvent(MazeProtocol.MazeHallMessage message) {
        super(message);
    }
}
