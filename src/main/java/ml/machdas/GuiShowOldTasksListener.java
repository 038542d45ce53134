/*
 * Switches Machdas to the old tasks when the third list-choice button becomes selected.
 */
package ml.machdas;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class GuiShowOldTasksListener extends SelectionAdapter {
	/** Enclosing instance */
	private final GUI owner;

	GuiShowOldTasksListener(GUI owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		// Radio buttons fire selection events when they are deselected too, so this check ignores
		// the deselected button.
		if (owner.listChoices[2].getSelection())
			owner.mainMachdas.guiChangeToOldTasks();
	}
}
