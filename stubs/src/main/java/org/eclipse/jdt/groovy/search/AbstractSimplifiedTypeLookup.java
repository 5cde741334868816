/*
 * Stand-in for Groovy-Eclipse's AbstractSimplifiedTypeLookup (type inferencing, the host of the
 * type lookup): the hooks a type lookup extension fills in, and the answer it gives.
 */
package org.eclipse.jdt.groovy.search;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.ClassNode;
import org.codehaus.jdt.groovy.model.GroovyCompilationUnit;
import org.eclipse.jdt.groovy.search.TypeLookupResult.TypeConfidence;

public abstract class AbstractSimplifiedTypeLookup {

	public void initialize(GroovyCompilationUnit unit, VariableScope topLevelScope) {
	}

	protected abstract TypeAndDeclaration lookupTypeAndDeclaration(ClassNode declaringType, String name,
			VariableScope scope);

	public static class TypeAndDeclaration {
		public final ClassNode type;
		public final ASTNode declaration;
		public final ClassNode declaringType;
		public final String extraDoc;
		public final TypeConfidence confidence;

		public TypeAndDeclaration(ClassNode type, ASTNode declaration, ClassNode declaringType, String extraDoc,
				TypeConfidence confidence) {
			this.type = type;
			this.declaration = declaration;
			this.declaringType = declaringType;
			this.extraDoc = extraDoc;
			this.confidence = confidence;
		}
	}
}
