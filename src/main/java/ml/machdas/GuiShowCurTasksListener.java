/*
 * Switches Machdas to the current tasks when the first list-choice button becomes selected.
 */
package ml.machdas;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class GuiShowCurTasksListener extends SelectionAdapter {
	/** Enclosing instance */
	private final GUI owner;

	GuiShowCurTasksListener(GUI owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		// Radio buttons fire selection events when they are deselected too, so this check ignores
		// the deselected button.
		if (owner.listChoices[0].getSelection())
			owner.mainMachdas.guiChangeToCurTasks();
	}
}
