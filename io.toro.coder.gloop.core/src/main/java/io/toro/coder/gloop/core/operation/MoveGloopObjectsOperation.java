/*
 * Moves selected model properties up or down, right into the nearest model above them, left out to
 * the enclosing model, or to a chosen parent and sibling, as an undoable operation. execute reads
 * the old parent from the first child, records each child's original index, and for same-parent
 * moves also records each child's preceding sibling. For right and left it resolves the target
 * parent, cancelling when there is none or when a moved name already exists there, and then calls
 * redo. undo either applies the opposite direction or restores the recorded positions.
 */
package io.toro.coder.gloop.core.operation;

import com.google.common.collect.Lists;

import io.toro.coder.gloop.core.GloopCoreConstants;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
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

/**
 * Operation that moves selected gloop object properties to new parent.
 *
 */
public class MoveGloopObjectsOperation extends AbstractOperation {
	private GloopModelObservable oldParent, newParent;
	private Map<GloopObjectObservable<?>, Integer> oldIndexes;
	/**
	 * Maps each child to the property just before it. The old parent itself is stored as a marker
	 * meaning the child was first. This map is filled and read only when the old and new parents
	 * are the same.
	 */
	private Map<GloopObjectObservable<?>, GloopObjectObservable<?>> oldSiblings;
	private List<GloopObjectObservable<?>> children;
	private GloopObjectObservable<?> targetSibling;

	/** Direction, if used, is {@link MoveOperations#MOVE_UP}, {@link MoveOperations#MOVE_DOWN},
	 * {@link MoveOperations#MOVE_RIGHT}, {@link MoveOperations#MOVE_LEFT} */
	private String direction;
	
	/** Directional move operation. */
	public MoveGloopObjectsOperation(List<GloopObjectObservable<?>> children, String direction) {
		super("Move "+ (children.size() == 1 ? GloopCoreConstants.getObjectClassLabel(children.get(0).getGloopObject().getClass()) : "Objects"));
		this.children = children;
		this.direction = direction;
	}
	
	/** Move-to operation. */
	public MoveGloopObjectsOperation(GloopModelObservable targetParent, List<GloopObjectObservable<?>> children, GloopObjectObservable<?> targetSibling) {
		super("Move "+ (children.size() == 1 ? GloopCoreConstants.getObjectClassLabel(children.get(0).getGloopObject().getClass()) : "Objects"));
		this.newParent = targetParent;
		this.children = children;
		this.targetSibling = targetSibling;
	}
	
	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		// The first child's parent is cast to a model. Every child is looked up in that parent's
		// property list.
		oldParent = (GloopModelObservable)children.get(0).getParent();
		oldIndexes = new LinkedHashMap<>();
		for (GloopObjectObservable<?> child : children) oldIndexes.put(child, oldParent.getProperties().indexOf(child));

		// If same parent, save the old order properly
		if (oldParent == newParent) {
			oldSiblings = new LinkedHashMap<>();
			for (GloopObjectObservable<?> child : children) {
				int index = oldParent.getProperties().indexOf(child);
				if (index == 0) oldSiblings.put(child, oldParent);
				else oldSiblings.put(child, oldParent.getProperties().get(index-1));
			}
		}
		
		// Calculate the target parent for right/left directions
		if (MoveOperations.MOVE_RIGHT.equals(direction)) {
			// The nearest model above the first child becomes the new parent
			for (int i = oldIndexes.get(children.get(0)) - 1; i >= 0; i--) {
				GloopObjectObservable<?> child = oldParent.getProperties().get(i);
				if (child instanceof GloopModelObservable) {
					newParent = (GloopModelObservable)child;
					break;
				}
			}
			if (newParent == null ||
					children.stream().anyMatch(child -> GloopUtil.containsProperty(newParent, child.getName()))) {
				return Status.CANCEL_STATUS;
			}
		}
		else if (MoveOperations.MOVE_LEFT.equals(direction)) {
			// The target is the old parent's own parent, cast to a model. If the old parent is
			// top-level, this is null and the move cancels.
			newParent = (GloopModelObservable)oldParent.getParent();
			if (newParent == null ||
					children.stream().anyMatch(child -> GloopUtil.containsProperty(newParent, child.getName()))) {
				return Status.CANCEL_STATUS;
			}
		}
		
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
			case MoveOperations.MOVE_RIGHT:
				return moveChildrenRight();
			case MoveOperations.MOVE_LEFT:
				return moveChildrenLeft();
			default:
				// Unknown direction, not supported
				return Status.CANCEL_STATUS;	
			}
		}
		else {
			// In a same-parent move, each child is removed before the sibling index is looked up,
			// so successive children land one after another behind the sibling, or at the front
			// when the sibling is the parent itself.
			if (newParent == oldParent) {
				int offset = 0;
				int index = -1;
				for (GloopObjectObservable<?> child : children) {
					oldParent.getProperties().remove(child);
					if (targetSibling == newParent) index = offset++;
					else if (targetSibling != null) {
						index = newParent.getProperties().indexOf(targetSibling) + ++offset;
					}
					if (index < 0 || index > newParent.getProperties().size()) index = newParent.getProperties().size();
					child.setParent(newParent);
					newParent.getProperties().add(index, child);
				}
			}
			else {
				// For a different parent, the base index is computed once. A sibling that is not
				// found, or a null sibling, appends; otherwise the children go right after the
				// sibling, in selection order.
				int baseIndex = -1;
				if (targetSibling != newParent && targetSibling != null) baseIndex = newParent.getProperties().indexOf(targetSibling);
				if (targetSibling == newParent) baseIndex = 0;
				else if (baseIndex >= 0 && baseIndex <= newParent.getProperties().size()) baseIndex++;
				else baseIndex = newParent.getProperties().size();
				for (GloopObjectObservable<?> child : children) {
					oldParent.getProperties().remove(child);
					child.setParent(newParent);
					newParent.getProperties().add(baseIndex++, child);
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
			case MoveOperations.MOVE_RIGHT: // undo right is left
				return moveChildrenLeft();
			case MoveOperations.MOVE_LEFT:  // undo left is right
				return moveChildrenRight();
			default:
				// Unknown direction, not supported
				return Status.CANCEL_STATUS;
			}
		}
		else {
			// Each child is put back right after its recorded predecessor. For example, if [x, a,
			// b] became [a, b, x], undo gives [b, x, a] and then [x, a, b], because a is restored
			// before b looks a up.
			if (oldParent == newParent) {
				for (GloopObjectObservable<?> child : children) {
					// Just restore old order
					newParent.getProperties().remove(child);
					child.setParent(oldParent);
					GloopObjectObservable<?> oldSibling = oldSiblings.get(child);
					if (oldSibling == oldParent) oldParent.getProperties().add(0, child);
					else {
						int index = oldParent.getProperties().indexOf(oldSibling)+1;
						oldParent.getProperties().add(index, child);
					}
				}
			}
			else {
				// Restore old order and parent
				for (GloopObjectObservable<?> child : children) {
					newParent.getProperties().remove(child);
					child.setParent(oldParent);
					// Across parents, each child goes back to the index it had before execute, in
					// selection order.
					oldParent.getProperties().add(oldIndexes.get(child), child);
				}
			}
		}
		return Status.OK_STATUS;
	}

	public List<GloopObjectObservable<?>> getChildren() { return children; }

	/**
	 * All targets are computed before anything moves, so if any child is already first, nothing
	 * changes and the move cancels. Each child is then removed and reinserted one slot higher, in
	 * selection order.
	 */
	private IStatus moveChildrenUp() {
		Map<GloopObjectObservable<?>, Integer> indexes = new LinkedHashMap<>();
		for (GloopObjectObservable<?> child : children) {
			int index = oldParent.getProperties().indexOf(child);
			if (--index < 0) return Status.CANCEL_STATUS; // Move out of bounds
			indexes.put(child, index);
		}

		indexes.forEach((movedChild, newIndex) -> {
			int currentIndex = oldParent.getProperties().indexOf(movedChild);
			
			oldParent.getProperties().remove(currentIndex);
			oldParent.getProperties().add(newIndex, movedChild);
		});
		return Status.OK_STATUS;
	}

	private IStatus moveChildrenDown() {
		Map<GloopObjectObservable<?>, Integer> indexes = new LinkedHashMap<>();
		
		// The selection is walked backwards, so the lowest child moves first. If any child is
		// already last, the move cancels before anything changes.
		for (GloopObjectObservable<?> child : Lists.reverse(children)) {
			int index = oldParent.getProperties().indexOf(child);
			if (++index >= oldParent.getProperties().size()) return Status.CANCEL_STATUS; // Out of bounds
			indexes.put(child, index);
		}
		
		indexes.forEach((movedChild, newIndex) -> {
			int currentIndex = oldParent.getProperties().indexOf(movedChild);
			
			oldParent.getProperties().remove(currentIndex);
			oldParent.getProperties().add(newIndex, movedChild);
		});
		return Status.OK_STATUS;
	}
	
	/**
	 * This method serves both the redo of a right move and the undo of a left move, told apart by
	 * direction. A right move parents the children to the model above and appends them at its end.
	 */
	private IStatus moveChildrenRight() {
		if (MoveOperations.MOVE_RIGHT.equals(direction)) {
			// Move all children to new parent at the end
			children.forEach(child -> child.setParent(newParent));
			oldParent.getProperties().removeAll(children);
			newParent.getProperties().addAll(children);
		}
		else {
			// Undo of move-left
			children.forEach(child -> child.setParent(oldParent));
			newParent.getProperties().removeAll(children);
			// Undo of a left move reinserts the children into the old parent at their recorded
			// indexes, following the map's insertion order, which is the selection order.
			oldIndexes.forEach((child, index) -> oldParent.getProperties().add(index, child));
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * This method serves both the redo of a left move and the undo of a right move. A left move
	 * places the children, in selection order, right after their old parent within the enclosing
	 * model. The index is read first, and removing the children from the old parent's list does
	 * not shift it.
	 */
	private IStatus moveChildrenLeft() {
		if (MoveOperations.MOVE_LEFT.equals(direction)) {
			// Move all children to new parent after children's parent
			children.forEach(child -> child.setParent(newParent));
			int index = newParent.getProperties().indexOf(oldParent)+1;
			oldParent.getProperties().removeAll(children);
			newParent.getProperties().addAll(index, children);
		}
		else {
			// Undo of move-right
			children.forEach(child -> child.setParent(oldParent));
			newParent.getProperties().removeAll(children);
			// Undo of a right move takes the children out of the model above and reinserts them at
			// the indexes recorded in execute.
			oldIndexes.forEach((child, childIndex) -> oldParent.getProperties().add(childIndex, child));
		}
		return Status.OK_STATUS;
	}
}
