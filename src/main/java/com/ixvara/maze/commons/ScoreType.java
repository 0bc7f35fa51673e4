/*
 * Six score kinds, with constant names written in lowercase.
 */
package com.ixvara.maze.commons;

public enum ScoreType {
    time,
    base,
    best_time,
    winner,
    initiate,
    break_initiate;
}
