/*
 * Poolable holder for a candidate move: the node, its path cells and a direction, which
 * MovesHistory turns into a Move. Because set appends cells rather than replacing them, reset must
 * run before the object is filled again, as a libGDX Pool does when an object is freed.
 */
package com.miriro.orixo.components;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.miriro.orixo.models.cells.AbstractCell;
import com.miriro.orixo.models.cells.NodeCell;
import com.miriro.orixo.utils.utils.AppSpecificUtils;

public class Solution implements Pool.Poolable {
    private NodeCell nodeCell;
    private Array<AbstractCell> nonNodeCells = new Array<AbstractCell>();
    private AppSpecificUtils.Direction direction;

    public Solution() {}

    public void set(NodeCell nodeCell, Array<AbstractCell> nonNodeCells, AppSpecificUtils.Direction direction) {
        this.nodeCell = nodeCell;
        // Appends to the existing cells, so calling set twice without reset joins both paths.
        this.nonNodeCells.addAll(nonNodeCells);
        this.direction = direction;
    }

    public NodeCell getNode() {
        return nodeCell;
    }

    public Array<AbstractCell> getNonNodeCells() {
        return nonNodeCells;
    }

    public AppSpecificUtils.Direction getDirection() {
        return direction;
    }

    /**
     * Compares the node id and the cell ids by position over this solution's length only. A move
     * with fewer cells does not match. Direction is not compared.
     */
    public boolean equalsMove(Move move) {
        if(move == null) {
            return false;
        }
        if(move.getNodeCell().getId() != nodeCell.getId()) {
            return false;
        }
        if(move.getNonNodeCells().size < nonNodeCells.size) {
            return false;
        }
        for(int i = 0; i < nonNodeCells.size; i++) {
            if(move.getNonNodeCells().get(i).getId() != nonNodeCells.get(i).getId()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void reset() {
        // Drops every reference so a pooled instance keeps no node, cells or direction from its
        // last use.
        nodeCell = null;
        nonNodeCells.clear();
        direction = null;
    }
}
