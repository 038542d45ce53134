package ml.machdas;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableItem;

/**
 * Handles the editing of the task table cells. It provides the current values for the cell editors and writes the edited values back into
 * the tasks.
 * 
 * 
 */

public class GuiCellModifier implements ICellModifier {

	private GUI parentGui;

	private Machdas mainMachdas;

	/**
	 * Constructor. Here the GUI object which created the CellModifier is saved.
	 * 
	 * @param parentMachdas
	 *            The main Machdas object, which provides the categories.
	 * @param guiDisplay
	 *            The GUI object, which created the CellModifier.
	 */
	public GuiCellModifier(final Machdas parentMachdas, final GUI guiDisplay) {
		super();
		parentGui = guiDisplay;
		mainMachdas = parentMachdas;
	}

	/**
	 * Enables editing for all cells.
	 * 
	 * @param element
	 *            The element to edit.
	 * @param property
	 *            The column to edit.
	 * @return Return true.
	 */
	public boolean canModify(final Object element, final String property) {
		return true;
	}

	/**
	 * Returns the attribute of the given task that matches the given property.
	 * 
	 * @param element
	 *            The element to edit.
	 * @param property
	 *            The column to edit.
	 * @return The attribute that matches the column.
	 */
	public Object getValue(final Object element, final String property) {
		// The column number comes from the position of the property in the GUI column names.
		int column = parentGui.getColumnNames().indexOf(property);
		Object result = null;
		Task task = (Task) element;

		switch (column) {
		case GUI.TITLE:
			result = task.getTitle();
			break;
		case GUI.CATEGORY:
			// need the index of the matching category, thus a loop ...
			String taskCat = task.getCategory();
			String[] allCategories = mainMachdas.getCategories()
					.getCategoryArray();
			// Searched from the end; if no category matches, the loop stops at index 0 and that
			// index is returned.
			int categoryIndex = allCategories.length - 1;
			while ((taskCat.equals(allCategories[categoryIndex]) == false)
					&& categoryIndex > 0)
				categoryIndex--;
			// The editor expects the index into the category array, not its text.
			result = new Integer(categoryIndex);
			break;
		case GUI.FROM:
			result = task.getFrom().toString();
			break;
		case GUI.UNTIL:
			result = task.getUntil().toString();
			break;
		case GUI.PRIORITY:
			result = new Integer(task.getPriority());
			break;
		case GUI.ICON:
		// The icon and completed columns return null.
		case GUI.COMPLETED:
			break;
		default:
			result = "";
		}

		return result;
	}

	/**
	 * Writes the edited value into the task of the given row and notifies the GUI about the change.
	 * 
	 * @param item
	 *            The TableItem to edit.
	 * @param property
	 *            The column to edit.
	 * @param value
	 *            The value to set.
	 */
	public void modify(final Object item, final String property,
			final Object value) {
		// The column numbers here match those in getValue.
		int column = parentGui.getColumnNames().indexOf(property);
		Task task = (Task) ((TableItem) item).getData();

		switch (column) {
		case GUI.TITLE:
			task.setTitle(((String) value).trim());
			break;
		case GUI.CATEGORY:
			String[] categories = mainMachdas.getCategories()
					.getCategoryArray();
			// The value is an index into the same category array that getValue searched.
			String category = categories[((Integer) value).intValue()]
					.trim();
			if (task.getCategory().equals(category) == false)
				task.setCategory(category);
			break;
		case GUI.FROM:
			String from = ((String) value).trim();
			// A from date that cannot be parsed is ignored and the old one kept.
			if (Util.textToDate(from) != null)
				task.setFrom(Util.textToDatum(from));
			break;
		case GUI.UNTIL:
			String until = ((String) value).trim();
			task.setUntil(Util.textToDatum(until));
			break;
		case GUI.PRIORITY:
			String temp = parentGui.getPrioChoices(property)[((Integer) value)
					.intValue()];
			temp.trim();
			if (task.getPriority() != ((Integer) value).intValue())
				task.setPriority((Integer) value);
			break;
		default:
			break;
		}

		// Called for every column, even when nothing was written.
		parentGui.taskChanged(task);
	}
}
