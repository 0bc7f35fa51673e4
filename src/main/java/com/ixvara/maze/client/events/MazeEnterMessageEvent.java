/*
 * Typed event wrapping a MazeProtocol.MazeEnterMessage, returned by the inherited getMessage().
 */
package com.ixvara.maze.client.events;

import com.ixvara.maze.protocol.MazeProtocol;

public class MazeEnterMessageEvent extends ProtocolMessageEvent<MazeProtocol.MazeEnterMessage> {
    public MazeEnterMessageEvent(MazeProtocol.MazeEnterMessage message) {
        super(message);
    }
}
