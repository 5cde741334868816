/* Replacement of the Gloop runtime's GloopExecutionContext: the plug-in only compares its simple name with the parameter types of code services. */
package io.toro.gloop.engine;

public interface GloopExecutionContext {
}
