/* Stand-in for the workbench (org.eclipse.ui), the host program: it only hands out its display. */
package org.eclipse.ui;

import org.eclipse.swt.widgets.Display;

public interface IWorkbench {
	Display getDisplay();
}
