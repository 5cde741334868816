/*
 * Moves a selection of array items either one step up or down inside their parent, or to a chosen
 * position under a target array parent, as an undoable operation. execute reads the old parent
 * from the first child only, so the selected items are expected to share that parent. It records
 * each child's index and then calls redo. redo and undo branch on direction: up and down undo each
 * other, and a move-to is undone by putting each child back at its recorded index in the old
 * parent.
 */
package io.toro.coder.gloop.core.operation;

import com.google.common.collect.Lists;

import io.toro.coder.gloop.core.model.GloopArrayItem;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopPropertyObservable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Operation that moves selected array elements to new parent.
 *
 */
public class MoveArrayItemOperation extends AbstractOperation {
	/**
	 * oldParent is set in execute, and both the move and undo paths read it. newParent is set only
	 * by the move-to constructor.
	 */
	private GloopObjectObservable<?> oldParent, newParent;
	/**
	 * These indexes are taken before any removal. Only undo of a move-to reads them.
	 */
	private Map<GloopArrayItem, Integer> oldIndexes;
	private List<GloopArrayItem> children;
	/**
	 * If it is the target parent itself, the children go to the front. If it is null, they are
	 * appended. Otherwise they are inserted right after this item.
	 */
	private GloopPropertyObservable targetSibling;

	/** Direction, if used, is {@link MoveOperations#MOVE_UP}, {@link MoveOperations#MOVE_DOWN} */
	private String direction;
	
	/** Move-up-move-down operation. */
	public MoveArrayItemOperation(List<GloopArrayItem> children, String direction) {
		super("Move "+ (children.size() == 1 ? "Element" : "Elements"));
		this.children = children;
		this.direction = direction;
	}
	
	/** Move-to operation. */
	public MoveArrayItemOperation(GloopObjectObservable<?> targetParent, List<GloopArrayItem> children, GloopPropertyObservable targetSibling) {
		super("Move "+ (children.size() == 1 ? "Element" : "Elements"));
		this.newParent = targetParent;
		this.children = children;
		this.targetSibling = targetSibling;
	}
	
	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		// Only a move-to operation has a target parent to check
		if (direction == null && !newParent.isArray()) return Status.CANCEL_STATUS;
		oldParent = children.get(0).getParent();
		oldIndexes = new LinkedHashMap<>();
		for (GloopArrayItem child : children) oldIndexes.put(child, oldParent.getArrayItems().indexOf(child));
		
		return redo(monitor, info);
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		if (this.direction != null) {
			switch (direction) {
			case MoveOperations.MOVE_UP:
				return moveChildrenUp();
			case MoveOperations.MOVE_DOWN:
				return moveChildrenDown();
			default:
				// Unknown direction, not supported
				return Status.CANCEL_STATUS;	
			}
		}
		else {
			// When moving within the same parent, each child is removed before the sibling is
			// looked up, so the index is computed on the shortened list. For example, in [a, s, b]
			// with children [a, b] after s: removing a gives [s, b] and a goes to 0+1; removing b
			// gives [s, a] and b goes to 0+2, which yields [s, a, b].
			if (newParent == oldParent) {
				int offset = 0;
				int index = -1;
				for (GloopArrayItem child : children) {
					oldParent.getArrayItems().remove(child);
					if (targetSibling == newParent) index = offset++;
					else if (targetSibling != null) {
						index = newParent.getArrayItems().indexOf(targetSibling) + ++offset;
					}
					// With a null sibling the index starts at -1 and is clamped to the list size,
					// so the first child is appended. The later children then reuse that index,
					// which still points at the end once the next child has been removed.
					if (index < 0 || index > newParent.getArrayItems().size()) index = newParent.getArrayItems().size();
					child.setParent(newParent);
					newParent.getArrayItems().add(index, child);
				}
			}
			else {
				// The base index is computed once in the target list and then increases by one for
				// each child, keeping the children together in selection order. For example, a
				// sibling at index 2 places the children at 3, 4, and so on. A sibling that is not
				// found, or a null sibling, makes them append.
				int baseIndex = -1;
				if (targetSibling != newParent && targetSibling != null) baseIndex = newParent.getArrayItems().indexOf(targetSibling);
				if (targetSibling == newParent) baseIndex = 0;
				else if (baseIndex >= 0 && baseIndex <= newParent.getArrayItems().size()) baseIndex++;
				else baseIndex = newParent.getArrayItems().size();
				for (GloopArrayItem child : children) {
					oldParent.getArrayItems().remove(child);
					child.setParent(newParent);
					newParent.getArrayItems().add(baseIndex++, child);
				}
			}
		}
		return Status.OK_STATUS;
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		if (this.direction != null) {
			switch (direction) {
			case MoveOperations.MOVE_UP: // undo UP is DOWN
				return moveChildrenDown();
			case MoveOperations.MOVE_DOWN: // undo DOWN is UP
				return moveChildrenUp();
			default:
				// Unknown direction, not supported
				return Status.CANCEL_STATUS;
			}
		}
		else {
			// Each child is taken out of the target and put back at the index it had before
			// execute, in selection order.
			for (GloopArrayItem child : children) {
				newParent.getArrayItems().remove(child);
				child.setParent(oldParent);
				oldParent.getArrayItems().add(oldIndexes.get(child), child);
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Every target index is computed before any item moves. If any child is already first, the
	 * whole move cancels and nothing changes. For example, in [a, b, c] moving [b, c] up: b goes
	 * to 0, giving [b, a, c]; c's current index 2 is removed and c is added at 1, giving [b, c,
	 * a].
	 */
	private IStatus moveChildrenUp() {
		Map<GloopArrayItem, Integer> indexes = new LinkedHashMap<>();
		for (GloopArrayItem child : children) {
			int index = oldParent.getArrayItems().indexOf(child);
			if (--index < 0) return Status.CANCEL_STATUS; // Move out of bounds
			indexes.put(child, index);
		}
	
		indexes.forEach((movedChild, newIndex) -> {
			int currentIndex = oldParent.getArrayItems().indexOf(movedChild);
			
			oldParent.getArrayItems().remove(currentIndex);
			oldParent.getArrayItems().add(newIndex, movedChild);
		});
		return Status.OK_STATUS;
	}
	
	private IStatus moveChildrenDown() {
		Map<GloopArrayItem, Integer> indexes = new LinkedHashMap<>();
		
		// The selection is walked backwards, so the lowest item is recorded and moved first and
		// does not get in the way of the item above it. For example, in [a, b, c] moving [a, b]
		// down: b goes to 2, giving [a, c, b]; then a goes to 1, giving [c, a, b]. The last item
		// cannot move down, so that case cancels.
		for (GloopArrayItem child : Lists.reverse(children)) {
			int index = oldParent.getArrayItems().indexOf(child);
			if (++index >= oldParent.getArrayItems().size()) return Status.CANCEL_STATUS; // Out of array bounds
			indexes.put(child, index);
		}
		
		indexes.forEach((movedChild, newIndex) -> {
			int currentIndex = oldParent.getArrayItems().indexOf(movedChild);
			
			oldParent.getArrayItems().remove(currentIndex);
			oldParent.getArrayItems().add(newIndex, movedChild);
		});
		return Status.OK_STATUS;
	}
}
