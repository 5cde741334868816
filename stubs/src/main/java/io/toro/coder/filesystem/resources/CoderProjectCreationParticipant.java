/* Replacement of the Coder IDE's filesystem plug-in's CoderProjectCreationParticipant, written from the plug-in's calls: takes part in creating (participate) or opening (update) an instance project. */
package io.toro.coder.filesystem.resources;

import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.IProgressMonitor;

public interface CoderProjectCreationParticipant {
	void participate(IProjectDescription projectDescription, List<String> natures, List<ICommand> commands);

	void update(IProject project, IProgressMonitor monitor);
}
