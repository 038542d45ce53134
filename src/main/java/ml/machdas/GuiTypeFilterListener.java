package ml.machdas;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class GuiTypeFilterListener extends SelectionAdapter {
	/** Enclosing instance */
	private final GUI owner;

	GuiTypeFilterListener(GUI owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		org.eclipse.swt.widgets.Combo sel = (org.eclipse.swt.widgets.Combo) e.getSource();
		// Passes the raw index, which is -1 when nothing is selected.
		owner.mainMachdas.guiTypeFilterChange(sel.getSelectionIndex());
	}
}
