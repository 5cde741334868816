/*
 * Stand-in for SWT's Display, the host program's UI thread: there is no UI thread, so syncExec
 * runs the runnable on the calling thread, as a display does when called from its own thread.
 */
package org.eclipse.swt.widgets;

public class Display {

	public void syncExec(Runnable runnable) {
		if (runnable != null) {
			runnable.run();
		}
	}
}
