/*
 * Typed event wrapping a MazeProtocol.MazeHaveWinnerMessage, which the inherited getMessage()
 * returns unchanged.
 */
package com.ixvara.maze.client.events;

import com.ixvara.maze.protocol.MazeProtocol;

public class MazeHaveWinnerMessageEvent extends ProtocolMessageEvent<MazeProtocol.MazeHaveWinnerMessage> {
    public MazeHaveWinnerMessageEvent(MazeProtocol.MazeHaveWinnerMessage message) {
        super(message);
    }
}
