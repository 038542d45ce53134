package ml.machdas;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class GuiSortByCompletedListener extends SelectionAdapter {
	/** Enclosing instance */
	private final GUI owner;

	GuiSortByCompletedListener(GUI owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		if (owner.mainMachdas.getShowTasks()==1) {
			// Stores sort key 6 for the list shown, then sorts current (1) or old (3) tasks.
			owner.sortCurTasksBy = 6;
			owner.sortTasks(1);
		} else {
			owner.sortOldTasksBy = 6;
			owner.sortTasks(3);
		}
	}
}
