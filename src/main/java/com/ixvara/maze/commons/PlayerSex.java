/*
 * Player sexes; PlayerLook sends the ordinal, so their order matters.
 */
package com.ixvara.maze.commons;

public enum PlayerSex {
    MALE,
    FEMALE
}
