/*
 * Forwards the about window's dispose event to GuiAbout.disposeThis, which clears the open-window
 * marker and frees the logo.
 */
package ml.machdas;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

final class GuiAboutDisposeListener implements DisposeListener {

	/** Enclosing instance */
	private final GuiAbout owner;

	GuiAboutDisposeListener(GuiAbout owner) {
		this.owner = owner;
	}

	public void widgetDisposed(DisposeEvent e) {
		owner.disposeThis();
	}
}
