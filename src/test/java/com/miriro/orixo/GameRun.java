/*
 * A test harness that builds the game through DesktopLauncher.newGame and drives it frame by frame
 * from a queue of condition-and-action steps. The builder methods only enqueue steps. run opens
 * the window and blocks until the loop exits, and check then turns a captured exception or an
 * unfinished queue into a test failure. Each frame speeds up time, renders the game, then tests
 * the head step, so steps run strictly in order and at most one per frame. Static helpers reach
 * private fields and feed touches and keys to the live input processor from inside steps.
 */
package com.miriro.orixo;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.miriro.orixo.desktop.DesktopLauncher;
import com.miriro.orixo.desktop.DesktopPurchaseManager;

import java.util.ArrayDeque;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Runs the game as the desktop launcher joins it, in a real lwjgl3 window, through a script of
 * steps: each waits for its condition, then acts. Preferences live in a folder of their own. No
 * address is opened: the game's Net records each one in openedURIs instead.
 */
public class GameRun {

    public final Orixo game;
    public final String prefsDir;
    public final java.util.List<String> logs = new java.util.ArrayList<>();
    /**
     * Filled through the proxied Gdx.net: each openURI call adds its string here.
     */
    public final java.util.List<String> openedURIs = new java.util.ArrayList<>();
    /**
     * Set when a frame throws; the loop then exits at the end of that frame.
     */
    public Throwable error;
    /**
     * Holds "step N", where N is the number of steps already done, when the loop stopped with
     * steps still left.
     */
    public String stuckAt;
    /**
     * Each entry is {Predicate<GameRun>, Consumer<GameRun>}, cast back to those types in render.
     */
    private final ArrayDeque<Object[]> steps = new ArrayDeque<>();
    private int done;
    /**
     * Both count sped-up game time. stepTime restarts at 0 whenever a step fires.
     */
    private float time, stepTime;

    public GameRun() {
        this(new DesktopPurchaseManager(), newPrefsDir());
    }

    public GameRun(PurchaseManager purchaseManager, String prefsDir) {
        this.game = DesktopLauncher.newGame(purchaseManager);
        this.prefsDir = prefsDir;
    }

    public static String newPrefsDir() {
        try {
            // A new, empty temp folder with a trailing slash, so each run starts with no saved
            // preferences.
            return java.nio.file.Files.createTempDirectory("orixo-prefs").toString() + "/";
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    public GameRun when(Predicate<GameRun> condition, Consumer<GameRun> action) {
        steps.add(new Object[]{condition, action});
        return this;
    }

    public GameRun then(Consumer<GameRun> action) {
        // Fires on the first frame in which it reaches the head of the queue.
        return when(r -> true, action);
    }

    /**
     * Waits for the seconds of game time since the previous step.
     */
    public GameRun after(float seconds, Consumer<GameRun> action) {
        // Example: at about 60 frames per second, after(2f, ...) takes roughly 40 frames, since
        // each frame counts 0.05 s.
        return when(r -> r.stepTime >= seconds, action);
    }

    /**
     * Waits until the main menu is shown and its buttons have slid in.
     */
    public GameRun atMainMenu() {
        // First waits for the main menu screen, then for two more seconds of game time.
        when(r -> r.game.getScreen() == r.game.mainMenuScreen, r -> { });
        return after(2f, r -> { });
    }

    public GameRun run() {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Orixo");
        config.setWindowedMode(540, 810);
        config.setPreferencesConfig(prefsDir, Files.FileType.Absolute);
        // Reset before the game is created, so the game builds a fresh remote-config holder.
        resetGlobalConstants();
        if (remoteConfig != null) {
            // The property holds the path of the temp file written by remoteConfig, not the JSON
            // itself.
            System.setProperty("orixo.remoteConfig", remoteConfig);
        }
        try {
            // Lwjgl3Application runs its loop inside the constructor, so this call returns only
            // after the app exits.
            start(config);
        } finally {
            // Cleared so that a later run in the same JVM does not see this run's config.
            System.clearProperty("orixo.remoteConfig");
        }
        return this;
    }

    private String remoteConfig;

    /**
     * The remote-config holder is a singleton, so each run starts from its defaults.
     */
    public static void resetGlobalConstants() {
        try {
            java.lang.reflect.Field instance = com.miriro.orixo.utils.GlobalConstants.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Hands the remote-config stand-in a JSON object of config keys.
     */
    public GameRun remoteConfig(String json) {
        try {
            java.nio.file.Path file = java.nio.file.Files.createTempFile("orixo-config", ".json");
            java.nio.file.Files.writeString(file, json);
            remoteConfig = file.toString();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public boolean logged(String line) {
        return logs.stream().anyMatch(l -> l.contains(line));
    }

    @SuppressWarnings("unchecked")
    private void start(Lwjgl3ApplicationConfiguration config) {
        new Lwjgl3Application(new ApplicationAdapter() {
            @Override
            public void create() {
                // Only the two-argument log is captured; the other overloads keep their default
                // behaviour.
                Gdx.app.setApplicationLogger(new com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationLogger() {
                    @Override
                    public void log(String tag, String message) {
                        logs.add(tag + ": " + message);
                    }
                });
                Net net = Gdx.net;
                // openURI is recorded and reported as successful, since List.add returns true.
                // Every other Net call is forwarded to the backend's original instance.
                Gdx.net = (Net) java.lang.reflect.Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[]{Net.class},
                        (proxy, method, args) -> method.getName().equals("openURI") ? openedURIs.add((String) args[0]) : method.invoke(net, args));
                // The game is created only after the logger and Net are swapped, so it sees both
                // from its first call.
                game.create();
            }

            @Override
            public void resize(int width, int height) {
                game.resize(width, height);
            }

            @Override
            public void render() {
                try {
                    // Must come before render so the game reads the tripled delta. time and
                    // stepTime then add that same value.
                    speedUp();
                    game.render();
                    time += Gdx.graphics.getDeltaTime();
                    stepTime += Gdx.graphics.getDeltaTime();
                    Object[] step = steps.peek();
                    // The head step is tested after the frame is drawn. It leaves the queue and
                    // stepTime resets before its action runs, so an action that throws still
                    // counts as done.
                    if (step != null && ((Predicate<GameRun>) step[0]).test(GameRun.this)) {
                        steps.poll();
                        done++;
                        stepTime = 0;
                        ((Consumer<GameRun>) step[1]).accept(GameRun.this);
                    }
                } catch (Throwable t) {
                    error = t;
                }
                // 90 seconds of game time is about 30 seconds of clock time at 60 frames per
                // second. An error with steps left also sets stuckAt, but check reports the error
                // first.
                if (error != null || steps.isEmpty() || time > 90) {
                    if (!steps.isEmpty()) {
                        stuckAt = "step " + done;
                    }
                    steps.clear();
                    Gdx.app.exit();
                }
            }

            @Override
            public void dispose() {
                game.dispose();
            }
        }, config);
    }

    /**
     * Cached across runs and looked up on the first frame.
     */
    private static java.lang.reflect.Field deltaTime;

    /**
     * Game time runs three times as fast as the clock, so the animations the steps wait for end
     * sooner.
     */
    private static void speedUp() throws ReflectiveOperationException {
        if (deltaTime == null) {
            deltaTime = Gdx.graphics.getClass().getDeclaredField("deltaTime");
            deltaTime.setAccessible(true);
        }
        // The backend recomputes deltaTime each frame, so this reads the real value. A 1/60 s
        // frame becomes 0.05, while a 1/30 s frame would become 0.1 and is capped at 0.05.
        deltaTime.setFloat(Gdx.graphics, Math.min(Gdx.graphics.getDeltaTime() * 3, 1 / 20f));
    }

    /**
     * Throws what went wrong in the loop, so a test fails with it.
     */
    public GameRun check() {
        if (error != null) {
            throw new AssertionError("exception in the game loop", error);
        }
        if (stuckAt != null) {
            throw new AssertionError("the game never got past " + stuckAt);
        }
        return this;
    }

    /**
     * Reads a private field of the game, such as a button to tap.
     */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            // Walks up the class chain. A name not found anywhere up to Object ends as a
            // RuntimeException.
            for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
                try {
                    java.lang.reflect.Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return (T) field.get(owner);
                } catch (NoSuchFieldException e) {
                    if (type.getSuperclass() == null) {
                        throw e;
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static Vector2 screenPoint(Actor actor, float x, float y) {
        // Screen coordinates have y growing downward, as the input processor expects.
        return actor.localToScreenCoordinates(new Vector2(x, y));
    }

    public static void touch(Vector2 down, Vector2... dragsThenUp) {
        InputProcessor input = Gdx.input.getInputProcessor();
        // Calls go straight to the current input processor with pointer 0 and button 0, bypassing
        // the event queue, so they take effect inside the calling step. With no drag points, the
        // release happens at the press point.
        input.touchDown((int) down.x, (int) down.y, 0, 0);
        Vector2 last = down;
        for (Vector2 point : dragsThenUp) {
            input.touchDragged((int) point.x, (int) point.y, 0);
            last = point;
        }
        input.touchUp((int) last.x, (int) last.y, 0, 0);
    }

    /**
     * Presses and releases a key as the window would, before the next frame.
     */
    public static void pressKey(int glfwKey) {
        Gdx.app.postRunnable(() -> {
            try {
                java.lang.reflect.Method keyCallback = Gdx.input.getClass().getDeclaredMethod("keyCallback", long.class, int.class, int.class, int.class, int.class);
                keyCallback.setAccessible(true);
                // glfwKey is a GLFW key code, not a libGDX Keys value. Press and release arrive in
                // the same runnable, which the app runs before a later frame renders.
                keyCallback.invoke(Gdx.input, 0L, glfwKey, 0, org.lwjgl.glfw.GLFW.GLFW_PRESS, 0);
                keyCallback.invoke(Gdx.input, 0L, glfwKey, 0, org.lwjgl.glfw.GLFW.GLFW_RELEASE, 0);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Drags as touch does, but stamps each event 10 ms after the one before, as the window's event
     * queue would time a quick drag, so the release can be a fling.
     */
    public static void quickTouch(Vector2 down, Vector2... dragsThenUp) {
        try {
            // Gdx.input.getCurrentEventTime reads this field, so setting it by hand dates each
            // event. Example: two drag points give t, t+10 ms and t+20 ms, and the release comes
            // at t+30 ms.
            java.lang.reflect.Field eventTime = com.badlogic.gdx.InputEventQueue.class.getDeclaredField("currentEventTime");
            eventTime.setAccessible(true);
            Object queue = field(Gdx.input, "eventQueue");
            long time = System.nanoTime();
            InputProcessor input = Gdx.input.getInputProcessor();
            eventTime.setLong(queue, time);
            input.touchDown((int) down.x, (int) down.y, 0, 0);
            Vector2 last = down;
            for (Vector2 point : dragsThenUp) {
                eventTime.setLong(queue, time += 10_000_000);
                input.touchDragged((int) point.x, (int) point.y, 0);
                last = point;
            }
            eventTime.setLong(queue, time + 10_000_000);
            input.touchUp((int) last.x, (int) last.y, 0, 0);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static void tap(Actor actor) {
        // A single touch at the actor's centre with no drag, so the press and the release share
        // one point.
        touch(screenPoint(actor, actor.getWidth() / 2, actor.getHeight() / 2));
    }
}
