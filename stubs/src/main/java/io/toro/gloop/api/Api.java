/* Replacement of the Gloop runtime's Api (what GloopResolver.resolveApi answers; the plug-in only passes null), written from the plug-in's calls. */
package io.toro.gloop.api;

public interface Api {
}
