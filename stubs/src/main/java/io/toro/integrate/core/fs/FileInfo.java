/* Replacement of the Integrate server's FileInfo, written from the plug-in's calls: a file of an instance, by its path relative to the instance. */
package io.toro.integrate.core.fs;

import java.nio.file.Path;

public record FileInfo(Path path) {
}
