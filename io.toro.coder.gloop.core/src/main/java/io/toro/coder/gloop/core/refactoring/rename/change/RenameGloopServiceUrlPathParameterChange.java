package io.toro.coder.gloop.core.refactoring.rename.change;

import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.operation.GloopOperationFactory;

import java.util.Collections;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public class RenameGloopServiceUrlPathParameterChange extends Change {
    
    private BatchOperation.BatchOperationBuilder opBuilder;
    private GloopServiceObservable gloopService;
    private String oldPathParameter;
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
     * Requires at least one URL path, and only the first one is edited. "urlPaths" becomes a
     * one-element list, or an empty list when the edited path ends up empty.
     */
    @Override
    public Change perform(IProgressMonitor pm) throws CoreException {
        // compute the path fragment that needs to change..
        String urlPath = this.gloopService.getUrlPaths().get(0);
        // Deleting removes "{name}" along with any slashes right after it. For example,
        // "users/{id}/orders" with id becomes "users/orders".
        if(this.newPathParameter == null) {
            String regex = new StringBuilder("\\{").append(this.oldPathParameter).append("\\}\\/*").toString();
            urlPath = urlPath.replaceAll(regex, "");
        } else {
            // Renaming is a literal replacement of every "{old}" occurrence. For example, "a/{id}"
            // with id→userId becomes "a/{userId}".
            urlPath = urlPath.replace(String.format("{%s}", this.oldPathParameter),
                    String.format("{%s}", this.newPathParameter));
        }
        
        // create the new url path property..
        this.opBuilder.addOperation(GloopOperationFactory.createSetProperty(
                this.gloopService, "urlPaths",
                urlPath.isEmpty() ? Collections.emptyList() : Collections.singletonList(urlPath)));
        return null;
    }
    
    @Override
    public Object getModifiedElement() {
        return this.gloopService;
    }

}
