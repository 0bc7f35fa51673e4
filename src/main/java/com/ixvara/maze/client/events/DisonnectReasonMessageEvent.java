/*
 * Typed event wrapping a MazeProtocol.DisconnectReasonMessage, which the inherited getMessage()
 * returns unchanged.
 */
package com.ixvara.maze.client.events;

import com.ixvara.maze.protocol.MazeProtocol;

public class DisonnectReasonMessageEvent extends ProtocolMessageEvent<MazeProtocol.DisconnectReasonMessage> {
    public DisonnectReasonMessageEvent(MazeProtocol.DisconnectReasonMessage message) {
        super(message);
    }
}
