/*
 * Closes the about window when OK is pressed; disposing the shell fires the dispose listener,
 * which then releases the logo.
 */
package ml.machdas;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class GuiAboutOkListener extends SelectionAdapter {
	/** Enclosing instance */
	private final GuiAbout owner;

	GuiAboutOkListener(GuiAbout owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		// Fenster schliessen
		owner.shell.dispose();
	}
}
