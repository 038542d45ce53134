package ml.machdas;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * This class provides all labels to the task table viewer in the GUI.
 */
public class GuiTableLabelProvider extends LabelProvider implements
		ITableLabelProvider, IColorProvider {
	private GUI parentGui;

	/**
	 * The Class must be initialized by the gui class itself which is parent to
	 * this class
	 */
	GuiTableLabelProvider(GUI gui) {
		parentGui = gui;
	}

	/**
	 * Returns the text of the column based on the column index
	 */
	public String getColumnText(Object element, int columnIndex) {
		String text = "";
		
		Task task = (Task) element;

		// The icon column carries only the icon from getColumnImage, so it and any index above
		// COMPLETED fall through to the empty string.
		switch (columnIndex) {
		case GUI.TITLE:
			text = task.getTitle();
			break;
		case GUI.CATEGORY:
			text = task.getCategory();
			break;
		case GUI.FROM:
			text = task.getFrom().toString();
			break;
		case GUI.UNTIL:
			text = task.getUntil().toString();
			break;
		case GUI.PRIORITY:
			// The task's priority is used directly as an index into the priority array, so it must
			// lie within that array's bounds.
			text = parentGui.getPriorities().getPriorityArray()[task
					.getPriority()];
			break;
		case GUI.COMPLETED:
			if (parentGui.mainMachdas.getShowTasks() == Machdas.PASSED)
				text = task.getCompleted().toString();
			else {
				if (task.getRepeat() == null)
					text = "-";
				else
					text = task.getRepeat().getLastCompleted().toString();
			}
			break;
		}
		
		return text;
	}
	
	/**
	 * Returns the foreground color of the task for the row based on different
	 * circumstances
	 */
	public Color getForeground(Object element) {
		
		// no coloring if it is switched off in the configuration
		if (!parentGui.mainMachdas.getConfiguration().colorTableEntries)
			return null;

		Task task = (Task) element;

		// A value of zero or below means the until date is on or before the reference date. In
		// the completed view the reference is the completion date, so a task completed on its due
		// date turns blue and one completed later turns red.
		int compare;
	
		// get date to compare with
		if (parentGui.mainMachdas.getShowTasks() == Machdas.PASSED)
			compare = task.getUntil().compare(task.getCompleted());
		else
			compare = task.getUntil().compare(Util.getTodayDatum());
	
		// check if task is over due
		if (compare <= 0) {
			// check if task is due today
			if (compare == 0)
				return this.parentGui.display
						.getSystemColor(SWT.COLOR_BLUE);
	
			return this.parentGui.display
					.getSystemColor(SWT.COLOR_RED);
		}
	
		return null;
	}

	/**
	 * Returns the background color of the task for the row based on different
	 * circumstances
	 */
	public Color getBackground(Object element) {
		// no coloring if it is switched off in the configuration
		if (!parentGui.mainMachdas.getConfiguration().colorTableEntries)
			return null;

		Task task = (Task) element;

		// A task whose until date lies before its from date is marked dark yellow.
		if(task.getUntil().compare(task.getFrom()) < 0)
			// check for norm violation
			return this.parentGui.display
					.getSystemColor(SWT.COLOR_DARK_YELLOW);
		else
			// just keep normal with null
			return null;
	}

	/**
	 * Provides the icons in the first column for each row depending on recurred
	 * or information added
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex != GUI.ICON) {
			// if the column is not the first, no icon is used
			return null;
		}

		Task task = (Task) element;

		// An empty description counts as no description. The icon depends on the two flags:
		// description and repeat gives iconRI, description only gives iconI, repeat only gives
		// iconR.
		if (!task.getDescription().equals("")) {
			if (task.getRepeat() != null) {
				// if the task has a description and a repeat execution
				return parentGui.iconRI;
			} else {
				// if the task only has a description
				return parentGui.iconI;
			}
		} else {
			if (task.getRepeat() != null) {
				// if the task only has a repeat execution
				return parentGui.iconR;
			} else {
				// if the task has neither a description nor a repeat exection
				return null;
			}
		}
	}
}
