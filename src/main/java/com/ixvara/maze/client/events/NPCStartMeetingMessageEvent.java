/*
 * Typed event wrapping a MazeProtocol.NPCStartMeetingMessage, which the inherited getMessage()
 * returns unchanged.
 */
package com.ixvara.maze.client.events;

import com.ixvara.maze.protocol.MazeProtocol;

public class NPCStartMeetingMessageEvent extends ProtocolMessageEvent<MazeProtocol.NPCStartMeetingMessage> {
    public NPCStartMeetingMessageEvent(MazeProtocol.NPCStartMeetingMessage message) {
        super(message);
    }
}
