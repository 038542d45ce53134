package ml.machdas;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class GuiSortByTitleListener extends SelectionAdapter {
	/** Enclosing instance */
	private final GUI owner;

	GuiSortByTitleListener(GUI owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		// Stores sort key 1 for the list shown, then sorts current (1) or old (3) tasks.
		if (owner.mainMachdas.getShowTasks()==1) {
			// aktuelle Aufgaben
			owner.sortCurTasksBy = 1;
			owner.sortTasks(1);
		} else {
			owner.sortOldTasksBy = 1;
			owner.sortTasks(3);
		}
	}
}
