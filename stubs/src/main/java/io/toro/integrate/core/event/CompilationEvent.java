/* Replacement of the Integrate server's CompilationEvent, written from the plug-in's calls: a source file of an instance (relative to the instance, e.g. "pkg/code/Foo.groovy") was compiled. */
package io.toro.integrate.core.event;

import java.nio.file.Path;

public record CompilationEvent(Path file) {
}
