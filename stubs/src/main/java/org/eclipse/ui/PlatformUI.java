/*
 * Stand-in for the workbench's PlatformUI (org.eclipse.ui), the host program: the workbench is
 * the program that runs the plug-in, and its display runs work on the calling thread.
 */
package org.eclipse.ui;

import org.eclipse.swt.widgets.Display;

public final class PlatformUI {
	private static final Display DISPLAY = new Display();
	private static final IWorkbench WORKBENCH = () -> DISPLAY;

	private PlatformUI() {
	}

	public static IWorkbench getWorkbench() {
		// Eclipse's PlatformUI throws IllegalStateException when no workbench has been created,
		// while this stub always returns one.
		return WORKBENCH;
	}
}
