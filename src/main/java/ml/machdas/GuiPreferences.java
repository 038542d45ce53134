/*
 * Opens one preferences window that shows fields of a Configuration object as check boxes and a
 * filename text field, and writes them back when the user confirms. The constructor builds the
 * widgets, lays them out and then fills them from the configuration through displayData. The Ok
 * handler copies the widget states back with storeData and marks the configuration as needing a
 * save before it disposes the shell. The static active field allows only one window at a time and
 * is cleared by the shell's dispose listener. Cancel and the window's close button leave the
 * configuration untouched, because only storeData writes to it.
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GuiPreferences
{
/**
 * Currently open instance, or null; reset only by disposeThis.
 */
private static GuiPreferences active;
/**
 * Shell.
 */
Shell shell;
GUI parentGui;
/**
 * Edited in place, not copied; widget changes reach it only in storeData.
 */
Configuration mainConfig;
/*
 * Widgets
 */
/**
 * Filename of the task list.
 */
Text textFilename;
/**
 * Button to choose the file
 */
private Button buttonFile;
/**
 * Button to save changes and return
 */
private Button buttonOk;
/**
 * Button to return
 */
private Button buttonCancel;
/**
 * Load data at start checkbox
 */
private Button buttonLoadAtStart;
/**
 * Save data at exit checkbox
 */
private Button buttonSaveAtExit;
/**
 * Use task edit dialog to create new tasks checkbox
 */
private Button buttonNewTaskInEditor;
/**
 * Shall due tasks be marked in the list with a specific color checkbox
 */
private Button buttonColorTableEntries;
/**
 * Shall main window position and size be saved at exit and loaded at start checkbox
 */
private Button buttonSaveWindowSize;
/**
 * Should there be a safety request after delete task? checkbox
 */
private Button buttonConfirmDelete;
/**
 * Store configuration data in user home directory checkbox
 */
private Button buttonConfigurationInHomeDir;
/**
 * Save filters at exit and load at start checkbox
 */
private Button buttonSaveFiltersAtExit;
/**
 * Launch browser after HTML export checkbox
 */
private Button buttonLaunchBrowserAfterHtmlExport;
/**
 * Check box for the displayCalendarWeek setting.
 */
private Button buttonShowCalendarWeek;

/**
 * When a window is already open, the new object builds nothing, and the open one is restored and
 * focused.
 */
GuiPreferences(final GUI parentGui, final Configuration configuration)
{
    if (active == null)
    {
        GuiPreferences.active = this;
        this.parentGui   = parentGui;
        mainConfig       = configuration;


        // The style leaves out SWT.RESIZE, so the packed window keeps its size.
        shell = new Shell(this.parentGui.display, SWT.TITLE | SWT.MIN | SWT.CLOSE | SWT.BORDER);
        shell.setText("Machdas Konfiguration");
        shell.setImage(parentGui.icon);
        // Runs on every dispose path, so a new preferences window can be opened afterwards.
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
        createWidgets(shell);
        arrangeWidgets();
        // Must run after createWidgets, since it sets the state of the widgets created there.
        displayData();
        shell.pack();
        shell.open();
    }
    else
    {
        parentGui.infoMessage("Das Konfigurationsfenster ist bereits geöffnet.", true);
        active.setFocus();
    }
}

/**
 * Called from the dispose listener; freeing active lets the next constructor call open a new
 * window.
 */
private void disposeThis()
{
    GuiPreferences.active = null;
}

/**
 * Build up widgets and add listeners
 * @param shell the shell to add these widgets to
 */
private void createWidgets(final Shell shell)
{
    buttonLoadAtStart = new Button(shell, SWT.CHECK);
    buttonLoadAtStart.setText("Tätigkeitsliste bei Programmstart automatisch laden");

    buttonSaveAtExit = new Button(shell, SWT.CHECK);
    buttonSaveAtExit.setText("Tätigkeitsliste bei Programmende automatisch speichern");

    buttonNewTaskInEditor = new Button(shell, SWT.CHECK);
    buttonNewTaskInEditor.setText("Neue Tätigkeiten im Bearbeitungsfenster erstellen");

    buttonColorTableEntries = new Button(shell, SWT.CHECK);
    buttonColorTableEntries.setText("Überfällige Tätigkeiten farblich hervorheben");

    buttonSaveWindowSize = new Button(shell, SWT.CHECK);
    buttonSaveWindowSize.setText("Benutzerdefinierte Fensterposition und -größe bei Programmstart laden");

    buttonConfirmDelete = new Button(shell, SWT.CHECK);
    buttonConfirmDelete.setText("Endgültiges Löschen von Tätigkeiten bestätigen");

    buttonConfigurationInHomeDir = new Button(shell, SWT.CHECK);
    buttonConfigurationInHomeDir.setText("Konfiguration im Verzeichnis des Benutzers speichern");

    buttonSaveFiltersAtExit = new Button(shell, SWT.CHECK);
    buttonSaveFiltersAtExit.setText("Benutzerdefinierte Filtereinstellungen bei Programmstart laden");

    buttonLaunchBrowserAfterHtmlExport = new Button(shell, SWT.CHECK);
    buttonLaunchBrowserAfterHtmlExport.setText("Exportierte HTML-Dateien automatisch im Browser öffnen");

    buttonShowCalendarWeek = new Button(shell, SWT.CHECK);
    buttonShowCalendarWeek.setText("Kalenderwochen anzeigen");

    buttonFile = new Button(this.shell, SWT.PUSH | SWT.CENTER);
    // These fixed bounds are replaced once the FormLayout positions the button from the FormData
    // set in arrangeWidgets.
    buttonFile.setBounds(150, 200, 50, 25);
    buttonFile.setText("Datei auswählen");
    buttonFile.addSelectionListener(new SelectionAdapter()
    {
        @Override
        public void widgetSelected(final SelectionEvent event)
        {
            // Opens the parent's file dialog, starting from the current text; a null result leaves
            // the field unchanged.
            final String filename = parentGui.FileDialog(textFilename.getText(), SWT.OPEN);
            if (filename != null)
            {
                textFilename.setText(filename);
            }
        }
    });

    buttonOk = new Button(this.shell, SWT.PUSH | SWT.CENTER);
    buttonOk.setText("Konfiguration übernehmen");
    buttonOk.addSelectionListener(new SelectionAdapter()
    {
        @Override
        public void widgetSelected(final SelectionEvent event)
        {
            // Copies the widget states into the configuration before disposing, since the widgets
            // cannot be read once the shell is disposed.
            storeData();
            mainConfig.needsSave = true;
            shell.dispose();
        }
    });

    buttonCancel = new Button(this.shell, SWT.PUSH | SWT.CENTER);
    buttonCancel.setText("Abbrechen");
    buttonCancel.addSelectionListener(new SelectionAdapter()
    {
        @Override
        public void widgetSelected(final SelectionEvent event)
        {
            // Disposes without storeData, so no setting changes.
            shell.dispose();
        }
    });

    // Created last, but placed under the load-at-start box by arrangeWidgets.
    textFilename = new Text(this.shell, SWT.BORDER);

}

/**
 * Set the position of the widgets
 */
private void arrangeWidgets()
{
    // Widgets form one column starting at the top-left corner, and each check box's top is
    // attached 5 pixels below the widget before it.
    final FormData formDataLoadAtStart = new FormData();
    formDataLoadAtStart.top   = new FormAttachment(0, 0);
    formDataLoadAtStart.left  = new FormAttachment(0, 0);
    buttonLoadAtStart.setLayoutData(formDataLoadAtStart);

    final FormData formDataFilename = new FormData();
    formDataFilename.top   = new FormAttachment(buttonLoadAtStart, 5);
    // Indented 15 pixels from the load-at-start check box, grouping the filename with that option.
    formDataFilename.left  = new FormAttachment(buttonLoadAtStart, 15, SWT.LEFT);
    formDataFilename.width = 220;
    textFilename.setLayoutData(formDataFilename);

    final FormData formDataFile = new FormData();
    // Centers the file button vertically on the text field, 5 pixels to its right.
    formDataFile.bottom = new FormAttachment(textFilename, 0, SWT.CENTER);
    formDataFile.left   = new FormAttachment(textFilename, 5);
    buttonFile.setLayoutData(formDataFile);

    final FormData formDataSaveAtExit = new FormData();
    // A 10 pixel gap separates the filename row from the remaining check boxes.
    formDataSaveAtExit.top  = new FormAttachment(textFilename, 10);
    formDataSaveAtExit.left = new FormAttachment(0, 0);
    buttonSaveAtExit.setLayoutData(formDataSaveAtExit);

    final FormData formDataNewTaskInEditor = new FormData();
    formDataNewTaskInEditor.top  = new FormAttachment(buttonSaveAtExit, 5);
    formDataNewTaskInEditor.left = new FormAttachment(0, 0);
    buttonNewTaskInEditor.setLayoutData(formDataNewTaskInEditor);

    final FormData formDatabuttonConfirmDelete = new FormData();
    formDatabuttonConfirmDelete.top  = new FormAttachment(buttonNewTaskInEditor, 5);
    formDatabuttonConfirmDelete.left = new FormAttachment(0, 0);
    buttonConfirmDelete.setLayoutData(formDatabuttonConfirmDelete);

    final FormData formDataLaunchAfterExport = new FormData();
    formDataLaunchAfterExport.top  = new FormAttachment(buttonConfirmDelete, 5);
    formDataLaunchAfterExport.left = new FormAttachment(0, 0);
    buttonLaunchBrowserAfterHtmlExport.setLayoutData(formDataLaunchAfterExport);

    final FormData formDataColor = new FormData();
    formDataColor.top  = new FormAttachment(buttonLaunchBrowserAfterHtmlExport, 5);
    formDataColor.left = new FormAttachment(0, 0);
    buttonColorTableEntries.setLayoutData(formDataColor);

    final FormData formDataCalendarWeek = new FormData();
    formDataCalendarWeek.top  = new FormAttachment(buttonColorTableEntries, 5);
    formDataCalendarWeek.left = new FormAttachment(0, 0);
    buttonShowCalendarWeek.setLayoutData(formDataCalendarWeek);

    final FormData formDataSaveWindow = new FormData();
    formDataSaveWindow.top  = new FormAttachment(buttonShowCalendarWeek, 5);
    formDataSaveWindow.left = new FormAttachment(0, 0);
    buttonSaveWindowSize.setLayoutData(formDataSaveWindow);

    final FormData formDataSaveFilter = new FormData();
    formDataSaveFilter.top  = new FormAttachment(buttonSaveWindowSize, 5);
    formDataSaveFilter.left = new FormAttachment(0, 0);
    buttonSaveFiltersAtExit.setLayoutData(formDataSaveFilter);

    final FormData formDataConfigurationInHomeDir = new FormData();
    formDataConfigurationInHomeDir.top  = new FormAttachment(buttonSaveFiltersAtExit, 5);
    formDataConfigurationInHomeDir.left = new FormAttachment(0, 0);
    buttonConfigurationInHomeDir.setLayoutData(formDataConfigurationInHomeDir);

    // button cancel
    final FormData formDataOk = new FormData();
    // formDataOk holds Cancel's layout, placing it 15 pixels under the last check box at the right
    // edge; formDataCancel places Ok to its left.
    formDataOk.top    = new FormAttachment(buttonConfigurationInHomeDir, 15);
    formDataOk.right  = new FormAttachment(100, 0);
    buttonCancel.setLayoutData(formDataOk);
    // button ok
    final FormData formDataCancel = new FormData();
    formDataCancel.top   = new FormAttachment(buttonCancel, 0, SWT.TOP);
    formDataCancel.right = new FormAttachment(buttonCancel, -5);
    buttonOk.setLayoutData(formDataCancel);

}

/**
 * Initialize all widgets with data from the configuration.
 */
private void displayData()
{
    // Each widget is set from the configuration field that storeData later writes it back to.
    buttonLoadAtStart.setSelection(mainConfig.loadAtStart);
    textFilename.setText(mainConfig.filename);
    buttonSaveAtExit.setSelection(mainConfig.saveAtExit);
    buttonNewTaskInEditor.setSelection(mainConfig.addTaskDialog);
    buttonColorTableEntries.setSelection(mainConfig.colorTableEntries);
    buttonSaveWindowSize.setSelection(mainConfig.loadWindowSize);
    buttonConfirmDelete.setSelection(mainConfig.confirmDelete);
    buttonLaunchBrowserAfterHtmlExport.setSelection(mainConfig.launchBrowserAfterHtmlExport);
    buttonShowCalendarWeek.setSelection(mainConfig.displayCalendarWeek);
    // When the configuration already lives in the home directory, the box is shown checked and
    // disabled, so it cannot be switched off here, and storeData reads true from it.
    if (mainConfig.isConfigurationInHomeDir())
    {
        buttonConfigurationInHomeDir.setEnabled(false);
        buttonConfigurationInHomeDir.setSelection(true);
    }
    else
    {
        buttonConfigurationInHomeDir.setSelection(mainConfig.saveConfigurationInHomeDir);
    }
    // The filter box mirrors loadFiltersAtStart, and storeData writes it back to that same field.
    buttonSaveFiltersAtExit.setSelection(mainConfig.loadFiltersAtStart);
}

/**
 * Copies every widget state into mainConfig field by field, the reverse of displayData, and sets
 * needsSave; it can only run while the widgets are undisposed.
 */
final void storeData()
{
    mainConfig.loadAtStart      = buttonLoadAtStart.getSelection();
    mainConfig.filename         = textFilename.getText();
    mainConfig.saveAtExit       = buttonSaveAtExit.getSelection();
    mainConfig.addTaskDialog    = buttonNewTaskInEditor.getSelection();
    // Compares before assigning, so refreshTable runs only when the option flips, for example from
    // unchecked to checked; the other settings are assigned without a table refresh.
    if (mainConfig.colorTableEntries != buttonColorTableEntries.getSelection())
    {
        mainConfig.colorTableEntries = buttonColorTableEntries.getSelection();
        parentGui.refreshTable(); // only update table if configuration has changed.
    }
    mainConfig.loadWindowSize   = buttonSaveWindowSize.getSelection();
    mainConfig.confirmDelete    = buttonConfirmDelete.getSelection();
    mainConfig.launchBrowserAfterHtmlExport = buttonLaunchBrowserAfterHtmlExport.getSelection();
    mainConfig.displayCalendarWeek = buttonShowCalendarWeek.getSelection();
    // Reads true whenever displayData locked the box, so a home-directory configuration stays
    // flagged.
    mainConfig.saveConfigurationInHomeDir = buttonConfigurationInHomeDir.getSelection();
    mainConfig.loadFiltersAtStart = buttonSaveFiltersAtExit.getSelection();
    mainConfig.needsSave = true;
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
