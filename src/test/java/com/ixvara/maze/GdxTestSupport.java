package com.ixvara.maze;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;
import com.badlogic.gdx.backends.lwjgl.LwjglNet;
import com.badlogic.gdx.backends.lwjgl.LwjglPreferences;
import com.badlogic.gdx.files.FileHandle;
import com.squareup.otto.Bus;
import com.squareup.otto.DeadEvent;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Puts the parts of libGDX that need no natives in place for tests: files read from assets/
 * (the tests' working folder),
 * the HTTP client, and an application whose preferences live in a fresh folder and whose
 * runnables wait in a queue that runPosted() runs, as the render thread would, and an audio
 * whose sounds and music note each "play <file>" and "stop <file>" in AUDIO.
 */
public final class GdxTestSupport {
    public static final ConcurrentLinkedQueue<Runnable> POSTED = new ConcurrentLinkedQueue<>();
    public static final List<String> AUDIO = new CopyOnWriteArrayList<>();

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
            Gdx.audio = stub(Audio.class, (audio, newer, file) -> stub(newer.getReturnType(), (sound, method, args) -> {
                if (method.getName().equals("play") || method.getName().equals("stop")) {
                    AUDIO.add(method.getName() + " " + ((FileHandle) file[0]).path());
                }
                return null;
            }));
            // One application for all tests: libGDX's Timer thread ends when Gdx.app changes.
            if (app == null) app = stub(Application.class, (proxy, method, args) -> {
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
                                return null;
                        }
                    });
            Gdx.app = app;
            POSTED.clear();
            AUDIO.clear();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** An implementation of the interface whose methods the handler answers; null stands for 0 or false. */
    private static <T> T stub(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Object result = handler.invoke(proxy, method, args);
            Class<?> r = method.getReturnType();
            if (result != null || !r.isPrimitive() || r == void.class) return result;
            return r == boolean.class ? (Object) false : r == float.class ? (Object) 0f : r == long.class ? (Object) 0L : (Object) 0;
        }));
    }

    /** The events posted on the bus from now on that no subscriber takes, as Otto hands them on. */
    public static BlockingQueue<Object> unhandledEvents(Bus bus) {
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        bus.register(new Object() {
            @Subscribe
            public void onDeadEvent(DeadEvent dead) {
                events.add(dead.event);
            }
        });
        return events;
    }

    /** The next of those events, which must come within 5 s and be of the type. */
    public static <T> T next(BlockingQueue<Object> events, Class<T> type) throws InterruptedException {
        Object event = events.poll(5, TimeUnit.SECONDS);
        if (!type.isInstance(event)) throw new AssertionError("expected " + type.getSimpleName() + ", got " + event);
        return type.cast(event);
    }

    public static void runPosted() {
        Runnable runnable;
        while ((runnable = POSTED.poll()) != null) {
            runnable.run();
        }
    }
}
