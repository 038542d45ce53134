package ml.machdas;

import org.eclipse.swt.events.DisposeEvent;

final class GuiAboutDisposeListener implements org.eclipse.swt.events.DisposeListener {

	/** Enclosing instance */
	private final GuiAbout owner;

	GuiAboutDisposeListener(GuiAbout owner) {
		this.owner = owner;
	}

	public void widgetDisposed(DisposeEvent e) {
		// Releases the single-window guard in GuiAbout.
		owner.disposeThis();
	}
}
