/*
 * Plays levels through real touches and checks what the grid and preferences record. Helpers read
 * a level's JSON file, turn each solution entry into a one-cell drag from its node in grid
 * coordinates, and send it through screenPoint and touch. toGame is the shared entry from the main
 * menu into a level, which the other test classes also use. Tests cover solving, wormholes, drags
 * that must be ignored, hints with undo and restart, and tutorial text.
 */
package com.miriro.orixo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.miriro.orixo.components.Move;
import com.miriro.orixo.models.Grid;
import com.miriro.orixo.models.cells.AbstractCell;
import com.miriro.orixo.models.cells.BlankCell;
import com.miriro.orixo.models.cells.NodeCell;
import com.miriro.orixo.utils.utils.AppSpecificUtils.LevelState;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static com.miriro.orixo.GameRun.*;
import static org.junit.jupiter.api.Assertions.*;

class PlayTest {

    static Grid grid(GameRun run) {
        return run.game.gameScreen.getLevelController();
    }

    /**
     * Reads levels/<id>.json from internal files, which gives the test its nodeCells and
     * solutions.
     */
    static JsonValue levelFile(String id) {
        return new JsonReader().parse(Gdx.files.internal("levels/" + id + ".json"));
    }

    /**
     * Start and end of a drag from the node, one cell in the direction, in grid coordinates.
     */
    static Vector2[] drag(Grid grid, int nodeId, String direction) {
        // Scans every cell for a NodeCell with this id, so ids of other cell types are never
        // matched.
        for (AbstractCell cell : grid.getCells()) {
            if (cell instanceof NodeCell && cell.getId() == nodeId) {
                Vector2 from = new Vector2(cell.getX(Align.center), cell.getY(Align.center));
                // The direction becomes a unit vector scaled by CELL_SIZE. For example, "up" gives
                // (0, 1) times CELL_SIZE, and any other string gives a zero step whose end equals
                // its start.
                Vector2 step = new Vector2(direction.equals("right") ? 1 : direction.equals("left") ? -1 : 0,
                        direction.equals("up") ? 1 : direction.equals("down") ? -1 : 0).scl(Grid.CELL_SIZE);
                return new Vector2[]{from, from.cpy().add(step)};
            }
        }
        // A node id missing from the grid fails the test at once instead of sending a drag from
        // nowhere.
        throw new AssertionError("no node " + nodeId);
    }

    /**
     * Drags by touch from each node of the level file in the direction of its solution.
     */
    static void solveByTouch(GameRun run) {
        Grid grid = grid(run);
        // Each solution entry needs "nodeId" and "direction". The drags are sent in file order.
        for (JsonValue solution : levelFile(grid.getLevelId()).get("solutions")) {
            Vector2[] drag = drag(grid, solution.getInt("nodeId"), solution.getString("direction"));
            // Both ends are converted from grid to screen coordinates, so the touch follows the
            // grid wherever it sits on screen.
            touch(screenPoint(grid, drag[0].x, drag[0].y), screenPoint(grid, drag[1].x, drag[1].y));
        }
    }

    /**
     * After tapping the quick play button, it waits until the game screen is current. The extra
     * 1.5 seconds let the level finish appearing before later steps run.
     */
    static GameRun toGame(GameRun run, String quickPlayButton) {
        return run.atMainMenu()
                .then(r -> tap(field(r.game.mainMenuScreen, quickPlayButton)))
                .when(r -> r.game.getScreen() == r.game.gameScreen, r -> { })
                .after(1.5f, r -> { });
    }

    static int filledBlanks(Grid grid) {
        int filled = 0;
        for (AbstractCell cell : grid.getCells()) {
            // Only blank cells count, so filled node cells never add to the total.
            if (cell instanceof BlankCell && cell.isMathematicallyFilled()) {
                filled++;
            }
        }
        return filled;
    }

    /**
     * Reads the saved state map, and gives null for an id that has no entry.
     */
    static LevelState state(GameRun run, String id) {
        return run.game.preferences.getLevelStatesMap().get(id);
    }

    @Test
    void level1IsPlayedByDragsThenSavedAndTheNextLevelLoads() {
        List<Float> shadowAlphas = new ArrayList<>();
        GameRun run = toGame(new GameRun(), "quickPlayButtonClassic");
        // Shadow alphas are recorded before the solve, and each one must already be above zero
        // when level 1-1 shows.
        run.when(r -> grid(r).getLevelId().equals("1-1"), r -> {
                    for (AbstractCell cell : grid(r).getCells()) {
                        shadowAlphas.add(((Image) field(cell, "shadowImage")).getColor().a);
                    }
                    solveByTouch(r);
                })
                .when(r -> grid(r).getLevelId().equals("1-2"), r -> { })
                .run().check();
        assertTrue(shadowAlphas.stream().allMatch(a -> a > 0), "the cells' shadows show after the pop-in: " + shadowAlphas);
        assertEquals(LevelState.COMPLETELY_SOLVED, state(run, "1-1"));
        assertEquals("1-2", run.game.preferences.getLastPlayedClassicLevel());
    }

    @Test
    void aWormholeLevelIsCompletedThroughItsWormhole() {
        List<Integer> wormholesPassed = new ArrayList<>();
        GameRun run = toGame(new GameRun(), "quickPlayButtonWormhole");
        run.when(r -> grid(r).getLevelId().equals("6-1"), PlayTest::solveByTouch)
                .when(r -> grid(r).isSolved(), r -> {
                    for (Move move : grid(r).getMovesHistory()) {
                        wormholesPassed.add(move.getWormholeCells().size);
                    }
                })
                .when(r -> grid(r).getLevelId().equals("6-2"), r -> { })
                .run().check();
        // A move touching at least two wormhole cells is the sign that its path entered one
        // wormhole and left through its twin.
        assertTrue(wormholesPassed.stream().anyMatch(n -> n >= 2), "a move passed through a wormhole pair");
        assertEquals(LevelState.COMPLETELY_SOLVED, state(run, "6-1"));
    }

    @Test
    void dragsOffTheBoardOrInsideTheNodeFillNothing() {
        List<Integer> moves = new ArrayList<>();
        GameRun run = toGame(new GameRun(), "quickPlayButtonClassic");
        run.then(r -> {
            Grid grid = grid(r);
            // The drag starts from the first node listed in 1-1's file and goes one cell left, as
            // the test name describes.
            Vector2[] left = drag(grid, levelFile("1-1").get("nodeCells").child.getInt("id"), "left");
            touch(screenPoint(grid, left[0].x, left[0].y), screenPoint(grid, left[1].x, left[1].y));
            // The second drag moves only 10 units along each axis from the node's centre. Neither
            // drag may add a move or fill a blank.
            touch(screenPoint(grid, left[0].x, left[0].y), screenPoint(grid, left[0].x + 10, left[0].y + 10));
            moves.add(grid.getMovesHistory().size);
            moves.add(filledBlanks(grid));
        }).after(0.5f, r -> { }).run().check();
        assertEquals(List.of(0, 0), moves);
        assertEquals("1-1", grid(run).getLevelId());
    }

    @Test
    void aHintPlacesASolutionUndoKeepsTheLevelPartialAndRestartEmptiesTheBoard() {
        List<Object> seen = new ArrayList<>();
        GameRun run = toGame(new GameRun(), "quickPlayButtonClassic");
        // The expected values, in order, are: 11 hints left with one hint move, no moves after
        // undo, one move on 1-31, and an empty board after restart.
        run.then(r -> r.game.gameScreen.loadLevel("1-30"))
                .after(1.5f, r -> tap(field(r.game.gameScreen, "hintButton")))
                .after(2f, r -> {
                    seen.add(r.game.preferences.getNumberOfHints());
                    seen.add(grid(r).getMovesHistory().size);
                    tap(field(r.game.gameScreen, "bottomMenuArrowUp"));
                })
                .after(0.6f, r -> tap(field(r.game.gameScreen, "undoButton")))
                .after(0.5f, r -> {
                    seen.add(grid(r).getMovesHistory().size);
                    solveByTouch(r);
                })
                .when(r -> grid(r).getLevelId().equals("1-31"), r -> { })
                .after(1.5f, r -> {
                    // Only the first solution of 1-31 is played, so exactly one move exists before
                    // restart.
                    JsonValue solution = levelFile("1-31").get("solutions").child;
                    Vector2[] drag = drag(grid(r), solution.getInt("nodeId"), solution.getString("direction"));
                    touch(screenPoint(grid(r), drag[0].x, drag[0].y), screenPoint(grid(r), drag[1].x, drag[1].y));
                    seen.add(grid(r).getMovesHistory().size);
                    tap(field(r.game.gameScreen, "restartButton"));
                    seen.add(grid(r).getMovesHistory().size);
                    seen.add(filledBlanks(grid(r)));
                })
                .run().check();
        assertEquals(List.of(11, 1, 0, 1, 0, 0), seen);
        // Although 1-30 is later solved by touch, its saved state is expected to stay
        // PARTIALLY_SOLVED.
        assertEquals(LevelState.PARTIALLY_SOLVED, state(run, "1-30"));
    }

    static String tutorialText(GameRun run) {
        Label label = field(run.game.gameScreen.getTutorial(), "label");
        // A label with zero alpha counts as no tutorial and returns "", so a hidden label holding
        // old text does not match.
        return label.getColor().a > 0 ? label.getText().toString() : "";
    }

    @Test
    void theTutorialTextShowsOn1_1And6_1ButNotOn1_2() {
        List<String> seen = new ArrayList<>();
        toGame(new GameRun(), "quickPlayButtonClassic")
                .then(r -> {
                    seen.add(tutorialText(r));
                    tap(field(r.game.gameScreen, "rightArrow"));
                })
                .after(1.5f, r -> {
                    seen.add(tutorialText(r));
                    r.game.gameScreen.loadLevel("6-1");
                })
                .after(1.5f, r -> seen.add(tutorialText(r)))
                .run().check();
        // Level 1-2 shows no tutorial. Loading 6-1 directly still shows the wormhole text.
        assertEquals(List.of("Drag from the numbered square to fill as many empty squares as its number.", "",
                "A path that enters a wormhole comes out of its twin and goes on in the same direction."), seen);
    }
}
