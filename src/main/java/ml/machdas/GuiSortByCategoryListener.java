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
		if (owner.mainMachdas.getShowTasks()==Machdas.CURRENT) {
			// Stores the sort key for the list shown, then sorts current or old tasks.
			owner.sortCurTasksBy = GUI.CATEGORY;
			owner.sortTasks(Machdas.CURRENT);
		} else {
			owner.sortOldTasksBy = GUI.CATEGORY;
			owner.sortTasks(Machdas.PASSED);
		}
	}
}
