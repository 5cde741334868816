/*
 * Adds an element to, or removes one from, a list supplied by the caller, as an undoable
 * operation. For a removal, execute first records where the item sits, either at the first
 * predicate match or through indexOf, and then delegates to redo. undo applies the inverse change
 * to the same list, reinserting the stored element at the recorded position or appending it when
 * the position is -1.
 */
package io.toro.coder.gloop.core.operation;

import java.util.List;
import java.util.function.Predicate;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Operation that can modify given list (adding/removing values).
 *
 */
public class ModifyListOperation<T> extends AbstractOperation {
	/** List that is being modified. */
	private List<T> list;
	/** Element that is added/removed. */
	private T element;
	private boolean add;
	/**
	 * -1 means no position: an addition appends, and a removal whose item was not found is undone
	 * by appending.
	 */
	private int index = -1;
	private Predicate<T> predicate;
	
	public ModifyListOperation(String label, List<T> list, T element, boolean add) {
		this(label, list, element, add, null);
	}
	
	/**
	 * This constructor always makes an addition. For example, index 0 inserts the element at the
	 * head of the list, and undo then removes it again by equality.
	 */
	public ModifyListOperation(String label, List<T> list, T element, int index) {
		this(label, list, element, true, null);
		this.index = index;
	}
	
	public ModifyListOperation(String label, List<T> list, T element, boolean add, Predicate<T> predicate) {
		super(label);
		this.list = list;
		this.element = element;
		this.add = add;
		this.predicate = predicate;
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		if (!add) {
			// With a predicate, the stored element is not used to locate the item. For example, in
			// [a, b, c] with a predicate that matches b and c, the index becomes 1, and undo
			// reinserts the stored element there.
			if (predicate != null) {
				int max = list.size();
				for (int i=0; i < max; i++) {
					if (predicate.test(list.get(i))) {
						index = i;
						break;
					}
				}
			}
			else index = list.indexOf(element);
		}
		return redo(monitor, info);
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		if (add) {
			if (index == -1) list.add(element);
			else list.add(index, element);
		}
		else {
			if (predicate != null) {
				// Removes the first match by position, not by equality.
				int i = 0;
				// The loop must stop right after remove, because a standard list's iterator fails
				// if it keeps walking a list that has been changed underneath it.
				for (T e : list) {
					if (predicate.test(e)) {
						list.remove(i);
						break;
					}
					i++;
				}
			}
			else list.remove(element);
		}
		return Status.OK_STATUS;
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		if (add) {
			// Undoing a predicate addition removes the first item that matches, which is not
			// necessarily the element this operation added.
			if (predicate != null) {
				int i = 0;
				for (T e : list) {
					if (predicate.test(e)) {
						list.remove(i);
						break;
					}
					i++;
				}
			}
			else list.remove(element);
		}
		else {
			if (index != -1) list.add(index, element);
			else list.add(element);
		}
		return Status.OK_STATUS;
	}
	
	public T getElement() { return element; }
	public int getIndex() { return index; }
	public boolean isAddition() { return add; }
}
