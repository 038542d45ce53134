/*
 * Passes the status-type combo's selection to Machdas as the new type filter.
 */
package ml.machdas;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

final class GuiTypeFilterListener extends SelectionAdapter {
	/** Enclosing instance */
	private final GUI owner;

	GuiTypeFilterListener(GUI owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		Combo sel = (Combo) e.getSource();
		// The index itself is the filter value, so the combo's entry order must match the type
		// values Machdas expects.
		owner.mainMachdas.guiTypeFilterChange(sel.getSelectionIndex());
	}
}
