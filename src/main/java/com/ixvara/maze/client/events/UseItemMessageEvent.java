/*
 * Typed event wrapping a MazeProtocol.UseItemMessage, returned by the inherited getMessage().
 */
package com.ixvara.maze.client.events;

import com.ixvara.maze.protocol.MazeProtocol;

public class UseItemMessageEvent extends ProtocolMessageEvent<MazeProtocol.UseItemMessage> {

    public UseItemMessageEvent(MazeProtocol.UseItemMessage message) {
        super(message);
    }

}
