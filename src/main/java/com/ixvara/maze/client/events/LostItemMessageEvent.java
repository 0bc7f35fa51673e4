/*
 * Typed event wrapping a MazeProtocol.LostItemMessage, returned by the inherited getMessage().
 */
package com.ixvara.maze.client.events;

import com.ixvara.maze.protocol.MazeProtocol;

public class LostItemMessageEvent extends ProtocolMessageEvent<MazeProtocol.LostItemMessage> {
    public LostItemMessageEvent(MazeProtocol.LostItemMessage message) {
        super(message);
    }
}
