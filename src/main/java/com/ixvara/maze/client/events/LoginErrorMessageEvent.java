/*
 * Typed event wrapping a MazeProtocol.LoginErrorMessage, returned by the inherited getMessage().
 */
package com.ixvara.maze.client.events;

import com.ixvara.maze.protocol.MazeProtocol;

public class LoginErrorMessageEvent extends ProtocolMessageEvent<MazeProtocol.LoginErrorMessage> {
    public LoginErrorMessageEvent(MazeProtocol.LoginErrorMessage message) {
        super(message);
    }
}
