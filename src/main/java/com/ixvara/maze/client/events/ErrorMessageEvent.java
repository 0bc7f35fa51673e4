/*
 * Typed event wrapping a MazeProtocol.ErrorMessage, returned by the inherited getMessage().
 */
package com.ixvara.maze.client.events;

import com.ixvara.maze.protocol.MazeProtocol;

public class ErrorMessageEvent extends ProtocolMessageEvent<MazeProtocol.ErrorMessage> {
    public ErrorMessageEvent(MazeProtocol.ErrorMessage message) {
        super(message);
    }

}
