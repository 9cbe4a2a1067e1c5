/*
 * Keeps the applied moves in creation order and turns each new solution into an animation
 * sequence. Three kinds of move are gathered: an earlier move for the same node, any move holding
 * a blank cell the solution needs, and every later move whose segments cross those. They are
 * deduplicated and emptied with staggered timing before the new move is added. The history changes
 * only when the returned actions run, while undo removes the newest move at once.
 */
package com.miriro.orixo.components;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.OrderedSet;
import com.miriro.orixo.models.cells.AbstractCell;
import com.miriro.orixo.models.cells.BlankCell;
import com.miriro.orixo.utils.utils.AppSpecificUtils;

public class MovesHistory extends Array<Move> {
    /**
     * Set only by undo and cleared only by clear, so removals driven by new solutions leave it
     * unchanged.
     */
    private boolean undoOccurred = false;

    public Move findMoveByNodeId(int nodeId) {
        for(Move move : this) {
            if(move.getNodeCell().getId() == nodeId) {
                return move;
            }
        }
        return null;
    }

    public Action updateAndGetAnimationAction(Solution solution) {
        Array<Move> moves = new Array<>();
        // Drawing again from a node that already has a move removes that move and the moves that
        // depend on it.
        if(findMoveByNodeId(solution.getNode().getId()) != null && solution.getNode().isDone()) {
            moves.addAll(getMovesToRemove(solution.getNode().getId()));
        }

        boolean solutionBlockedByPreviousMove;
        for(AbstractCell abstractCell : solution.getNonNodeCells()) {
            solutionBlockedByPreviousMove = false;
            // When several moves hold the cell, the one latest in the history ends up as
            // blockingMove.
            Move blockingMove = null;
            for (Move move : this) {
                for (AbstractCell move_abstractCell : move.getNonNodeCells()) {
                    //blankCell of previous move intersects any future cell
                    if (move_abstractCell.equals(abstractCell) && move_abstractCell instanceof BlankCell) {
                        solutionBlockedByPreviousMove = true;
                        blockingMove = move;
                    }
                }
            }
            if(solutionBlockedByPreviousMove) {
                System.out.println("SOLUTION IS BLOCKED, A PREVIOUS MOVE HAS TO BE REMOVED");
                moves.addAll(getMovesToRemove(blockingMove));
            }
        }

        // Example: with A, B, C, where B crosses A and C crosses B, gathering from A yields A, B,
        // C, C. Reversing and the OrderedSet below give C, B, A, so the gathered moves empty in
        // reverse order.
        moves.reverse();

        OrderedSet<Move> movesThatNeedToBeRemoved = new OrderedSet<>();
        movesThatNeedToBeRemoved.addAll(moves);

        SequenceAction sequenceAction = new SequenceAction();

        if(movesThatNeedToBeRemoved.size != 0) {
            sequenceAction.addAction(getRemovalAction(movesThatNeedToBeRemoved.orderedItems()));
            // The wait covers the staggered emptying plus the blank cells' fade, so the new move
            // fills only after the removal.
            sequenceAction.addAction(Actions.delay(getRemovalDuration(movesThatNeedToBeRemoved.orderedItems()) + BlankCell.FILLING_FADE_TIME));
        }

        // Runs in either case and adds the new Move, whose constructor starts its fill.
        sequenceAction.addAction(getCreationAction(solution));

        return sequenceAction;
    }

    /**
     * Empties the newest move with its default timing and removes it at once, not through an
     * action.
     */
    public void undo() {
        if(size != 0) {
            System.out.println("UNDOING MOVE");
            removeMove(peek());
            undoOccurred = true;
        }
        else {
            System.out.println("NOTHING TO UNDO");
        }
    }

    public boolean didARemovalOccur() {
        return undoOccurred;
    }

    @Override
    public void clear() {
        super.clear();
        undoOccurred = false;
    }

    private Array<Move> getMovesToRemove(int nodeId) {
        return getMovesToRemove(findMoveByNodeId(nodeId));
    }

    private Array<Move> getMovesToRemove(Move currentMove) {
        Array<Move> movesToRemove = new Array<>();
        movesToRemove.add(currentMove);
        // The start index is taken once from currentMove. Each later move that crosses any
        // gathered move pulls in its own dependents recursively, which can add duplicates.
        for (int futureMoveIndex = this.indexOf(movesToRemove.peek(), true) + 1; futureMoveIndex < this.size; futureMoveIndex++) {
            for (Move tmpMove : movesToRemove) {
                if (movesIntersect(tmpMove, this.get(futureMoveIndex))) {
                    movesToRemove.addAll(getMovesToRemove(this.get(futureMoveIndex)));
                    break;
                }
            }
        }
        return movesToRemove;
    }

    private Action getRemovalAction(final Array<Move> moves) {
        RunnableAction runnableAction = new RunnableAction();
        runnableAction.setRunnable(new Runnable() {
            @Override
            public void run() {
                // Computed when the action runs: each move gets an equal share of the capped total
                // and starts after the moves before it.
                float removalDurationPerMove = getRemovalDuration(moves) / moves.size;
                for(int i = 0; i < moves.size; i++) {
                    Move currentMove = moves.get(i);
                    removeMove(currentMove, i * removalDurationPerMove, removalDurationPerMove);
                }
            }
        });
        return runnableAction;
    }

    private Action getCreationAction(final Solution solution) {
        RunnableAction runnableAction = new RunnableAction();
        runnableAction.setRunnable(new Runnable() {
            @Override
            public void run() {
                add(new Move(solution.getNode(), solution.getNonNodeCells(), solution.getDirection()));
            }
        });
        return runnableAction;
    }

    private void removeMove(Move move) {
        this.removeValue(move, true);
        move.empty();
    }

    private void removeMove(Move move, float delay, float duration) {
        this.removeValue(move, true);
        move.empty(delay, duration);
    }

    private float getRemovalDuration(Array<Move> moves) {
        float combinedTime = 0f;
        for(Move move : moves) {
            combinedTime += move.getDefaultEmptyAnimationTime();
        }
        // The summed emptying time is capped at 1.2 seconds, so long chains empty faster per move.
        return AppSpecificUtils.min(combinedTime, 1.20f);
    }

    /**
     * True when any segment of one move crosses any segment of the other.
     */
    private boolean movesIntersect(Move move1, Move move2) {
        for(Segment2D segment2D_1 : move1.getSegments()) {
            for(Segment2D segment2D_2 : move2.getSegments()) {
                if(Intersector.intersectSegments(segment2D_1.startPoint, segment2D_1.endPoint, segment2D_2.startPoint, segment2D_2.endPoint, null)) {
                    return true;
                }
            }
        }
        return false;
    }
}
