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
		// Stores the sort key for the list shown, then sorts current or old tasks.
		if (owner.mainMachdas.getShowTasks()==Machdas.CURRENT) {
			// aktuelle Aufgaben
			owner.sortCurTasksBy = GUI.TITLE;
			owner.sortTasks(Machdas.CURRENT);
		} else {
			owner.sortOldTasksBy = GUI.TITLE;
			owner.sortTasks(Machdas.PASSED);
		}
	}
}
