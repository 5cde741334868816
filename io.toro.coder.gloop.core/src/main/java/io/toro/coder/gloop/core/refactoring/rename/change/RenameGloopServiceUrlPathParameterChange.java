/*
 * Renames or deletes one "{name}" placeholder in every URL path of a service. perform queues an
 * operation that works out the new "urlPaths" list only when it executes and applies it through a
 * property-set operation. A null new name means delete, which also drops any URL path left empty.
 */
package io.toro.coder.gloop.core.refactoring.rename.change;

import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.operation.GloopOperationFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public class RenameGloopServiceUrlPathParameterChange extends Change {
    
    private BatchOperation.BatchOperationBuilder opBuilder;
    private GloopServiceObservable gloopService;
    private String oldPathParameter;
    /**
     * Null selects delete mode, both in the label and in computeUrlPaths.
     */
    private String newPathParameter;

    public RenameGloopServiceUrlPathParameterChange(BatchOperation.BatchOperationBuilder opBuilder,
            GloopServiceObservable gloopService, String oldPathParameter, String newPathParameter) {
        this.opBuilder = opBuilder;
        this.gloopService = gloopService;
        this.oldPathParameter = oldPathParameter;
        this.newPathParameter = newPathParameter;
    }

    @Override
    public String getName() {
        return String.format("%s URL path parameter {%s}",
                this.newPathParameter == null ? "Delete" : "Rename", this.oldPathParameter);
    }
    
    @Override
    public void initializeValidationData(IProgressMonitor pm) {}

    @Override
    public RefactoringStatus isValid(IProgressMonitor pm)
            throws CoreException, OperationCanceledException {
        return RefactoringStatus.create(Status.OK_STATUS);
    }

    /**
     * Every URL path is edited, and a path that ends up empty is dropped from "urlPaths". The paths
     * are read when the queued operation runs, so several parameter changes in one batch each edit
     * the paths that the previous one left.
     */
    @Override
    public Change perform(IProgressMonitor pm) throws CoreException {
        // Wrapping the set in its own operation delays reading the URL paths until the batch
        // executes, instead of reading them when perform is called.
        this.opBuilder.addOperation(new AbstractOperation(getName()) {
            // Created by execute; redo and undo hand off to it, so they only work after execute
            // has run.
            private IUndoableOperation setUrlPaths;

            @Override
            public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
                setUrlPaths = GloopOperationFactory.createSetProperty(gloopService, "urlPaths", computeUrlPaths());
                return setUrlPaths.execute(monitor, info);
            }

            @Override
            public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
                return setUrlPaths.redo(monitor, info);
            }

            @Override
            public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
                return setUrlPaths.undo(monitor, info);
            }
        });
        return null;
    }

    private List<String> computeUrlPaths() {
        // A fresh list is built and then set as the property, so the service's current list is
        // only read here, never edited.
        List<String> urlPaths = new ArrayList<>();
        for (String urlPath : this.gloopService.getUrlPaths()) {
            // compute the path fragment that needs to change..
            // Deleting removes "{name}" along with any slashes right after it. For example,
            // "users/{id}/orders" with id becomes "users/orders".
            if(this.newPathParameter == null) {
                String regex = new StringBuilder("\\{").append(this.oldPathParameter).append("\\}\\/*").toString();
                urlPath = urlPath.replaceAll(regex, "");
            } else {
                // Rename replaces every literal occurrence. For example, "users/{id}/orders" with
                // id renamed to userId becomes "users/{userId}/orders".
                urlPath = urlPath.replace(String.format("{%s}", this.oldPathParameter),
                        String.format("{%s}", this.newPathParameter));
            }
        
            // create the new url path property..
            if (!urlPath.isEmpty()) {
                // For example, deleting id turns "{id}/" into "", which is then left out of the
                // list.
                urlPaths.add(urlPath);
            }
        }
        return urlPaths;
    }
    
    @Override
    public Object getModifiedElement() {
        return this.gloopService;
    }

}
