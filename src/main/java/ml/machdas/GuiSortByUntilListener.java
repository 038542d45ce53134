package ml.machdas;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class GuiSortByUntilListener extends SelectionAdapter {
	/** Enclosing instance */
	private final GUI owner;

	GuiSortByUntilListener(GUI owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		if (owner.mainMachdas.getShowTasks()==1) {
			// Stores sort key 4 for the list shown, then sorts current (1) or old (3) tasks.
			owner.sortCurTasksBy = 4;
			owner.sortTasks(1);
		} else {
			owner.sortOldTasksBy = 4;
			owner.sortTasks(3);
		}
	}
}
