/*
 * Switches Machdas to the future tasks when the second list-choice button becomes selected.
 */
package ml.machdas;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class GuiShowFutTasksListener extends SelectionAdapter {
	/** Enclosing instance */
	private final GUI owner;

	GuiShowFutTasksListener(GUI owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		// Radio buttons fire selection events when they are deselected too, so this check ignores
		// the deselected button.
		if (owner.listChoices[1].getSelection())
			owner.mainMachdas.guiChangeToFutTasks();
	}
}
