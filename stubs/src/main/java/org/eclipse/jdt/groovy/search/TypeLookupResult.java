/*
 * Stand-in for Groovy-Eclipse's TypeLookupResult (type inferencing, the host of the type lookup):
 * only the confidence the plug-in names.
 */
package org.eclipse.jdt.groovy.search;

public class TypeLookupResult {

	public enum TypeConfidence {
		/**
		 * Only EXACT is defined here, while Groovy-Eclipse's TypeConfidence also has other levels
		 * such as INFERRED and UNKNOWN.
		 */
		EXACT
	}
}
