/*
 * On selection, sets a new GuiDisplaySorter keyed on GUI.FROM on the table viewer, so the table is
 * re-sorted by that key.
 */
package ml.machdas;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class GuiDisplaySortListener extends SelectionAdapter {
	/** Enclosing instance */
	private final GUI owner;

	GuiDisplaySortListener(GUI owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		owner.tableViewer.setSorter(new GuiDisplaySorter(owner.thisGui, GUI.FROM));
	}
}
