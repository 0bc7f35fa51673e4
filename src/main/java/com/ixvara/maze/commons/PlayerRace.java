/*
 * Player races; PlayerLook sends the ordinal, so their order matters.
 */
package com.ixvara.maze.commons;

public enum PlayerRace {
    HUMAN,
    ELF,
    ORC
}
