/*
 * Builds and runs one puzzle level as a scene2d Group, from a level JSON file, using pooled cell
 * and solution objects. loadLevel first empties the previous level, then creates blank, node and
 * wormhole cells and links each cell to its grid neighbours. It then positions and scales the
 * group inside its parent, animates the cells in, and notifies listeners after a delay. The touch
 * listener turns a drag that starts on an unfinished node cell into a direction and a highlighted
 * run, which updateHighlight computes; a valid run becomes a Move in movesHistory. Each frame, act
 * checks whether every blank cell is filled and every move has finished animating, and reports
 * completion once per level.
 */
package com.miriro.orixo.models;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pool;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.components.Move;
import com.miriro.orixo.components.MovesHistory;
import com.miriro.orixo.components.Solution;
import com.miriro.orixo.models.cells.AbstractCell;
import com.miriro.orixo.models.cells.BlankCell;
import com.miriro.orixo.models.cells.NodeCell;
import com.miriro.orixo.models.cells.WormholeCell;
import com.miriro.orixo.utils.utils.AppSpecificUtils;
import com.miriro.orixo.utils.utils.CommonUtils;
import com.miriro.orixo.utils.utils.SquareUtils;

public class Grid extends Group {

    /**
     * Used only by updateTutorial for the hand coordinates; refreshAllCellsPositions places cells
     * by each cell's own width and height instead.
     */
    public static float CELL_SIZE = 120f;
    /**
     * Total seconds over which the staggered pop-in and pop-out are spread; the loaded callback
     * waits this plus 0.3 s.
     */
    public static float LEVEL_POP_IN_OUT_TIME = 1f;
    public static float LEVEL_POP_IN_OUT_FAST_TIME = .5f;
    /**
     * Each of these is both the pool's initial capacity and its prefill count; obtain creates new
     * objects when a pool is empty, so they are not hard limits.
     */
    public static int NODE_CELL_POOL_SIZE = 50;
    public static int BLANK_CELL_POOL_SIZE = 300;
    public static int WORMHOLE_CELL_POOL_SIZE = 20;

    private String levelId;
    /**
     * Makes act report onLevelComplete only once per level; clear resets it.
     */
    private boolean levelCompleteSequenceOnGoing = false;
    private boolean levelIsLoaded = false;
    /**
     * Result of the last updateHighlight call, read by touchUp to decide whether the run becomes a
     * Move.
     */
    private boolean validHighLight;
    private ObjectSet<LevelControllerEventListener> listeners = new ObjectSet<>();
    private Actor taskLevelComplete = new Actor();
    /**
     * Ordered run: the touched node first, then the cells along the drag path, including both ends
     * of any wormhole passed.
     */
    private Array<AbstractCell> highlightedCells = new Array<>();
    private Orixo myGame;
    private Array<AbstractCell> cells;
    private Array<NodeCell> nodeCells;
    private Array<BlankCell> blankCells;
    private Array<WormholeCell> wormholeCells;
    private Array<Solution> solutions;
    private MovesHistory movesHistory;
    /**
     * Child actor that runs the hint animation; clear strips its actions, and loadLevel adds it
     * back as a child because clear removes all children.
     */
    private Actor hintExecutor;
    /**
     * Reused for every level load.
     */
    private JsonReader jsonReader = new JsonReader();

    private final Pool<NodeCell> nodeCellsPool;
    private final Pool<BlankCell> blankCellsPool;
    private final Pool<WormholeCell> wormholeCellsPool;
    private final Pool<Solution> solutionsPool;

    public Grid(Orixo game) {
        myGame = game;
        setOrigin(Align.center);
        cells = new Array<>();
        nodeCells = new Array<>();
        blankCells = new Array<>();
        wormholeCells = new Array<>();
        solutions = new Array<>();
        movesHistory = new MovesHistory();
        hintExecutor = new Actor();

        nodeCellsPool = new Pool<NodeCell>(NODE_CELL_POOL_SIZE) {
            @Override
            protected NodeCell newObject() {
                return new NodeCell(game);
            }
        };

        blankCellsPool = new Pool<BlankCell>(BLANK_CELL_POOL_SIZE) {
            @Override
            protected BlankCell newObject() {
                return new BlankCell(game);
            }
        };

        wormholeCellsPool = new Pool<WormholeCell>(WORMHOLE_CELL_POOL_SIZE) {
            @Override
            protected WormholeCell newObject() {
                return new WormholeCell(game);
            }
        };

        solutionsPool = new Pool<Solution>(NODE_CELL_POOL_SIZE) {
            @Override
            protected Solution newObject() {
                return new Solution();
            }
        };

        // Prefilling creates the cell objects up front, so a level load can obtain them without
        // creating new ones, up to these counts.
        nodeCellsPool.fill(NODE_CELL_POOL_SIZE);
        blankCellsPool.fill(BLANK_CELL_POOL_SIZE);
        wormholeCellsPool.fill(WORMHOLE_CELL_POOL_SIZE);
        solutionsPool.fill(NODE_CELL_POOL_SIZE);

        addListener(new InputListener() {

            // Per-gesture state; touchDown resets it and touchUp clears it again.
            NodeCell touchedNodeCell;
            Vector2 touchVector = new Vector2();
            Vector2 dragVector = new Vector2();
            AppSpecificUtils.Direction currentDirection = AppSpecificUtils.Direction.NONE;

            // Returns true even when no node was hit, so this listener still gets the drag and up
            // events; with touchedNodeCell left null, dragging then does nothing.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                touchVector.set(x, y);
                touchedNodeCell = null;
                currentDirection = AppSpecificUtils.Direction.NONE;

                // Only node cells that are not done can start a move; the first whose rectangle
                // contains the touch wins.
                for (NodeCell cell : nodeCells) {
                    if (!cell.isDone() && cell.getRectangle().contains(touchVector)) {
                        touchedNodeCell = cell;
                        // Direction is NONE here, so only the node itself is highlighted.
                        updateHighlight(touchedNodeCell, currentDirection);
                        break;
                    }
                }
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Size above 1 means at least one cell beyond the node was highlighted. The Move
                // is built before clearHighlight, which empties this same array.
                if (validHighLight && highlightedCells.size > 1) {
                    movesHistory.add(new Move(highlightedCells, currentDirection));
                }
                clearHighlight();
                touchedNodeCell = null;
                currentDirection = AppSpecificUtils.Direction.NONE;
            }

            // While the pointer stays inside the node's rectangle the direction is NONE. Once it
            // leaves, the angle from the node's centre to the pointer picks a 90-degree sector.
            // For example, an angle of 90 lies in [45,135) and gives UP, and an angle of 350 gives
            // RIGHT. The inequality checks stop a branch from matching when its direction is
            // already current, so the current direction is kept while the angle stays in its
            // sector.
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (touchedNodeCell != null) {
                    dragVector.set(x, y);

                    if (!touchedNodeCell.getRectangle().contains(dragVector)) {
                        float touchedNodeHorizCenter = touchedNodeCell.getX(Align.center);
                        float touchedNodeVertCenter = touchedNodeCell.getY(Align.center);
                        float angle = CommonUtils.computeAngleDeg(touchedNodeHorizCenter, touchedNodeVertCenter, dragVector.x, dragVector.y);

                        if (currentDirection != AppSpecificUtils.Direction.UP && (angle >= 45 && angle < 135)) {
                            currentDirection = AppSpecificUtils.Direction.UP;
                        } else if (currentDirection != AppSpecificUtils.Direction.DOWN && (angle >= 225 && angle < 315)) {
                            currentDirection = AppSpecificUtils.Direction.DOWN;
                        } else if (currentDirection != AppSpecificUtils.Direction.LEFT && (angle >= 135 && angle < 225)) {
                            currentDirection = AppSpecificUtils.Direction.LEFT;
                        } else if (currentDirection != AppSpecificUtils.Direction.RIGHT && (angle >= 315 || angle < 45)) {
                            currentDirection = AppSpecificUtils.Direction.RIGHT;
                        }
                    } else {
                        currentDirection = AppSpecificUtils.Direction.NONE;
                    }
                    // The highlight is recomputed on every drag event, even when the direction is
                    // unchanged.
                    updateHighlight(touchedNodeCell, currentDirection);
                }
            }
        });
    }

    /**
     * "blankCells", "nodeCells" and "solutions" are read without null checks, so each level file
     * must contain them; "wormholePairs" is optional.
     */
    public void loadLevel(String id) {
        // Returns the previous level's pooled objects and empties every list before the new level
        // fills them.
        clear();

        // Compared before levelId is overwritten, so listeners can tell that the same level is
        // being replayed.
        boolean isSameLevel = id.equals(this.levelId);
        this.levelId = id;

        JsonValue jsonRootValue = jsonReader.parse(Gdx.files.internal("levels/" + id + ".json"));
        JsonValue jsonBlankCells = jsonRootValue.get("blankCells");
        JsonValue jsonNodeCells = jsonRootValue.get("nodeCells");
        JsonValue jsonWormholeCells = jsonRootValue.get("wormholePairs");
        JsonValue jsonSolutions = jsonRootValue.get("solutions");

        for (LevelControllerEventListener listener: listeners) {
            listener.onLevelInfoSet(levelId, isSameLevel);
        }

        JsonValue cell;

        // peek returns the cell that was just obtained and appended, which is then given its id
        // and grid coordinates.
        for (cell = jsonBlankCells.child; cell != null; cell = cell.next) {
            blankCells.add(blankCellsPool.obtain());
            blankCells.peek().setId(cell.getInt("id"));
            blankCells.peek().setSquareCoords(cell.getInt("gridX"), cell.getInt("gridY"));
        }

        for (cell = jsonNodeCells.child; cell != null; cell = cell.next) {
            nodeCells.add(nodeCellsPool.obtain());
            nodeCells.peek().setId(cell.getInt("id"));
            nodeCells.peek().setSquareCoords(cell.getInt("gridX"), cell.getInt("gridY"));
            nodeCells.peek().setCount(cell.getInt("count"));
        }

        if (jsonWormholeCells != null) {
            JsonValue wormholeJsonPair;

            // Only the first two children of each pair entry are read. The two cells are linked to
            // each other, so a walk that enters either one can jump to the other.
            for (wormholeJsonPair = jsonWormholeCells.child; wormholeJsonPair != null; wormholeJsonPair = wormholeJsonPair.next) {
                WormholeCell cell1 = wormholeCellsPool.obtain();
                cell1.setId(wormholeJsonPair.child.getInt("id"));
                cell1.setSquareCoords(wormholeJsonPair.child.getInt("gridX"), wormholeJsonPair.child.getInt("gridY"));
                cell1.setChannelId(wormholeJsonPair.child.getInt("channelId"));

                WormholeCell cell2 = wormholeCellsPool.obtain();
                cell2.setId(wormholeJsonPair.child.next.getInt("id"));
                cell2.setSquareCoords(wormholeJsonPair.child.next.getInt("gridX"), wormholeJsonPair.child.next.getInt("gridY"));
                cell2.setChannelId(wormholeJsonPair.child.next.getInt("channelId"));

                cell1.setWormholeCellPartner(cell2);
                cell2.setWormholeCellPartner(cell1);

                wormholeCells.addAll(cell1, cell2);
            }
        }

        // The combined list keeps the order blank, node, wormhole; most later passes iterate it.
        cells.addAll(blankCells);
        cells.addAll(nodeCells);
        cells.addAll(wormholeCells);

        // Lookup table sized to the largest coordinates plus one, e.g. cells reaching x=4 and y=3
        // give a 5 by 4 table. Grid positions without a cell stay null, which is how gaps end a
        // walk in updateHighlight. Coordinates must be non-negative.
        AbstractCell allGridCells[][] = new AbstractCell[getMaxGridX() + 1][getMaxGridY() + 1];

        for (AbstractCell gridCell : cells) {
            allGridCells[gridCell.getSquareCoords().x][gridCell.getSquareCoords().y] = gridCell;
        }

        GridPoint2 neighbourPoint = new GridPoint2();

        // For each real direction, neighbours outside the table are skipped, so an edge cell gets
        // no setNeighbour call for its outward directions.
        for (AbstractCell gridCell : cells) {
            for (AppSpecificUtils.Direction direction : AppSpecificUtils.Direction.values()) {
                if (!direction.equals(AppSpecificUtils.Direction.NONE)) {
                    SquareUtils.getNextCellCoordinate(direction, gridCell.getSquareCoords().x, gridCell.getSquareCoords().y, neighbourPoint);
                    if (neighbourPoint.x < 0 || neighbourPoint.x >= allGridCells.length) {
                        continue;
                    }
                    if (neighbourPoint.y < 0 || neighbourPoint.y >= allGridCells[0].length) {
                        continue;
                    }
                    gridCell.setNeighbour(allGridCells[neighbourPoint.x][neighbourPoint.y], direction);
                }
            }
        }

        // Raw positions from grid coordinates; updateScaleAndPosition later shifts them so the
        // bounding box starts at the origin.
        refreshAllCellsPositions();

        // An unknown direction string becomes NONE. Ids are matched by linear scan; an id with no
        // matching cell is skipped, and an unmatched nodeId leaves the solution's node null. Two
        // formats are accepted: a plain "blankCellIds" int array, or "cellsIds" entries typed
        // "blank" or "wormhole".
        for (JsonValue solution : jsonSolutions) {
            String solutionDirectionString = solution.getString("direction");
            NodeCell solutionNodeCell = null;
            Array<AbstractCell> solutionCells = new Array<>();
            AppSpecificUtils.Direction direction;

            switch (solutionDirectionString) {
                case "up":
                    direction = AppSpecificUtils.Direction.UP;
                    break;
                case "down":
                    direction = AppSpecificUtils.Direction.DOWN;
                    break;
                case "left":
                    direction = AppSpecificUtils.Direction.LEFT;
                    break;
                case "right":
                    direction = AppSpecificUtils.Direction.RIGHT;
                    break;
                default:
                    direction = AppSpecificUtils.Direction.NONE;
                    break;
            }

            for (NodeCell nodeCell : nodeCells) {
                if (nodeCell.getId() == solution.getInt("nodeId")) {
                    solutionNodeCell = nodeCell;
                    break;
                }
            }

            if (solution.get("blankCellIds") == null) {
                for (cell = solution.get("cellsIds").child; cell != null; cell = cell.next) {
                    if (cell.getString("type").equals("blank")) {
                        for (BlankCell blankCell : blankCells) {
                            if (blankCell.getId() == cell.getInt("id")) {
                                solutionCells.add(blankCell);
                                break;
                            }
                        }
                    } else if (cell.getString("type").equals("wormhole")) {
                        for (WormholeCell wormholeCell : wormholeCells) {
                            if (wormholeCell.getId() == cell.getInt("id")) {
                                solutionCells.add(wormholeCell);
                                break;
                            }
                        }
                    }
                }
            } else {
                for (int blankCellId : solution.get("blankCellIds").asIntArray()) {
                    for (BlankCell blankCell : blankCells) {
                        if (blankCell.getId() == blankCellId) {
                            solutionCells.add(blankCell);
                            break;
                        }
                    }
                }
            }

            // Each Solution comes from the pool, so clear can return it with the cells.
            solutions.add(solutionsPool.obtain());
            solutions.peek().set(solutionNodeCell, solutionCells, direction);
        }

        // Order matters: the tutorial reads getX and getY after scaling and centring, and it reads
        // nodeCells.first() before popInLevel shuffles nodeCells.
        updateScaleAndPosition();
        updateTutorial();
        popInLevel();
        addActor(hintExecutor);

        // Fires once the pop-in has had time to finish; levelIsLoaded is set inside the listener
        // loop.
        addAction(Actions.sequence(
                Actions.delay(LEVEL_POP_IN_OUT_TIME + .3f),
                Actions.run(() -> {
                    for (LevelControllerEventListener listener : listeners) {
                        listener.onLevelLoaded();
                        levelIsLoaded = true;
                    }
                })));

        // Logs the level start after 3 s; clear removes pending actions, so leaving the level
        // sooner cancels the log.
        addAction(Actions.sequence(
                Actions.delay(3),
                Actions.run(() -> myGame.firebaseServices.logLevelStart(levelId))));
    }

    /**
     * Spreads the start times evenly over LEVEL_POP_IN_OUT_TIME: with 20 cells each waits 0.05 s
     * more than the last, so the final cell starts at 0.95 s. Blanks come first, then nodes, then
     * wormholes, each group in shuffled order. Cells become children here, not in loadLevel.
     */
    public void popInLevel() {
        float individualDelay = LEVEL_POP_IN_OUT_TIME / cells.size;
        float delay = 0;

        blankCells.shuffle();
        for (AbstractCell cell: blankCells) {
            addActor(cell);
            cell.popIn(delay);
            delay += individualDelay;
        }
        nodeCells.shuffle();
        for (AbstractCell cell: nodeCells) {
            addActor(cell);
            cell.popIn(delay);
            delay += individualDelay;
        }
        wormholeCells.shuffle();
        for (AbstractCell cell: wormholeCells) {
            addActor(cell);
            cell.popIn(delay);
            delay += individualDelay;
        }
    }

    public void popOutLevel() {
        popOutLevel(LEVEL_POP_IN_OUT_TIME);
    }

    public void popOutLevelFast() {
        popOutLevel(LEVEL_POP_IN_OUT_FAST_TIME);
    }

    /**
     * Shuffles the combined list in place, then staggers the pop-outs the same way popInLevel
     * staggers the pop-ins.
     */
    private void popOutLevel(float totalTime) {
        float individualDelay = totalTime / cells.size;
        float delay = 0;

        cells.shuffle();
        for (AbstractCell cell: cells) {
            cell.popOut(delay);
            delay += individualDelay;
        }
    }

    /**
     * Measures the cells' bounding box, shifts them so its corner sits at the origin, and sizes
     * the group to it. It then scales the group to fit the parent, leaving 100 px of width and 150
     * px of height as margin, never above 1, and centres it. Example: a 600 by 480 grid in an 800
     * by 600 parent gives min(700/600, 450/480) = 0.9375. Requires a parent.
     */
    public void updateScaleAndPosition() {

        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxX = Float.MIN_VALUE;
        float maxY = Float.MIN_VALUE;

        for (AbstractCell cell : cells) {
            minX = Math.min(minX, cell.getX());
            minY = Math.min(minY, cell.getY());
            maxX = Math.max(maxX, cell.getX(Align.right));
            maxY = Math.max(maxY, cell.getY(Align.top));
        }

        setSize(maxX - minX, maxY - minY);

        for (AbstractCell cell : cells) {
            cell.setPosition(
                    cell.getX() - minX,
                    cell.getY() - minY);
        }

        float width = getWidth();
        float height = getHeight();

        float scale = Math.min((getParent().getWidth() - 100) / width, (getParent().getHeight() - 150) / height);
        setOrigin(Align.center);
        setScale(Math.min(scale, 1));

        setPosition(getParent().getWidth() / 2, getParent().getHeight() / 2, Align.center);
    }

    /**
     * On the first level the tutorial hand moves right from the first node by count cells.
     * Example: a node at gridX 1 with count 2 starts at getX()+195 and ends at getX()+435.
     */
    public void updateTutorial() {
        myGame.gameScreen.getTutorial().setLevel(levelId);

        if (AppSpecificUtils.isFirstLevel(levelId)) {
            myGame.gameScreen.getTutorial().setHandMovementAction(
                    getX() + nodeCells.first().getSquareCoords().x * CELL_SIZE + CELL_SIZE / 2 + 15,
                            getY() + nodeCells.first().getSquareCoords().y * CELL_SIZE - 30,
                    getX() + nodeCells.first().getSquareCoords().x * CELL_SIZE + CELL_SIZE / 2 + nodeCells.first().getCount() * CELL_SIZE + 15,
                            getY() + nodeCells.first().getSquareCoords().y * CELL_SIZE - 30);
        }
    }

    /**
     * Walks from the node one neighbour at a time until count unfilled blank cells are collected.
     * A wormhole adds both of its ends and continues from the partner without counting. Filled
     * blanks and other node cells are passed over and not added. Example, count 2 going RIGHT over
     * an unfilled, a filled, then an unfilled blank: the run is the node plus the first and third
     * blanks. The run is invalid if it reaches a gap or the edge, or if it meets a cell already in
     * the run, which stops endless loops through wormholes.
     */
    public void updateHighlight(NodeCell touchedNodeCell, AppSpecificUtils.Direction direction) {
        clearHighlight();
        if (touchedNodeCell == null) {
            return;
        }
        validHighLight = true;
        highlightedCells.add(touchedNodeCell);

        if (!direction.equals(AppSpecificUtils.Direction.NONE)) {

            AbstractCell currentCell = touchedNodeCell;

            // only unfilled blank cells count towards the node's count
            for (int i = 0; i < touchedNodeCell.getCount(); ) {
                currentCell = currentCell.getNeighbour(direction);

                if (currentCell == null) {
                    validHighLight = false;
                    break;
                }

                if (highlightedCells.contains(currentCell, true)) {
                    validHighLight = false;
                    break;
                }

                if (currentCell instanceof WormholeCell) {
                    highlightedCells.add(currentCell);
                    highlightedCells.add(((WormholeCell) currentCell).getWormholeCellPartner());
                    currentCell = ((WormholeCell) currentCell).getWormholeCellPartner();
                } else if (currentCell instanceof BlankCell && !currentCell.isMathematicallyFilled()) {
                    i++;
                    highlightedCells.add(currentCell);
                }
            }
        } else {
            touchedNodeCell.highLight(validHighLight);
        }

        // Every cell in the run shows the same final validity, so one failure marks the whole run
        // invalid.
        for (AbstractCell cell: highlightedCells) {
            cell.highLight(validHighLight);
        }
    }

    /**
     * Leaves validHighLight unchanged; the next updateHighlight sets it.
     */
    public void clearHighlight() {
        for (AbstractCell cell: highlightedCells) {
            cell.clearHighlight();
        }

        highlightedCells.clear();
    }

    public void undoMove() {
        movesHistory.undo();
    }

    /**
     * Picks the first solution whose node's recorded move differs from it, and returns false when
     * every solution is already matched. Input is disabled until 0.05 s after the hint animation
     * ends; the sequence runs on hintExecutor, so clear cancels it.
     */
    public boolean displayHint() {

        Solution freeSolution = null;

        for (Solution solution : solutions) {
            if (solution.equalsMove(movesHistory.findMoveByNodeId(solution.getNode().getId()))) {
                continue;
            }
            else {
                freeSolution = solution;
                break;
            }
        }

        if (freeSolution == null) {
            return false;
        }

        myGame.gameScreen.disableInputs();

        hintExecutor.addAction(Actions.sequence(
                movesHistory.updateAndGetAnimationAction(freeSolution),
                Actions.delay(.05f, Actions.run(() -> myGame.gameScreen.enableInputs()))));

        return true;
    }

    /**
     * A level with no blank cells counts as solved.
     */
    public boolean isSolved() {
        for (BlankCell cell : blankCells) {
            if (!cell.isMathematicallyFilled()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Also waits for every recorded move's animation, so completion is reported only after the
     * last animation ends.
     */
    public boolean isSolvedAndAllAnimationsDone() {
        for (Move move : movesHistory) {
            if (!move.isDoneAnimating()) {
                return false;
            }
        }
        return isSolved();
    }

    /**
     * Centres each cell at (coordinate + 0.5) × its size; e.g. width and height 120 at grid (2,1)
     * put its centre at (300,180).
     */
    private void refreshAllCellsPositions() {
        for (AbstractCell cell : cells) {
            cell.setPosition(
                    cell.getWidth() / 2 + cell.getSquareCoords().x * cell.getWidth(),
                    cell.getHeight() / 2 + cell.getSquareCoords().y * cell.getHeight(),
                    Align.center
            );
        }
    }

    // GETTERS
    public String getLevelId() {
        return levelId;
    }

    @Override
    public void clear() {
        // Removing children detaches hintExecutor and every cell; loadLevel and popInLevel add
        // them back.
        this.clearChildren();
        this.clearActions();
        levelCompleteSequenceOnGoing = false;
        // The pooled objects must be freed before the lists are cleared, while the lists still
        // hold them.
        nodeCellsPool.freeAll(nodeCells);
        blankCellsPool.freeAll(blankCells);
        wormholeCellsPool.freeAll(wormholeCells);
        solutionsPool.freeAll(solutions);
        cells.clear();
        nodeCells.clear();
        blankCells.clear();
        wormholeCells.clear();
        solutions.clear();
        movesHistory.clear();
        // Actor.clear drops the hint executor's pending actions and its listeners.
        hintExecutor.clear();
    }

    public int getMaxGridX() {
        // Starts at -1, so with no cells the lookup table in loadLevel has size 0.
        int maxGridX = -1;

        for (AbstractCell cell : cells) {
            maxGridX = Math.max(maxGridX, cell.getSquareCoords().x);
        }
        return maxGridX;
    }

    public int getMaxGridY() {
        int maxGridY = -1;

        for (AbstractCell cell : cells) {
            maxGridY = Math.max(maxGridY, cell.getSquareCoords().y);
        }
        return maxGridY;
    }

    public Array<AbstractCell> getCells() {
        return cells;
    }

    public MovesHistory getMovesHistory() {
        return movesHistory;
    }

    public void addLevelControllerEventsListener(LevelControllerEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Checked each frame after the children have acted; the flag keeps onLevelComplete from
        // firing again until clear resets it.
        if (!levelCompleteSequenceOnGoing && isSolvedAndAllAnimationsDone()) {
            levelCompleteSequenceOnGoing = true;

            for (LevelControllerEventListener listener : listeners) {
                listener.onLevelComplete();
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

    }
}
