package com.miriro.orixo;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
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
 * steps: each waits for its condition, then acts. Preferences live in a folder of their own.
 */
public class GameRun {

    public final Orixo game;
    public final String prefsDir;
    public Throwable error;
    public String stuckAt;
    private final ArrayDeque<Object[]> steps = new ArrayDeque<>();
    private int done;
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
        return when(r -> true, action);
    }

    /**
     * Waits for the seconds of game time since the previous step.
     */
    public GameRun after(float seconds, Consumer<GameRun> action) {
        return when(r -> r.stepTime >= seconds, action);
    }

    /**
     * Waits until the main menu is shown and its buttons have slid in.
     */
    public GameRun atMainMenu() {
        when(r -> r.game.getScreen() == r.game.mainMenuScreen, r -> { });
        return after(2f, r -> { });
    }

    @SuppressWarnings("unchecked")
    public GameRun run() {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Orixo");
        config.setWindowedMode(540, 810);
        config.disableAudio(true);
        config.setPreferencesConfig(prefsDir, Files.FileType.Absolute);
        new Lwjgl3Application(new ApplicationAdapter() {
            @Override
            public void create() {
                game.create();
            }

            @Override
            public void resize(int width, int height) {
                game.resize(width, height);
            }

            @Override
            public void render() {
                try {
                    game.render();
                    time += Gdx.graphics.getDeltaTime();
                    stepTime += Gdx.graphics.getDeltaTime();
                    Object[] step = steps.peek();
                    if (step != null && ((Predicate<GameRun>) step[0]).test(GameRun.this)) {
                        steps.poll();
                        done++;
                        stepTime = 0;
                        ((Consumer<GameRun>) step[1]).accept(GameRun.this);
                    }
                } catch (Throwable t) {
                    error = t;
                }
                if (error != null || steps.isEmpty() || time > 60) {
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
        return this;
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
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static Vector2 screenPoint(Actor actor, float x, float y) {
        return actor.localToScreenCoordinates(new Vector2(x, y));
    }

    public static void touch(Vector2 down, Vector2... dragsThenUp) {
        InputProcessor input = Gdx.input.getInputProcessor();
        input.touchDown((int) down.x, (int) down.y, 0, 0);
        Vector2 last = down;
        for (Vector2 point : dragsThenUp) {
            input.touchDragged((int) point.x, (int) point.y, 0);
            last = point;
        }
        input.touchUp((int) last.x, (int) last.y, 0, 0);
    }

    public static void tap(Actor actor) {
        touch(screenPoint(actor, actor.getWidth() / 2, actor.getHeight() / 2));
    }
}
