/*
 * Holds one PlayerLook shared through an enum singleton. getAndRemovePlayerLook returns it and
 * clears it atomically, so a following call returns null.
 */
package com.ixvara.maze.screens;

import com.ixvara.maze.commons.PlayerLook;

import java.util.concurrent.atomic.AtomicReference;

public enum EditedPlayerLook {
	INSTANCE;
	
	private AtomicReference<PlayerLook> mPlayerLook = new AtomicReference<PlayerLook>();
	
	public PlayerLook getAndRemovePlayerLook() {
		return mPlayerLook.getAndSet(null);
	}
	
	public PlayerLook getPlayerLook() {
		return mPlayerLook.get();
	}	
	
	public void setPlayerLook(PlayerLook playerLook) {
		mPlayerLook.set(playerLook);
	}	
}
