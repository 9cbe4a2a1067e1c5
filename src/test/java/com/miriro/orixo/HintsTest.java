package com.miriro.orixo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.miriro.orixo.library.AddMoreHintsWindow;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static com.miriro.orixo.GameRun.*;
import static com.miriro.orixo.PlayTest.grid;
import static org.junit.jupiter.api.Assertions.*;

class HintsTest {

    @Test
    void withNoHintsTheHintButtonOpensTheAddHintsWindowWhoseRewardedAdAddsHints() {
        List<Object> seen = new ArrayList<>();
        GameRun run = new GameRun().remoteConfig("{\"general_settings\": {\"playerConfig\": {\"defaultHintCount\": 0}}}");
        PlayTest.toGame(run, "quickPlayButtonClassic")
                .then(r -> tap(field(r.game.gameScreen, "hintButton")))
                .after(0.5f, r -> {
                    seen.add(r.game.windowsManager.getWindowFront() instanceof AddMoreHintsWindow);
                    seen.add(grid(r).getMovesHistory().size);
                    tap(field(r.game.windowsManager.getAddMoreHintsWindow(), "watchAd"));
                })
                .after(0.5f, r -> {
                    seen.add(r.game.preferences.getNumberOfHints());
                    seen.add(((Label) field(r.game.gameScreen, "hintLabel")).getText().toString());
                    seen.add(StoreTest.toast(r.game.windowsManager.getAddMoreHintsWindow()));
                })
                .run().check();
        assertEquals(List.of(true, 0, 8, "(8)", "You got 8 hints!"), seen);
    }

    @Test
    void aPressOnTheHintButtonHeldWhileTheLevelCompletesSpendsNoHint() {
        List<Object> seen = new ArrayList<>();
        PlayTest.toGame(new GameRun(), "quickPlayButtonClassic")
                .then(r -> {
                    PlayTest.solveByTouch(r);
                    Vector2 hint = screenPoint(field(r.game.gameScreen, "hintButton"), 10, 10);
                    Gdx.input.getInputProcessor().touchDown((int) hint.x, (int) hint.y, 0, 0);
                })
                .when(r -> grid(r).getLevelId().equals("1-2"), r -> { })
                .after(1.5f, r -> {
                    Vector2 hint = screenPoint(field(r.game.gameScreen, "hintButton"), 10, 10);
                    Gdx.input.getInputProcessor().touchUp((int) hint.x, (int) hint.y, 0, 0);
                })
                .after(1f, r -> {
                    seen.add(grid(r).getMovesHistory().size);
                    seen.add(r.game.preferences.getNumberOfHints());
                })
                .run().check();
        assertEquals(List.of(0, 12), seen);
    }
}
