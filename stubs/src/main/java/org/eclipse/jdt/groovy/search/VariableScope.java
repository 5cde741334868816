/*
 * Stand-in for Groovy-Eclipse's VariableScope (type inferencing, the host of the type lookup): it
 * keeps the variables added (name -> type) and the node being visited, so they can be read back.
 */
package org.eclipse.jdt.groovy.search;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.ClassNode;
import org.codehaus.groovy.ast.Variable;

public class VariableScope {
	private final Map<String, ClassNode> variables = new HashMap<>();
	private final ASTNode currentNode;

	public VariableScope(ASTNode currentNode) {
		this.currentNode = currentNode;
	}

	public void addVariable(String name, ClassNode type, ClassNode declaringType) {
		// The declaringType argument is dropped here, while Groovy-Eclipse's scope keeps it
		// alongside the type.
		variables.put(name, type);
	}

	public void addVariable(Variable variable) {
		variables.put(variable.getName(), variable.getType());
	}

	public ClassNode lookupName(String name) {
		return variables.get(name);
	}

	public ASTNode getCurrentNode() {
		return currentNode;
	}
}
