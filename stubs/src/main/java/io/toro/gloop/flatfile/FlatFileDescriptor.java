/* Replacement of the Gloop runtime's FlatFileDescriptor (what GloopResolver.resolveFlatFileDescriptor answers; the plug-in only passes null), written from the plug-in's calls. */
package io.toro.gloop.flatfile;

public interface FlatFileDescriptor {
}
