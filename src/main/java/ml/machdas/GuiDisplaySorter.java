/*
 * Orders tasks for a JFace table viewer by a column index fixed at construction and matched
 * against the column constants of GUI. Priority sorts descending, start and end dates ascending,
 * and title and category through the sorter's collator. The completed column's order also depends
 * on which task view is currently shown, and any other index leaves the order unchanged.
 */
package ml.machdas;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class GuiDisplaySorter extends ViewerSorter {

	private GUI parentGui;

	private int sortCriteria;

	public GuiDisplaySorter(final GUI guiDisplay, final int criteria) {
		super();
		parentGui = guiDisplay;
		sortCriteria = criteria;
	}

	/**
	 * Both elements are cast to Task, so the viewer must only hold tasks.
	 */
	public int compare(final Viewer viewer, final Object e1, final Object e2) {
		Task t1 = (Task) e1;
		Task t2 = (Task) e2;
		switch (sortCriteria) {
		case GUI.PRIORITY:
			return comparePriority(t1, t2);
		case GUI.FROM:
			return t1.getFrom().compare(t2.getFrom());
		case GUI.UNTIL:
			return t1.getUntil().compare(t2.getUntil());
		case GUI.COMPLETED:
			// Outside the completed view, repeating tasks come before non-repeating ones and are
			// ordered by last completion; in the completed view the latest completion comes first.
			if (parentGui.mainMachdas.getShowTasks() != Machdas.PASSED)
				if (t1.getRepeat() == null)
					if (t2.getRepeat() == null)
						return 0;
					else
						return 1;
				else if (t2.getRepeat() == null)
					return -1;
				else
					return t1.getRepeat().getLastCompleted().compare(
							t2.getRepeat().getLastCompleted());
			else
				return t2.getCompleted().compare(t1.getCompleted());
		case GUI.TITLE:
			return this.collator.compare(t1.getTitle(), t2.getTitle());
		case GUI.CATEGORY:
			return this.collator.compare(t1.getCategory(), t2
					.getCategory());
		default:
			return 0;
		}
	}

	private int comparePriority(final Task t1, final Task t2) {
		// Returns the opposite sign of the difference so that higher priorities come first:
		// priorities 3 and 1 give 2, hence -1.
		int temp = (t1.getPriority() - t2.getPriority());
		return temp < 0 ? 1 : temp > 0 ? -1 : 0;
	}

	public int getSortCriteria() {
		return sortCriteria;
	}
}
