/*
 * Typed event wrapping a MazeProtocol.PickedUpItemMessage, which the inherited getMessage()
 * returns unchanged.
 */
package com.ixvara.maze.client.events;

import com.ixvara.maze.protocol.MazeProtocol;

public class MazePickUpItemMessageEvent extends ProtocolMessageEvent<MazeProtocol.PickedUpItemMessage> {
    public MazePickUpItemMessageEvent(MazeProtocol.PickedUpItemMessage message) {
        super(message);
    }
}
