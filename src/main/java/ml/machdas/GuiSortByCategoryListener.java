package ml.machdas;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class GuiSortByCategoryListener extends SelectionAdapter {
	/** Enclosing instance */
	private final GUI owner;

	GuiSortByCategoryListener(GUI owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		if (owner.mainMachdas.getShowTasks()==1) {
			// Stores sort key 2 for the list shown, then sorts current (1) or old (3) tasks.
			owner.sortCurTasksBy = 2;
			owner.sortTasks(1);
		} else {
			owner.sortOldTasksBy = 2;
			owner.sortTasks(3);
		}
	}
}
