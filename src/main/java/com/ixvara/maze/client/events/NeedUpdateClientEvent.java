/*
 * Empty marker event: only its type carries meaning to the receiver.
 */
package com.ixvara.maze.client.events;

public class NeedUpdateClientEvent {
}
