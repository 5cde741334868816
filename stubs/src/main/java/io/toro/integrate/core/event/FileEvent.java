/* Replacement of the Integrate server's FileEvent, written from the plug-in's calls: files of an instance (paths relative to the instance, e.g. "pkg/code/a/B.gloop") that were created, modified or deleted. */
package io.toro.integrate.core.event;

import java.util.List;

import io.toro.integrate.core.fs.FileInfo;

public record FileEvent(Action action, List<FileInfo> files) {
	public enum Action {
		CREATED, MODIFIED, DELETED
	}
}
