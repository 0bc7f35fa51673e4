/*
 * Two user grades, declared NOVICE first and then INITIATE.
 */
package com.ixvara.maze.commons;

public enum UserGrade {
    NOVICE,
    INITIATE
}
