package com.ixvara.maze;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;
import com.badlogic.gdx.backends.lwjgl.LwjglNet;
import com.badlogic.gdx.backends.lwjgl.LwjglPreferences;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Puts the parts of libGDX that need no natives in place for tests: files read from assets/
 * (the tests' working folder),
 * the HTTP client, and an application whose preferences live in a fresh folder and whose
 * runnables wait in a queue that runPosted() runs, as the render thread would.
 */
public final class GdxTestSupport {
    public static final ConcurrentLinkedQueue<Runnable> POSTED = new ConcurrentLinkedQueue<>();

    private GdxTestSupport() {}

    private static File prefsDir;
    private static final Map<String, Preferences> prefs = new HashMap<>();
    private static Application app;

    public static void install() {
        try {
            synchronized (prefs) {
                prefsDir = Files.createTempDirectory("maze-prefs").toFile();
                prefs.clear();
            }
            Gdx.files = new LwjglFiles();
            Gdx.net = new LwjglNet();
            // One application for all tests: libGDX's Timer thread ends when Gdx.app changes.
            if (app == null) app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
                    new Class<?>[]{Application.class}, (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "getPreferences":
                                synchronized (prefs) {
                                    return prefs.computeIfAbsent((String) args[0], name ->
                                            new LwjglPreferences(new FileHandle(new File(prefsDir, name))));
                                }
                            case "postRunnable":
                                POSTED.add((Runnable) args[0]);
                                return null;
                            case "getType":
                                return Application.ApplicationType.Desktop;
                            case "log":
                            case "error":
                            case "debug":
                                System.out.println(args[0] + ": " + args[1]);
                                return null;
                            default:
                                return method.getReturnType() == int.class ? 0 : null;
                        }
                    });
            Gdx.app = app;
            POSTED.clear();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void runPosted() {
        Runnable runnable;
        while ((runnable = POSTED.poll()) != null) {
            runnable.run();
        }
    }
}
