/*
 * Ensures Gloop projects carry the Gloop project builder in their build spec. participate adds a
 * builder command while a new project's description is being assembled. update adds the same
 * builder to an existing project only when no command in its build spec already names it,
 * appending it after the existing commands.
 */
package io.toro.coder.gloop.core;

import io.toro.coder.filesystem.resources.CoderProjectCreationParticipant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.statushandlers.StatusManager;

public class GloopProjectCreationParticipant implements CoderProjectCreationParticipant {

    @Override
    public void participate(final IProjectDescription projectDescription, final List<String> natures, final List<ICommand> commands) {
        ICommand command = projectDescription.newCommand();
        command.setBuilderName(GloopCoreConstants.ID_GLOOP_PROJECT_BUILDER);
        commands.add(command);
    }

    @Override
    public void update(final IProject project, final IProgressMonitor monitor) {
        try {
            IProjectDescription projectDescription = project.getDescription();

            List<ICommand> commands = new ArrayList<>();
            Collections.addAll(commands, projectDescription.getBuildSpec());

            // Matching is by builder name only, and Objects.equals lets a command with a null name
            // simply fail to match.
            boolean configured = commands.stream().anyMatch(cmd -> Objects.equals(cmd.getBuilderName(), GloopCoreConstants.ID_GLOOP_PROJECT_BUILDER));

            if (!configured) {
                ICommand command = projectDescription.newCommand();
                command.setBuilderName(GloopCoreConstants.ID_GLOOP_PROJECT_BUILDER);
                commands.add(command);

                // The whole spec is written back: the existing commands first in their original
                // order, then the Gloop builder last.
                projectDescription.setBuildSpec(commands.toArray(new ICommand[]{}));

                // The description is set only when the builder was missing, so configured projects
                // are left untouched and update can run repeatedly.
                project.setDescription(projectDescription, monitor);
            }
        } catch (CoreException e) {
            // A CoreException from reading or writing the description goes to the status manager
            // under the plugin id instead of reaching the caller.
            StatusManager.getManager().handle(e, GloopCoreConstants.ID_PLUGIN); //$NON-NLS-1$
        }
    }
}
