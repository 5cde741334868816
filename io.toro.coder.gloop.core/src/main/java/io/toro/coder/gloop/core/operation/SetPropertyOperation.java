/*
 * Undoable assignment of a named property on a PropertyObservable. The old value is either passed
 * in or read in execute, redo writes the new value unless it equals the old one, and undo writes
 * the old value back.
 */
package io.toro.coder.gloop.core.operation;

import com.google.common.base.Objects;

import io.toro.coder.core.databind.model.PropertyObservable;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SetPropertyOperation extends AbstractOperation {
    private PropertyObservable property;
    private String propertyName;
    private Object oldValue;
    private Object newValue;

    public SetPropertyOperation(PropertyObservable propertyObservable, String propertyName,
            Object newValue) {
        // Label splits the camel-case name into words and capitalises the first, e.g. maxCount
        // becomes "Set Max Count".
        super(new StringBuilder("Set ").append(
                StringUtils.capitalize(String.join(" ",
                        StringUtils.splitByCharacterTypeCamelCase(propertyName)))).toString());

        this.property = propertyObservable;
        this.propertyName = propertyName;
        this.newValue = newValue;
    }

    public SetPropertyOperation(PropertyObservable propertyObservable, String propertyName,
            Object oldValue, Object newValue) {
        this(propertyObservable, propertyName, newValue);

        this.oldValue = oldValue;
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info)
            throws ExecutionException {
        // A null old value, whether passed or omitted, is replaced by the current property value.
        if (this.oldValue == null) {
            this.oldValue = this.property.getPropertyValue(this.propertyName);
        }

        return this.redo(monitor, info);
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info)
            throws ExecutionException {
        // Compared with the recorded old value, not the current one; equal values, including both
        // null, cancel without writing.
        if (Objects.equal(this.oldValue, this.newValue)) {
            return Status.CANCEL_STATUS;
        }

        this.property.setPropertyValue(propertyName, this.newValue);

        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info)
            throws ExecutionException {
        // Restores the recorded old value, which may be null when the property had none.
        this.property.setPropertyValue(propertyName, this.oldValue);

        return Status.OK_STATUS;
    }
}
