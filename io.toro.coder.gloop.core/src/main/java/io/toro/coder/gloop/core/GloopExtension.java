package io.toro.coder.gloop.core;

/**
 * This is the extra extension interface
 */
public interface GloopExtension {
	/**
	 * The unique id (see plugin.xml file where its registered)
	 * @return The id
	 */
	public String getId();
}
