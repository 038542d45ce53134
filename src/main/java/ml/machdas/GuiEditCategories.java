/*
 * Opens one category editing window that works on a clone of the task categories. It shows the
 * categories in a list and lets the user add, rename, delete and reorder them, then hands the
 * edited object back to the parent GUI. The static active field admits only one window at a time.
 * The constructor builds and opens the shell only while active is null, and the shell's dispose
 * listener clears it again. So Ok, Cancel, close and closing via the window frame all free the
 * slot. Each edit changes the TaskCategories object first and then refills the list from
 * getCategoryArray, so the list shows the model's current order.
 */
package ml.machdas;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GuiEditCategories
{
/**
 * Instance whose window is currently open, or null; set in the constructor and reset only by
 * disposeThis when the shell is disposed.
 */
private static GuiEditCategories active;
/**
 * Shell.
 */
Shell shell;
/**
 * Working copy changed by every edit handler; it reaches the parent GUI only through
 * changeCategories in the Ok handler.
 */
TaskCategories categories;
GUI parentGui;
/*
 * Widgets
 */
/**
 * Category Field
 */
Text categoryText;
/**
 * Button to add category
 */
private Button buttonAdd;
/**
 * Button to change category
 */
private Button buttonChange;
/**
 * Button to delete category
 */
private Button buttonDel;
/**
 * Button to save changes
 */
private Button buttonOk;
/**
 * Button to cancel
 */
private Button buttonCancel;
/**
 * Move selected category up one place
 */
private Button buttonUp;
/**
 * Move selected category down one place
 */
private Button buttonDown;
/**
 * Single-selection list, so getSelectionIndex yields one index, or -1 when nothing is selected.
 */
List list;

/**
 * A second call while a window is open builds nothing: the new object stays unused, and the
 * existing window is restored and focused instead.
 */
GuiEditCategories(final GUI parentGui, final TaskCategories tasks)
{
    if (active == null)
    {
        GuiEditCategories.active = this;
        this.parentGui   = parentGui;
        /*
         * Clone the categories to be able to work on a copy and drop all changes if
         * aborted or export the modified copy if ok is pressed.
         */
        categories = (TaskCategories)tasks.clone();

        shell = new Shell(this.parentGui.display);
        shell.setText("Kategorien ändern");
        shell.setImage(parentGui.icon);
        // Runs on every dispose path, including the window frame's close button, so the editor can
        // be opened again afterwards.
        shell.addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(final DisposeEvent event)       {
                disposeThis();
            }
        });
        final FormLayout layout      = new FormLayout();
        layout.marginHeight = 5;
        layout.marginWidth  = 5;
        shell.setLayout(layout);
        // Widgets must exist before arrangeWidgets attaches layout data to them, and pack then
        // sizes the shell from that layout.
        createWidgets(shell);
        arrangeWidgets();
        shell.pack();
        shell.open();
    }
    else
    {
        parentGui.infoMessage("Das Kategorienfenster ist bereits geöffnet.", true);
        active.setFocus();
    }
}

/**
 * Build up widgets and add listeners to manage the list
 * @param shell the shell to add these widgets to
 */
private void createWidgets(Shell shell)
{
    list = new List(this.shell, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
    list.setItems(categories.getCategoryArray());
    list.addSelectionListener(new SelectionAdapter()
    {
        @Override
        public void widgetSelected(final SelectionEvent event)
        {
            // Skips selection events that leave nothing selected, where getSelectionIndex returns
            // -1 and getItem would fail.
            if(list.getSelectionIndex() >= 0 )
            {
                categoryText.setText(list.getItem(list.getSelectionIndex()));
            }
        }

    });
    categoryText = new Text(this.shell, SWT.BORDER);

    buttonUp = new Button(this.shell, SWT.ARROW | SWT.UP);
    buttonUp.addSelectionListener(new SelectionAdapter()
    {
        @Override
        public void widgetSelected(final SelectionEvent event)
        {
            final int selection = list.getSelectionIndex();
            // Index 0 cannot move up. For example, selection 2 swaps the names at 2 and 1, refills
            // the list and reselects index 1, so repeated clicks keep moving the same entry.
            if(selection >= 1 )
            {
                categories.exchgCategory(list.getItem(selection), list.getItem(selection - 1));
                list.setItems(categories.getCategoryArray());
                list.setSelection(selection - 1);
            }
        }
    });
    buttonDown = new Button(this.shell, SWT.ARROW | SWT.DOWN);
    buttonDown.addSelectionListener(new SelectionAdapter()
    {
        @Override
        public void widgetSelected(final SelectionEvent event)
        {
            final int selection = list.getSelectionIndex();
            // Only indices 0 to count-2 can move down. With 4 items, index 3 is ignored, while
            // index 1 swaps with 2 and stays selected at 2.
            if(selection >= 0 && selection < list.getItemCount() - 1 )
            {
                categories.exchgCategory(list.getItem(selection), list.getItem(selection + 1));
                list.setItems(categories.getCategoryArray());
                list.setSelection(selection + 1);
            }
        }
    });
    buttonAdd = new Button(this.shell, SWT.PUSH | SWT.CENTER);
    buttonAdd.setText("Hinzufügen");
    buttonAdd.addSelectionListener(new SelectionAdapter()
    {
        @Override
        public void widgetSelected(final SelectionEvent event)
        {
            // Adds the text field content as typed; any handling of empty or duplicate names is
            // left to addCategory. Refilling the list drops the current selection.
            categories.addCategory(categoryText.getText());
            list.setItems(categories.getCategoryArray());
        }
    });
    buttonChange = new Button(this.shell, SWT.PUSH | SWT.CENTER);
    buttonChange.setText("Ändern");
    buttonChange.addSelectionListener(new SelectionAdapter()
    {
        @Override
        public void widgetSelected(final SelectionEvent event)
        {
            if(list.getSelectionIndex() != -1)
            {
                // The old name is read from the list, not from the text field, so the selected
                // entry is identified and the text field supplies only the new name.
                final String oldName = list.getItem(list.getSelectionIndex());
                categories.chgCategory(oldName, categoryText.getText());
                list.setItems(categories.getCategoryArray());
            }

        }
    });
    buttonDel = new Button(this.shell, SWT.PUSH | SWT.CENTER);
    buttonDel.setText("Löschen");
    buttonDel.addSelectionListener(new SelectionAdapter()
    {
        @Override
        public void widgetSelected(final SelectionEvent event)
        {
            if(list.getSelectionIndex() != -1)
            {
                // Deletes by the name shown at the selected index; the text field is ignored.
                final String oldName = list.getItem(list.getSelectionIndex());
                categories.delCategory(oldName);
                list.setItems(categories.getCategoryArray());
            }

        }
    });
    buttonOk = new Button(this.shell, SWT.PUSH | SWT.CENTER);
    buttonOk.setText("Daten übernehmen");
    buttonOk.addSelectionListener(new SelectionAdapter()
    {
        @Override
        public void widgetSelected(final SelectionEvent event)
        {
            // At least one category must remain. With an empty list the warning is shown, and the
            // window stays open with all edits kept.
            if(list.getItemCount() == 0)
            {
                parentGui.warningBox("Mindestens eine Kategorie muss existieren.");
            }
            else
            {
                // Hands over the working copy, then disposes the shell, which also clears active
                // through the dispose listener.
                parentGui.changeCategories(categories);
                shell.dispose();
            }
        }
    });
    buttonCancel = new Button(this.shell, SWT.PUSH | SWT.CENTER);
    buttonCancel.setText("Abbrechen");
    buttonCancel.addSelectionListener(new SelectionAdapter()
    {
        @Override
        public void widgetSelected(final SelectionEvent event)
        {
            // Disposing without calling changeCategories drops every edit made to the working
            // copy.
            shell.dispose();
        }
    });
}

/**
 * Set the position of the widgets
 */
private void arrangeWidgets()
{
    // Cancel button
    final FormData formDataOk = new FormData();
    // Cancel anchors the bottom-right corner, and the button rows, text field and list are stacked
    // upward from it.
    formDataOk.bottom = new FormAttachment(100, 0);
    formDataOk.right  = new FormAttachment(100, 0);
    buttonCancel.setLayoutData(formDataOk);
    // Ok button
    final FormData formDataOkNew = new FormData();
    formDataOkNew.top    = new FormAttachment(buttonCancel, 0, SWT.TOP);
    // Sits 5 pixels left of Cancel, aligned with its top edge.
    formDataOkNew.right  = new FormAttachment(buttonCancel, -5);
    buttonOk.setLayoutData(formDataOkNew);
    // button delete
    final FormData formDataDel = new FormData();
    // Delete, Change and Add form a row 15 pixels above the Ok/Cancel row, built from right to
    // left.
    formDataDel.bottom = new FormAttachment(buttonCancel, -15);
    formDataDel.right  = new FormAttachment(100, 0);
    buttonDel.setLayoutData(formDataDel);

    // button change
    final FormData formDataChange = new FormData();
    formDataChange.top   = new FormAttachment(buttonDel, 0, SWT.TOP);
    formDataChange.right = new FormAttachment(buttonDel, -5);
    buttonChange.setLayoutData(formDataChange);


    final FormData formDataAdd = new FormData();
    formDataAdd.top   = new FormAttachment(buttonChange, 0, SWT.TOP);
    formDataAdd.right = new FormAttachment(buttonChange, -5);
    buttonAdd.setLayoutData(formDataAdd);

    final FormData formDataTxt = new FormData();
    // The text field and the list both leave 50 pixels free on the right for the arrow buttons.
    formDataTxt.bottom = new FormAttachment(buttonDel, -5);
    formDataTxt.left   = new FormAttachment(0, 20);
    formDataTxt.right  = new FormAttachment(100, -50);
    categoryText.setLayoutData(formDataTxt);

    final FormData formDataList = new FormData();
    formDataList.top    = new FormAttachment(0, 0);
    formDataList.bottom = new FormAttachment(categoryText, -5);
    formDataList.left   = new FormAttachment(0, 20);
    formDataList.right  = new FormAttachment(100, -50);
    formDataList.height = 160;
    list.setLayoutData(formDataList);

    final FormData formDataUp = new FormData();
    // Centers the up arrow vertically on the list, shifted by 2 pixels; the down arrow hangs 5
    // pixels below it, so the pair sits beside the middle of the list.
    formDataUp.bottom  = new FormAttachment(list, 2, SWT.CENTER);
    formDataUp.right = new FormAttachment(100, 0);
    formDataUp.left  = new FormAttachment(list, 5);
    buttonUp.setLayoutData(formDataUp);

    final FormData formDataDown = new FormData();
    formDataDown.top     = new FormAttachment(buttonUp, 5);
    formDataDown.right = new FormAttachment(100, 0);
    formDataDown.left  = new FormAttachment(list, 5);
    buttonDown.setLayoutData(formDataDown);

}

/**
 * Close this edit category window
 */
public void close()
{
    // The dispose that follows handles a shell that close left undisposed; either way the dispose
    // listener clears active.
    shell.close();
    if (shell != null && shell.isDisposed() == false)
    {
        shell.dispose();
    }
}

/**
 * Close all instances of edit categories windows.
 */
public static void CloseAll()
{
    // Because active admits at most one instance, closing it closes the editor window; does
    // nothing when none is open.
    if (active != null)
    {
        active.close();
    }
}

/**
 * A call to shell.dispose() will result in a call to this method, which will reset the active instance.
 */
private void disposeThis()
{
    GuiEditCategories.active = null;
}

/**
 * Makes this window come up and gives it the focus.
 */
private void setFocus()
{
    // Restores a minimized window first, since focusing alone would leave it minimized.
    shell.setMinimized(false);
    shell.setFocus();
}
}
