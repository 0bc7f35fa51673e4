package com.ixvara.maze.client.events;

/**
 * Универсальное событие для обозначения недоступности сервера
 */
public class ServerUnavaliableEvent {
}
