/*
 * Generic base that stores one protobuf-lite message of type T and hands back that same reference;
 * subclasses only fix T.
 */
package com.ixvara.maze.client.events;

import com.google.protobuf.GeneratedMessageLite;

public class ProtocolMessageEvent<T extends GeneratedMessageLite> {

    private T mMessage;

    public ProtocolMessageEvent(T message) {
        mMessage = message;
    }

    public T getMessage() {
        return mMessage;
    }
}
