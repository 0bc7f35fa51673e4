/*
 * Launches the game in a 480×800 desktop window with LocalGameServices as the platform services.
 * It reads the gateway host and port from system properties, which default to localhost and 8085.
 */
package com.ixvara.maze.desktop;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.ixvara.maze.MazeGame;
import com.ixvara.maze.stubs.LocalGameServices;

/**
 * Starts the game in a desktop window. The gateway is found by the settings maze.gateway.host
 * and maze.gateway.port.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
        config.title = "Maze";
        config.width = 480;
        config.height = 800;
        config.useGL20 = true;

        LocalGameServices services = new LocalGameServices();
        MazeGame game = new MazeGame(services,
                System.getProperty("maze.gateway.host", "localhost"),
                Integer.getInteger("maze.gateway.port", 8085));
        // The services receive the game only after it is built, because the game's constructor
        // needs the services first.
        services.setGame(game);
        new LwjglApplication(game, config);
    }
}
