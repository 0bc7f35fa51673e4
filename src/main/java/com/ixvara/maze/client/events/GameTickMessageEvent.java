/*
 * Typed event wrapping a MazeProtocol.GameTickMessage, returned by the inherited getMessage().
 */
package com.ixvara.maze.client.events;

import com.ixvara.maze.protocol.MazeProtocol;

public class GameTickMessageEvent extends ProtocolMessageEvent<MazeProtocol.GameTickMessage> {
    public GameTickMessageEvent(MazeProtocol.GameTickMessage message) {
        super(message);
    }
}
