/*
 * Undoable replacement of one list element, picked either by index or as the first element a
 * predicate accepts. execute resolves the index once, replaces the element and keeps the one it
 * displaced; redo and undo then write the new or old element at that same index.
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

public class ReplaceListElementOperation<T> extends AbstractOperation {
    private List<T> list;
    /**
     * -1 means unresolved; the predicate constructor always starts here so execute will search.
     */
    private int index;
    private T newElement;
    private T oldElement;
    private Predicate<T> predicate;

    public ReplaceListElementOperation(String label, List<T> list, int index, T newElement) {
        super(label);

        this.list = list;
        this.index = index;
        this.newElement = newElement;
    }

    public ReplaceListElementOperation(String label, List<T> list, T newElement,
            Predicate<T> predicate) {
        this(label, list, -1, newElement);

        this.predicate = predicate;
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info)
            throws ExecutionException {
        // Searches only when no index was given; the first match wins, and no match leaves -1.
        if (this.index == -1 && this.predicate != null) {
            // get index
            for (int i = 0; i < this.list.size(); i++) {
                T element = this.list.get(i);

                if (this.predicate.test(element)) {
                    this.index = i;
                    break;
                }
            }
        }

        // Out of range, including no match, cancels without touching the list, e.g. index 3 on a
        // two-element list.
        if (this.index < 0 || this.index >= this.list.size()) {
            return Status.CANCEL_STATUS;
        }

        // List.set returns the displaced element, which undo writes back.
        this.oldElement = this.list.set(this.index, this.newElement);

        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info)
            throws ExecutionException {
        // Uses the index resolved in execute and does not search again, even if the list has
        // changed.
        this.list.set(this.index, this.newElement);

        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info)
            throws ExecutionException {
        this.list.set(this.index, this.oldElement);

        return Status.OK_STATUS;
    }
}
