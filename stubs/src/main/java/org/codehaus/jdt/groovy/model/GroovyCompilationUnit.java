/*
 * Stand-in for Groovy-Eclipse's GroovyCompilationUnit (type inferencing, the host of the type
 * lookup): a Groovy source file of the workspace.
 */
package org.codehaus.jdt.groovy.model;

import org.eclipse.core.resources.IResource;

public class GroovyCompilationUnit {
	private final IResource resource;

	public GroovyCompilationUnit(IResource resource) {
		this.resource = resource;
	}

	public IResource getResource() {
		return resource;
	}
}
