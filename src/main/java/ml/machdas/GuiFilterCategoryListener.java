/*
 * Passes the category chosen in a combo box on to Machdas as the new category filter.
 */
package ml.machdas;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

final class GuiFilterCategoryListener extends SelectionAdapter {
	/** Enclosing instance */
	private final GUI owner;

	GuiFilterCategoryListener(GUI owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		Combo sel = (Combo) e.getSource();
		// The first entry (index 0) sends null instead of a name; any other entry sends its own
		// text.
		if (sel.getSelectionIndex() == 0) owner.mainMachdas.guiFilterCategoryChange(null);
		else owner.mainMachdas.guiFilterCategoryChange(sel.getText());

	}
}
