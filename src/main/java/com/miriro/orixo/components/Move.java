/*
 * Represents one drawn line from a node cell across an ordered run of blank and wormhole cells in
 * one direction. Constructing a move starts the fill animations, marks the node done and builds
 * the line segments that other moves are tested against for crossings. Filling walks the cells in
 * order with growing delays. Emptying staggers the blank cells in reverse order and clears the
 * node's done flag once the whole duration has passed.
 */
package com.miriro.orixo.components;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.miriro.orixo.models.cells.AbstractCell;
import com.miriro.orixo.models.cells.BlankCell;
import com.miriro.orixo.models.cells.NodeCell;
import com.miriro.orixo.models.cells.WormholeCell;
import com.miriro.orixo.utils.utils.AppSpecificUtils;

public class Move {
    /**
     * Cells in path order, starting next to the node; this order drives the fill delays, the
     * segment building and the last-cell check.
     */
    private Array<AbstractCell> nonNodeCells = new Array<>();
    private NodeCell nodeCell;
    private AppSpecificUtils.Direction direction;

    private Array<Segment2D> segments;

    public Move(NodeCell nodeCell, Array<AbstractCell> nonNodeCells, AppSpecificUtils.Direction direction) {
        this.nonNodeCells.addAll(nonNodeCells);
        this.nodeCell = nodeCell;
        this.direction = direction;

        initMove();
    }

    public Move(Array<AbstractCell> listOfCells, AppSpecificUtils.Direction direction) {
        // The first element must be the NodeCell, or the cast throws ClassCastException; every
        // later element becomes a non-node cell.
        nodeCell = (NodeCell) listOfCells.first();
        for(int i = 1; i < listOfCells.size; i++) {
            nonNodeCells.add(listOfCells.get(i));
        }
        this.direction = direction;

        initMove();
    }

    private void initMove() {
        // Filling starts first, then the node is marked done, then the segments are built pulled 6
        // units in from the path's ends and wormhole edges.
        fill();
        nodeCell.setDone(true);
        segments = initSegments(direction, 6);
    }

    private Array<Segment2D> initSegments(AppSpecificUtils.Direction direction, int offset) {
        // A segment opens at the node and closes at a wormhole reached after at least one blank,
        // or at the last cell when it is blank. Example going UP, with the node at y 0 and height
        // 50 and blanks at y 50 and 100: the start is 0 + 50 + 6 = 56, and the last blank ends the
        // segment at 100 - 6 + 50 = 144.
        Array<Segment2D> segments = new Array<>();
        // true once blank cells have been passed since the current segment started
        boolean startingNewSegmentAfterWormholeJump = false;
        Vector2 startingPos = getSegmentStartingPos(nodeCell, direction, offset);
        Vector2 endingPos;
        for(AbstractCell abstractCell : nonNodeCells) {
            if(abstractCell instanceof WormholeCell) {
                if(startingNewSegmentAfterWormholeJump) {
                    // Ends just short of the wormhole's near edge, so the line stops before
                    // entering it.
                    endingPos = getSegmentEndingPos(abstractCell, direction, offset, false);
                    segments.add(new Segment2D(startingPos, endingPos));
                    startingNewSegmentAfterWormholeJump = false;
                }
                else {
                    // When no blank has come since the last close, as on the exit side of a pair,
                    // the line restarts just past this wormhole's far edge.
                    startingPos = getSegmentStartingPos(abstractCell, direction, offset);
                }
            }

            if(abstractCell instanceof BlankCell) {
                // peek() is the final cell, and only there does a blank close a segment.
                if(abstractCell.equals(nonNodeCells.peek())) {
                    endingPos = getSegmentEndingPos(abstractCell, direction, offset, true);
                    segments.add(new Segment2D(startingPos, endingPos));
                    startingNewSegmentAfterWormholeJump = false;
                }
                else {
                    startingNewSegmentAfterWormholeJump = true;
                }
            }
        }
        return segments;
    }

    /**
     * Places the point on the cell's centre line, offset units past the edge that faces the
     * direction of travel; an unmatched direction leaves (0, 0).
     */
    private Vector2 getSegmentStartingPos(AbstractCell cell, AppSpecificUtils.Direction direction, float offset) {
        Vector2 pos = new Vector2();
        switch(direction) {
            case UP:
                pos.x = cell.getX(Align.center);
                pos.y = cell.getY() + cell.getHeight() + offset;
                break;
            case DOWN:
                pos.x = cell.getX(Align.center);
                pos.y = cell.getY() - offset;
                break;
            case LEFT:
                pos.x = cell.getX() - offset;
                pos.y = cell.getY(Align.center);
                break;
            case RIGHT:
                pos.x = cell.getX() + cell.getWidth() + offset;
                pos.y = cell.getY(Align.center);
                break;
            default:
                break;
        }
        return pos;
    }

    /**
     * For a wormhole the point sits offset units before the near edge; for a blank it sits offset
     * units inside the far edge. Going RIGHT with x 200 and width 50, a wormhole gives 194 and a
     * blank gives 244.
     */
    private Vector2 getSegmentEndingPos(AbstractCell cell, AppSpecificUtils.Direction direction, float offset, boolean isBlankCell) {
        Vector2 pos = new Vector2();
        switch(direction) {
            case UP:
                pos.x = cell.getX(Align.center);
                pos.y = cell.getY() - offset + (isBlankCell ? cell.getHeight() : 0f);
                break;
            case DOWN:
                pos.x = cell.getX(Align.center);
                pos.y = cell.getY() + offset + (isBlankCell ? 0f : cell.getHeight());
                break;
            case LEFT:
                pos.x = cell.getX() + offset + (isBlankCell ? 0f : cell.getWidth());
                pos.y = cell.getY(Align.center);
                break;
            case RIGHT:
                pos.x = cell.getX() - offset + (isBlankCell ? cell.getWidth() : 0f);
                pos.y = cell.getY(Align.center);
                break;
            default:
                break;
        }
        return pos;
    }

    public void empty() {
        empty(0f, getBlankCells().size * 0.06f);
    }

    public void fill() {
        fill(0f, getBlankCells().size * 0.08f + getWormholeCells().size * 0.2f);
    }

    public void empty(float delay, float duration) {
        float singleCellEmptyingDuration = duration / getBlankCells().size;

        // Blanks are timed in reverse. With 3 blanks over 0.18 seconds the slot is 0.06, so
        // indices 0, 1 and 2 start at delay + 0.12, + 0.06 and + 0, and the last cell in path
        // order empties first.
        for(BlankCell blankCell : getBlankCells()) {
                int index = getBlankCells().indexOf(blankCell, true);
                blankCell.empty( (getBlankCells().size - index - 1) * singleCellEmptyingDuration + delay);
        }
        // The done flag is cleared only after delay + duration, when every blank has had its slot.
        nodeCell.setDone(false, delay + duration);
    }

    public void fill(float delay, float duration) {
        // Each blank adds 0.08 seconds and each wormhole 0.2. For blank, blank, wormhole,
        // wormhole, blank the starts are 0, 0.08, 0.16, 0.36 and 0.56.
        int index = 0;
        boolean wormholeEntry = true;
        for(AbstractCell abstractCell : nonNodeCells) {
            if(abstractCell instanceof BlankCell) {
                ((BlankCell)abstractCell).fill(delay, index);
                delay += 0.08f;
            }
            else if(abstractCell instanceof WormholeCell) {
                if(wormholeEntry) {
                    ((WormholeCell) abstractCell).wormholeEntryAction(delay);
                }
                else {
                    ((WormholeCell) abstractCell).wormholeExitAction(delay);
                }
                // Wormholes alternate: the first, third and so on play the entry effect, and the
                // others play the exit effect.
                wormholeEntry = !wormholeEntry;
                delay += 0.2f;
            }
            // index counts wormholes too, so a blank's index is its position among all non-node
            // cells.
            index++;
        }
    }

    public float getDefaultEmptyAnimationTime() {
        // One 0.06 slot fewer than the blank count; for example, 4 blanks give 0.18.
        return (getBlankCells().size - 1) * 0.06f;
    }

    public Array<Segment2D> getSegments() {
        return segments;
    }

    public boolean isDoneAnimating() {
        int blankCounter = 0;
        for(BlankCell blankCell : getBlankCells()) {
            if(blankCell.isDoneAnimating()) {
                blankCounter++;
            }
        }
        // Counts the blanks after the last wormhole, or all blanks when there is no wormhole.
        int blankCellsAfterLastWormhole = 0;
        for(AbstractCell abstractCell : getNonNodeCells()) {
            if(abstractCell instanceof WormholeCell) {
                blankCellsAfterLastWormhole = 0;
            }
            else if(abstractCell instanceof BlankCell) {
                blankCellsAfterLastWormhole++;
            }
        }
        // only one blank cell after the last wormhole
        if(blankCellsAfterLastWormhole == 1) {
            return blankCounter == getBlankCells().size;
        }
        // otherwise one blank cell may still be animating
        else {
            return blankCounter >= getBlankCells().size - 1;
        }
    }

    /**
     * Returns the stored array itself, so changes made through it affect this move.
     */
    public Array<AbstractCell> getNonNodeCells() {
        return nonNodeCells;
    }

    public NodeCell getNodeCell() {
        return nodeCell;
    }

    public Array<BlankCell> getBlankCells() {
        Array<BlankCell> blankCells = new Array<>();
        for(AbstractCell abstractCell : nonNodeCells) {
            if(abstractCell instanceof BlankCell) {
                blankCells.add((BlankCell) abstractCell);
            }
        }
        return blankCells;
    }

    public Array<WormholeCell> getWormholeCells() {
        Array<WormholeCell> wormholeCells = new Array<>();
        for(AbstractCell abstractCell : nonNodeCells) {
            if(abstractCell instanceof WormholeCell) {
                wormholeCells.add((WormholeCell) abstractCell);
            }
        }
        return wormholeCells;
    }

}
