/*
 * Sends the minimum-priority combo's selection to Machdas.
 */
package ml.machdas;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

final class GuiMinPriorityListener extends SelectionAdapter {
	/** Enclosing instance */
	private final GUI owner;

	GuiMinPriorityListener(GUI owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		Combo sel = (Combo) e.getSource();
		// The selection index itself is used as the priority, so the combo's entry order must
		// match the priority values.
		owner.mainMachdas.guiMinPriortyChange(sel.getSelectionIndex());
	}
}
