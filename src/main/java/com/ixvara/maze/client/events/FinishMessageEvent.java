/*
 * Typed event wrapping a MazeProtocol.MazeFinishMessage, returned by the inherited getMessage().
 */
package com.ixvara.maze.client.events;

import com.ixvara.maze.protocol.MazeProtocol;

public class FinishMessageEvent extends ProtocolMessageEvent<MazeProtocol.MazeFinishMessage> {
    public FinishMessageEvent(MazeProtocol.MazeFinishMessage message) {
        super(message);
    }
}
