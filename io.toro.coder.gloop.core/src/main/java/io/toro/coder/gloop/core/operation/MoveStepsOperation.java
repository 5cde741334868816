/*
 * Undoable move of one or more steps: one place up or down inside their parent, into the nearest
 * nestable step above them (right), out to the grandparent (left), or under an explicit parent
 * after a given sibling. execute records the first child's parent and each child's old position,
 * resolves the new parent for right and left moves, then hands over to redo. undo either runs the
 * opposite direction or puts the children back at recorded positions. Step lists are always read
 * and changed through GloopUtil.getSteps, and the right, left and explicit moves also call
 * setParent on each moved step.
 */
package io.toro.coder.gloop.core.operation;

import com.google.common.collect.Lists;

import io.toro.coder.gloop.core.GloopCoreConstants;
import io.toro.coder.gloop.core.model.InvokeableObservable;
import io.toro.coder.gloop.core.model.NestableStepObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.util.GloopUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class MoveStepsOperation extends AbstractOperation {
    private InvokeableObservable<?> oldParent;
    private InvokeableObservable<?> newParent;
    /**
     * Each child's position in the old parent's list, captured in execute before anything moves;
     * entries follow the order of children, and every restore reinserts in that order.
     */
    private Map<StepObservable<?>, Integer> oldIndexes;
    /**
     * Step directly above each child before the move, or the old parent itself when the child was
     * first; filled only when old and new parent are the same object.
     */
    private Map<StepObservable<?>, InvokeableObservable<?>> oldSiblings;
    private List<StepObservable<?>> children;
    /**
     * Step after which the children are placed: the new parent itself means the top of its list,
     * and null or a step not in that list means the end.
     */
    private InvokeableObservable<?> targetSibling;
    /**
     * One of the MoveOperations directions, or null for the explicit parent and sibling form,
     * which redo and undo then handle by index.
     */
    private String direction;

    /**
     * Direction form: the new parent stays null until execute derives it for right and left moves;
     * up and down never use it.
     */
    public MoveStepsOperation(List<StepObservable<?>> children, String direction) {
        // Undo label is "Move " followed by the step type label when one step moves, else "Move
        // Steps".
        super(new StringBuilder("Move ").append(children.size() == 1 ? GloopCoreConstants.getStepTypeLabel(
                children.get(0).getStep().getType()) : "Steps").toString());
        this.children = children;
        this.direction = direction;
    }

    /**
     * Explicit form: direction stays null, so redo and undo take the index-based path.
     */
    public MoveStepsOperation(InvokeableObservable<?> targetParent, List<StepObservable<?>> children,
            InvokeableObservable<?> targetSibling) {
        super(new StringBuilder("Move ").append(children.size() == 1 ? GloopCoreConstants.getStepTypeLabel(
                children.get(0).getStep().getType()) : "Steps").toString());
        this.newParent = targetParent;
        this.children = children;
        this.targetSibling = targetSibling;
    }

    /**
     * Must run before redo or undo, since it sets oldParent, oldIndexes and, for right and left
     * moves, newParent; every child is taken to share the first child's parent.
     */
    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // get old parent
        this.oldParent = this.children.get(0).getParent();

        // prepare old indexes and siblings
        this.oldIndexes = new LinkedHashMap<>();
        List<StepObservable<?>> oldParentSteps = GloopUtil.getSteps(this.oldParent);

        for (StepObservable<?> child : this.children) {
            this.oldIndexes.put(child, oldParentSteps.indexOf(child));
        }

        // For a move inside one parent, undo reinserts each child after its recorded neighbour
        // rather than at a stored index.
        if (this.oldParent ==  this.newParent) {
            this.oldSiblings = new LinkedHashMap<>();

            for (StepObservable<?> child : this.children) {
                int index = oldParentSteps.indexOf(child);

                // A first child has no neighbour above, so the parent object itself marks a return
                // to the top.
                if (index == 0) {
                    this.oldSiblings.put(child, this.oldParent);
                } else {
                    this.oldSiblings.put(child, oldParentSteps.get(index - 1));
                }
            }
        }

        // get new parent
        if (MoveOperations.MOVE_RIGHT.equals(this.direction)) {
            // get parent above
            for (int i = this.oldIndexes.get(this.children.get(0)) - 1; i >= 0; i--) {
                // Walks upward from just above the first child; the nearest nestable step becomes
                // the new parent, e.g. steps [n, x, c] with c moving skips x and picks n.
                StepObservable<?> child = oldParentSteps.get(i);

                if (child instanceof NestableStepObservable) {
                    this.newParent = child;
                    break;
                }
            }

            // Nowhere to indent into; only fields have changed so far, so cancelling leaves the
            // steps untouched.
            if (this.newParent == null) {
                return Status.CANCEL_STATUS;
            }
        } else if (MoveOperations.MOVE_LEFT.equals(this.direction)) {
            // get grand parent
            this.newParent = this.oldParent.getParent();

            // A parent without a parent of its own is the top level, so a left move is cancelled.
            if (this.newParent == null) {
                return Status.CANCEL_STATUS;
            }
        }

        // All list changes happen in redo, so the first run and later redos do the same work.
        return redo(monitor, info);
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // Direction moves go to the helper methods; an unrecognised direction string cancels.
        if (this.direction != null) {
            switch (this.direction) {
                case MoveOperations.MOVE_UP:
                    return this.moveChildrenUp();
                case MoveOperations.MOVE_DOWN:
                    return this.moveChildrenDown();
                case MoveOperations.MOVE_RIGHT:
                    return this.moveChildrenRight();
                case MoveOperations.MOVE_LEFT:
                    return this.moveChildrenLeft();
            }

            return Status.CANCEL_STATUS;
        }

        List<StepObservable<?>> oldParentSteps = GloopUtil.getSteps(this.oldParent);
        List<StepObservable<?>> newParentSteps = GloopUtil.getSteps(this.newParent);

        // Same parent: children are taken out and put back one at a time, so the sibling's
        // position is looked up again after every removal.
        if (this.newParent == this.oldParent) {
            int offset = 0;
            int index = -1;

            for (StepObservable<?> child : this.children) {
                oldParentSteps.remove(child);

                // Targeting the parent itself means the top: offset places the children at 0, 1, 2
                // in their list order.
                if (this.targetSibling == this.newParent) {
                    index = offset++;
                } else if (this.targetSibling != null) {
                    int siblingIndex = newParentSteps.indexOf(this.targetSibling);
                    // offset counts children already placed, e.g. a sibling at index 2 gives 3 for
                    // the first child, and for the next child the sibling is looked up again and
                    // the result is one past the previous child.
                    index = siblingIndex < 0 ? -1 : siblingIndex + ++offset;
                }

                // This covers a null or absent sibling, which leaves the index at -1.
                if (index < 0 || index > newParentSteps.size()) {
                    index = newParentSteps.size();
                }

                child.setParent(this.newParent);
                newParentSteps.add(index, child);
            }
        } else {
            // Different parents: the insertion point in the new list is computed once, before any
            // child moves.
            int index = -1;

            if (this.targetSibling != this.newParent && this.targetSibling != null) {
                index = newParentSteps.indexOf(this.targetSibling);
            }

            // Top of the list for the parent itself, end for a null or absent sibling, otherwise
            // just after the sibling; e.g. a sibling at 4 gives 5, then 6 for the next child.
            if (this.targetSibling == this.newParent) {
                index = 0;
            } else if (index < 0 || index > newParentSteps.size()) {
                index = newParentSteps.size();
            } else {
                index++;
            }

            // Children go in at consecutive positions in list order, keeping their relative order.
            for (StepObservable<?> child : this.children) {
                oldParentSteps.remove(child);

                child.setParent(this.newParent);
                newParentSteps.add(index++, child);
            }
        }

        return Status.OK_STATUS;
    }

    /**
     * Direction moves are undone by the opposite helper; the right and left helpers check
     * direction to tell a redo from an undo.
     */
    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        if (this.direction != null) {
            switch (this.direction) {
                case MoveOperations.MOVE_UP:
                    return this.moveChildrenDown();
                case MoveOperations.MOVE_DOWN:
                    return this.moveChildrenUp();
                case MoveOperations.MOVE_RIGHT:
                    return this.moveChildrenLeft();
                case MoveOperations.MOVE_LEFT:
                    return this.moveChildrenRight();
            }

            return Status.CANCEL_STATUS;
        }

        List<StepObservable<?>> oldParentSteps = GloopUtil.getSteps(this.oldParent);
        List<StepObservable<?>> newParentSteps = GloopUtil.getSteps(this.newParent);

        if (this.newParent == this.oldParent) {
            // Reinserting after the recorded neighbour works when children run top to bottom,
            // because a neighbour that was itself moved is already back in place.
            for (StepObservable<?> child : this.children) {
                newParentSteps.remove(child);

                child.setParent(this.oldParent);
                InvokeableObservable<?> oldSibling = this.oldSiblings.get(child);

                if (oldSibling == this.oldParent) {
                    oldParentSteps.add(0, child);
                } else {
                    // A neighbour missing from the list gives indexOf -1, so the child lands at
                    // index 0.
                    int index = oldParentSteps.indexOf(oldSibling) + 1;
                    oldParentSteps.add(index, child);
                }
            }
        } else {
            for (StepObservable<?> child : this.children) {
                newParentSteps.remove(child);

                child.setParent(this.oldParent);
                // Recorded indexes are restored in children order, e.g. old indexes 1 and 3:
                // inserting at 1 and then at 3 returns both to their places.
                oldParentSteps.add(this.oldIndexes.get(child), child);
            }
        }

        return Status.OK_STATUS;
    }

    /**
     * Moves each child one place up; every target is computed before any change, and a child
     * already at index 0 cancels the whole move with nothing altered.
     */
    private IStatus moveChildrenUp() {
        Map<StepObservable<?>, Integer> indexes = new LinkedHashMap<>();
        List<StepObservable<?>> oldParentSteps = GloopUtil.getSteps(this.oldParent);

        for (StepObservable<?> child : this.children) {
            int index = oldParentSteps.indexOf(child);

            if (--index < 0) {
                return Status.CANCEL_STATUS;
            }

            indexes.put(child, index);
        }

        // Applied in children order, e.g. [a, b, c1, c2] with targets 1 and 2 becomes [a, c1, b,
        // c2] then [a, c1, c2, b], so the step above ends up below the block.
        indexes.forEach((child, index) -> {
            int currentIndex = oldParentSteps.indexOf(child);

            oldParentSteps.remove(currentIndex);
            oldParentSteps.add(index, child);
        });

        return Status.OK_STATUS;
    }

    /**
     * Mirror of moveChildrenUp: a child already last cancels the whole move before any change.
     */
    private IStatus moveChildrenDown() {
        Map<StepObservable<?>, Integer> indexes = new LinkedHashMap<>();
        List<StepObservable<?>> oldParentSteps = GloopUtil.getSteps(this.oldParent);

        // Reversed so the lowest child moves first, e.g. [a, c1, c2, b] becomes [a, c1, b, c2]
        // then [a, b, c1, c2]; moving c1 first would end as [a, c1, b, c2].
        for (StepObservable<?> child : Lists.reverse(this.children)) {
            int index = oldParentSteps.indexOf(child);

            if (++index >= oldParentSteps.size()) {
                return Status.CANCEL_STATUS;
            }

            indexes.put(child, index);
        }

        indexes.forEach((child, index) -> {
            int currentIndex = oldParentSteps.indexOf(child);

            oldParentSteps.remove(currentIndex);
            oldParentSteps.add(index, child);
        });

        return Status.OK_STATUS;
    }

    /**
     * Serves both a right move and the undo of a left move; direction tells which, since oldParent
     * and newParent keep the meaning they got in execute.
     */
    private IStatus moveChildrenRight() {
        List<StepObservable<?>> oldParentSteps = GloopUtil.getSteps(this.oldParent);
        List<StepObservable<?>> newParentSteps = GloopUtil.getSteps(this.newParent);

        if (MoveOperations.MOVE_RIGHT.equals(this.direction)) {
            this.children.forEach(child -> child.setParent(this.newParent));
            oldParentSteps.removeAll(this.children);
            // Moved children are appended to the end of the nestable step above.
            newParentSteps.addAll(this.children);
        } else {
            this.children.forEach(child -> child.setParent(this.oldParent));
            newParentSteps.removeAll(this.children);
            // Undoing a left move: children go back to their recorded positions in the original
            // parent.
            this.oldIndexes.forEach((child, index) -> oldParentSteps.add(index, child));
        }

        return Status.OK_STATUS;
    }

    /**
     * Serves both a left move and the undo of a right move.
     */
    private IStatus moveChildrenLeft() {
        List<StepObservable<?>> oldParentSteps = GloopUtil.getSteps(this.oldParent);
        List<StepObservable<?>> newParentSteps = GloopUtil.getSteps(this.newParent);

        if (MoveOperations.MOVE_LEFT.equals(this.direction)) {
            this.children.forEach(child -> child.setParent(this.newParent));
            // Children land right after their old parent in the grandparent's list, e.g. an old
            // parent at 2 puts them at 3 onward.
            int index = newParentSteps.indexOf(this.oldParent) + 1;
            oldParentSteps.removeAll(this.children);
            newParentSteps.addAll(index, this.children);
        } else {
            this.children.forEach(child -> child.setParent(this.oldParent));
            newParentSteps.removeAll(this.children);
            // Undoing a right move: children leave the nestable step and return to their recorded
            // indexes.
            this.oldIndexes.forEach((child, index) -> oldParentSteps.add(index, child));
        }

        return Status.OK_STATUS;
    }

    public List<StepObservable<?>> getChildren() {
        return this.children;
    }
}
