/*
 * Typed event wrapping a MazeProtocol.MazePathMessage, returned by the inherited getMessage().
 */
package com.ixvara.maze.client.events;

import com.ixvara.maze.protocol.MazeProtocol;

public class MazePathMessageEvent extends ProtocolMessageEvent<MazeProtocol.MazePathMessage> {
    public MazePathMessageEvent(MazeProtocol.MazePathMessage message) {
        super(message);
    }
}
