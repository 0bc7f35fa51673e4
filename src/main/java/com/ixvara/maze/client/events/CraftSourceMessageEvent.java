/*
 * Typed event wrapping a MazeProtocol.UserCraftSourceMessage, which the inherited getMessage()
 * returns unchanged.
 */
package com.ixvara.maze.client.events;

import com.ixvara.maze.protocol.MazeProtocol;

public class CraftSourceMessageEvent extends ProtocolMessageEvent<MazeProtocol.UserCraftSourceMessage> {
    public CraftSourceMessageEvent(MazeProtocol.UserCraftSourceMessage message) {
        super(message);
    }
}
