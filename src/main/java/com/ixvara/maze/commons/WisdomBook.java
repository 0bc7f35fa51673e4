/*
 * Five wisdom books, as a plain enum with no fields.
 */
package com.ixvara.maze.commons;

public enum WisdomBook {
	GREEN, WATER, FIRE, SAND, POWER
}
