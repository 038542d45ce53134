/*
 * Builds and runs the main window of a task planner with SWT and JFace. The window holds a tab
 * folder with view filters and a search form, a task table driven by a TableViewer, a row of
 * buttons, a menu bar and a popup menu. Most actions pass the selected tasks to the Machdas
 * controller, then update this window's TaskList, whose change listener
 * (TableViewerContentProvider) turns each add, remove and update into an incremental viewer call.
 * The constructor creates the Display, create() must build every widget before display() runs the
 * event loop, and dispose() releases the label provider and the Display once the shell is accepted
 * as closed. A shared Timer clears the status line two seconds after each message, and column
 * widths are swapped between real and pseudo slots whenever the completed view is entered or left.
 */
package ml.machdas;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class GUI {

	// Resources
	
	protected Display display;
	/**
	 * Main window, created in create(); FileDialog and configurePrinter disable it while their
	 * modal dialogs are open.
	 */
	private Shell shell;
	
	/**
	 * Images are loaded from resources beside this class in create() and made on this GUI's
	 * display; icon also serves as the window and calendar icon.
	 */
	protected Image icon;
	protected Image iconI;
	protected Image iconR;
	protected Image iconRI;
	protected Image iconCalendar;
	protected Image iconInfo;
	protected Image iconSearch;
	protected Image iconAddTask;
	protected Image iconEditTask;
	protected Image iconDeleteTask;
	protected Image iconCompleteTask;
	protected Image iconCompleteRepeatTask;
	protected Image iconPrint;
	protected Image iconAbout;
	protected Image iconConfiguration;
	protected Image iconSave;
	protected Image iconLoad;
	protected Image iconNew;
	
	/**
	 * Controller that receives the gui* calls and owns configuration, categories, priorities and
	 * the current view code.
	 */
	protected Machdas mainMachdas;
	/**
	 * Lets the inner classes and the anonymous runnables hand the outer instance to editor
	 * windows, sorters and delegate listeners.
	 */
	GUI thisGui;
	/**
	 * The tasks shown in the table and the viewer's input; changes made to it reach the table
	 * through the content provider that listens to it.
	 */
	protected TaskList taskList = new TaskList();
	/**
	 * True where tasks may be added and completed, false where they can only be reactivated; it
	 * drives setButtonStatus, the empty-area double click and the width swap in enableAddTask.
	 */
	private boolean addTaskAllowed;
	/**
	 * Last state applied to the print, export and save-selection items; it starts true to match
	 * their initial enabled state, so setPrintMenuStatus only touches them when the list switches
	 * between empty and non-empty.
	 */
	private boolean printAllowed = true;

	// columns
	
	private Table table;
	/**
	 * Wraps table; its selection is the source for edit, complete, delete, reactivate, print,
	 * export and calendar actions.
	 */
	TableViewer tableViewer;
	/**
	 * One TableColumn per real column index from ICON to COMPLETED; the pseudo indexes have no
	 * column here.
	 */
	private TableColumn[] column;
		
	/**
	 * Property names for the viewer's columns; getPrioChoices compares the name it is passed with
	 * PRIORITY_COLUMN.
	 */
	private static final String ICON_COLUMN = "icon";
	private static final String TITLE_COLUMN = "title";
	private static final String CATEGORY_COLUMN = "category";
	private static final String FROM_COLUMN = "from";
	private static final String UNTIL_COLUMN = "until";
	private static final String PRIORITY_COLUMN = "priority";
	private static final String COMPLETED_COLUMN = "completed";
	
	/**
	 * Order must match the index constants ICON to COMPLETED, because the viewer maps the property
	 * at position i to column i and cellEditors is sized from this array.
	 */
	private String[] columnNames = {
			ICON_COLUMN,
			TITLE_COLUMN, 
			CATEGORY_COLUMN,
			FROM_COLUMN, 
			UNTIL_COLUMN, 
			PRIORITY_COLUMN, 
			COMPLETED_COLUMN
		};
	
	/**
	 * Indexes shared by column, columnWidth, cellEditors and the sort key passed to
	 * GuiDisplaySorter.
	 */
	public final static int ICON = 0;
	public final static int TITLE = 1;
	public final static int CATEGORY = 2;
	public final static int FROM = 3;
	public final static int UNTIL = 4;
	public final static int PRIORITY = 5;
	public final static int COMPLETED = 6;
	/**
	 * Sizes the column array: LASTCOLUMN + 1 gives seven real columns.
	 */
	public final static int LASTCOLUMN = COMPLETED;
	/**
	 * NOFROM and NOCOMPLETED index extra width slots in columnWidth only; enableAddTask uses them
	 * to keep a second width for the FROM and COMPLETED columns.
	 */
	public final static int NOFROM = 7;        // pseudo column
	public final static int NOCOMPLETED = 8;   // pseudo column
	
	/**
	 * FROM and NOCOMPLETED hold the widths of the FROM and COMPLETED columns while addTaskAllowed
	 * is true; NOFROM and COMPLETED hold their widths while it is false. StoreSizeListener copies
	 * the whole array into the configuration.
	 */
	private int[] columnWidth = {
			20, 			// ICON
			380,			// TITLE
			93,				// CATEGORY
			58,     		// FROM
			58,				// UNTIL
			74,				// PRIORITY
			58,             // COMPLETED
			58,             // NOFROM
			58				// NOCOMPLETED
	};
	
	/**
	 * Sort column for the completed view; the sort listeners set it when Machdas reports PASSED
	 * and sortTasks reapplies it.
	 */
	protected int sortOldTasksBy = COMPLETED;
	/**
	 * Sort column shared by the current and future views; UNTIL matches the sorter installed in
	 * createTableViewer.
	 */
	protected int sortCurTasksBy = UNTIL;
	
	// menu
	
	private Menu menuBar;
	private MenuItem fileMenuHeader;
	private MenuItem fileNewItem;
	private MenuItem fileLoadItem;
	private MenuItem fileSaveItem;
	private MenuItem fileSaveAsItem;
	private MenuItem importTasksListItem;
	private MenuItem fileSaveSelectionItem;
	private MenuItem fileExitItem;
	
	private MenuItem printSubMenuItem;
	private Menu printSubMenu;
	private MenuItem printOverviewItem;
	private MenuItem printDetailItem;
	private MenuItem printConfigurationItem;
	
	private MenuItem exportSubMenuItem;
	private Menu exportSubMenu;
	private MenuItem exportHtmlOverviewItem;
	private MenuItem exportHtmlDetailItem;
	private MenuItem exportTextOverviewItem;
	private MenuItem exportTextDetailItem;

	
	private MenuItem taskMenuHeader;
	private Menu taskMenu;
	private MenuItem taskAddItem;
	private MenuItem taskEditItem;
	private MenuItem taskCompleteItem;
	private MenuItem taskCompleteNoRepeatCheckItem;
	private MenuItem taskDeleteItem;
	private MenuItem taskReactivateItem;
	private MenuItem categoryEditItem;
	
	private MenuItem configMenuHeader;
	private Menu configMenu;
	/**
	 * The three items of the settings menu are all assigned to this field in turn, so it ends up
	 * holding the last one created.
	 */
	private MenuItem configurationItem;

	private MenuItem helpMenuHeader;
	private Menu helpMenu;
	private MenuItem helpHomepageItem;
	private MenuItem helpLicenceItem;
	private MenuItem helpAboutItem;
	
	private Menu contextMenu;
	private MenuItem contextTaskEditItem;
	private MenuItem contextTaskCompleteItem;
	private MenuItem contextTaskCompleteNoRepeatCheckItem;
	private MenuItem contextTaskDeleteItem;
	private MenuItem contextTaskReactivateItem;
	private MenuItem contextPrintSubMenuItem;
	private Menu contextPrintSubMenu;
	private MenuItem contextPrintOverviewItem;
	private MenuItem contextPrintDetailItem;
	
	private MenuItem contextExportSubMenuItem;
	private Menu contextExportSubMenu;
	private MenuItem contextExportHtmlOverview;
	private MenuItem contextExportHtmlDetail;
	private MenuItem contextExportTextOverview;
	private MenuItem contextExportTextDetail;
	
	// buttons
	
	private Button addButton;
	private Button editButton;
	private Button completeButton;
	private Button deleteButton;
	private Button calendarButton;
	
	// group
	
	private CTabFolder tabFolder;
	
	// first group 
	
	private Group chooseList;
	private Group chooseFilter;
	
	// second group
	
	private Group groupSearchIn;
	private Group groupSearchTerm;
	
	// others

	private Text searchText;
	private Button searchButton;
	private Button regexButton;
	private Combo comboPrio;
	private Combo comboCategory;
	private Combo comboSearchIn;
	private Label priorityLabel;
	private Label categoryLabel;
	private Label typeLabel;
	
	/**
	 * Indexed by column; the icon and completed slots stay null, so the viewer opens no editor in
	 * those cells.
	 */
	private CellEditor[] cellEditors;
	/**
	 * Kept so changeCategories can replace its items when categories are edited.
	 */
	private ComboBoxCellEditor comboCategoryTable;
	private Combo comboType;
	/**
	 * Radio buttons for the current, future and completed views, in that order;
	 * setTaskSelectorRadioButtons relies on this order.
	 */
	Button[] listChoices = new Button[3];
		
	// info labels
	
	private Label infoIconLabel;
	/**
	 * Status text shown by infoMessage and cleared by clearInfoMessage.
	 */
	private Label infoTextLabel;
	
	// calendar
	
	private Shell calShell;
	/**
	 * Non-null while the calendar window is open; CloseCalendarListener sets it back to null when
	 * that window is disposed, so only one calendar exists at a time.
	 */
	private GuiCalendar cal;
	
	// clear info message
	private static Timer timer = new Timer();
	/**
	 * The static Timer runs ClearInfoTask on its own thread, and timercount counts scheduled
	 * clears that have not yet run, so a clear only empties the line when no newer message is
	 * pending.
	 */
	private static int timercount = 0;
	
// Methods
	
	public GUI(Machdas mainMachdas) {
		// Only stores references and creates the Display; the Display belongs to the calling
		// thread, which must later run create() and display().
		this.mainMachdas = mainMachdas;
		this.thisGui = this;
		
		display = new Display();		
	}
	
	/**
	 * Loads images, builds the shell, widgets and menus, then applies the saved window geometry
	 * and filters. createWidgets must precede arrangeWidgets, which attaches layout data to the
	 * widgets it created, and menus come after so the images already exist.
	 */
	public void create() {
		
		// icons

    	icon = new Image(display, GUI.class.getResourceAsStream( "images/MachdasIcon32.png" ));
		// Relative resource paths resolve against this class's package, so the images ship inside
		// the same package folder.
		iconI = new Image(display, GUI.class.getResourceAsStream( "images/icon-i.png" ));
		iconRI = new Image(display, GUI.class.getResourceAsStream( "images/icon-ri.png" ));
		iconR = new Image(display, GUI.class.getResourceAsStream( "images/icon-r.png" ));

		iconCalendar = new Image(display, GUI.class.getResourceAsStream( "images/calendar_month.png" ));
		iconSearch = new Image(display, GUI.class.getResourceAsStream( "images/magnifier_left.png" ));

    	iconAddTask = new Image(display, GUI.class.getResourceAsStream( "images/document__plus.png" ));
    	iconEditTask = new Image(display, GUI.class.getResourceAsStream( "images/notebook_pencil.png" ));
    	iconCompleteTask = new Image(display, GUI.class.getResourceAsStream( "images/tick.png" ));
    	iconCompleteRepeatTask = new Image (display, GUI.class.getResourceAsStream( "images/tick_shield.png" ));
    	iconDeleteTask = new Image (display, GUI.class.getResourceAsStream("images/cross_circle_frame.png" ));
    	iconInfo = new Image(display, GUI.class.getResourceAsStream("images/information.png" ));
    	iconPrint = new Image(display, GUI.class.getResourceAsStream("images/printer.png" ));
    	iconNew = new Image(display, GUI.class.getResourceAsStream("images/document.png" ));
    	iconLoad = new Image(display, GUI.class.getResourceAsStream("images/folder_open.png" ));
    	iconSave = new Image(display, GUI.class.getResourceAsStream("images/disk_black.png" ));
    	iconConfiguration = new Image(display, GUI.class.getResourceAsStream("images/wrench_screwdriver.png" ));
    	iconAbout = new Image(display, GUI.class.getResourceAsStream("images/light_bulb.png" ));

    	// A Shell without a parent attaches to the default display, which is the one created by
    	// the constructor on this thread.
    	shell = new Shell();
    	// With an empty suffix the title is "Machdas ", the version, then one trailing space.
    	changeWindowTitle("");
    	shell.setImage(icon);
    		    	
    	FormLayout shellLayout = new FormLayout();
    	shellLayout.marginHeight = 5;
    	shellLayout.marginWidth = 5;
    	shell.setLayout(shellLayout);
    	
    	createWidgets(shell);
    	arrangeWidgets();
    	
    	createMenu(shell);
		createContextMenu(shell); 
    	
    	// Geometry saved by StoreSizeListener is applied only when the configuration asks for it;
    	// otherwise a fixed default size is used.
    	if (mainMachdas.getConfiguration().loadWindowSize) {
	    	shell.setSize(
	    			mainMachdas.getConfiguration().mainWindowWidth,
	    			mainMachdas.getConfiguration().mainWindowHeight);
	    	shell.setLocation(
	    			mainMachdas.getConfiguration().mainWindowXPos,
	    			mainMachdas.getConfiguration().mainWindowYPos);
			// The configured widths are copied, so later changes to columnWidth reach the
			// configuration only when StoreSizeListener copies them back. The columns already
			// exist at this point, so the widths up to PRIORITY are applied here; FROM and
			// COMPLETED get theirs in enableAddTask().
			columnWidth = mainMachdas.getConfiguration().tableColumnWidth.
					clone();
			// Columns ICON through PRIORITY take the restored widths directly.
			for (int index = ICON; index <= PRIORITY; index++)
				column[index].setWidth(columnWidth[index]);
    	} else {
	    	// Without saved geometry the window opens at 780 by 500 pixels and the OS picks the
	    	// position.
	    	shell.setSize(780, 500);
    	}
    	// The Display close event arrives when the whole application is asked to quit; guiExit
    	// decides, and doit false vetoes the close.
    	display.addListener(SWT.Close,	new DisplayCloseListener());
    	shell.addShellListener(new ShellCloseListener());
    	
    	// select() on a combo ignores an out-of-range index, and setText on a read-only combo only
    	// takes effect when the text matches an item, so a category that no longer exists leaves
    	// the default "alle" selected. None of these calls send selection events, so no filter
    	// listener runs here.
    	if (mainMachdas.getConfiguration().loadFiltersAtStart) {
    		comboType.select(mainMachdas.getConfiguration().filterType);
    		comboPrio.select(mainMachdas.getConfiguration().filterPriority);
	    	if (mainMachdas.getConfiguration().filterCategory != null) {
	    		comboCategory.setText(mainMachdas.getConfiguration().filterCategory);
	    	}
    	}      	
    	
	}

	/**
	 * Blocks the caller and dispatches events until the shell is disposed, sleeping whenever the
	 * queue is empty.
	 */
	public void display() {
		shell.open();
		while (!shell.isDisposed ()) {
			if (!display.readAndDispatch ()) display.sleep ();
		}
	}
	
	/**
	 * close() sends the close request through ShellCloseListener; if guiExit vetoed it, the shell
	 * is still alive and is disposed directly, so this method always ends the window.
	 */
	public void close() {
		shell.close();
		if ((shell != null) && !shell.isDisposed()) shell.dispose();
	}
	
	/**
	 * The label provider is released first, then disposing the Display disposes every remaining
	 * widget; callGuiShutdownExit and synchronizedWarningBox later test display.isDisposed().
	 */
	public void dispose() {
		tableViewer.getLabelProvider().dispose();
		display.dispose();
	}

	/**
	 * Builds the File, Task, Settings and Help menus. The same listener classes also serve the
	 * buttons and the context menu, so an action behaves the same whichever control starts it.
	 */
	private void createMenu(Shell shell) {
		
		menuBar = new Menu(shell, SWT.BAR);
		fileMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
		fileMenuHeader.setText("&Datei");
    
		Menu fileMenu = new Menu(shell, SWT.DROP_DOWN);
		fileMenuHeader.setMenu(fileMenu);
	
		fileNewItem = new MenuItem(fileMenu, SWT.PUSH);
		fileNewItem.setText("&Neu");
		fileNewItem.setImage(iconNew);
		fileNewItem.addSelectionListener(new NewFileListener());
	    
		fileLoadItem = new MenuItem(fileMenu, SWT.PUSH);
		fileLoadItem.setText("&Laden");
		fileLoadItem.setImage(iconLoad);
		fileLoadItem.addSelectionListener(new LoadListener());
    
		fileSaveItem = new MenuItem(fileMenu, SWT.PUSH);
		fileSaveItem.setText("&Speichern");
		fileSaveItem.setImage(iconSave);
		fileSaveItem.addSelectionListener(new SaveListener());
	    
		fileSaveAsItem = new MenuItem(fileMenu, SWT.PUSH);
		fileSaveAsItem.setText("Speichern &unter");
		fileSaveAsItem.addSelectionListener(new SaveAsListener());
		
		new MenuItem(fileMenu, SWT.SEPARATOR);

		importTasksListItem = new MenuItem(fileMenu, SWT.PUSH);
		importTasksListItem.setText("&weitere Tätigkeiten laden");
		importTasksListItem.addSelectionListener(new ImportTasksListener());
	
		fileSaveSelectionItem = new MenuItem(fileMenu, SWT.PUSH);
		fileSaveSelectionItem.setText("&Auswahl speichern unter");
		fileSaveSelectionItem.addSelectionListener(new SaveSelectionListener());
		
		new MenuItem(fileMenu, SWT.SEPARATOR);

		// print submenu
    
		printSubMenuItem = new MenuItem(fileMenu, SWT.CASCADE);
		// The print items go through callMachdasPrintCompleteList, where the printer
		// configuration's scope decides between the whole list and the selection.
		printSubMenuItem.setText("&Drucken");
		printSubMenuItem.setImage(iconPrint);
    
		printSubMenu = new Menu(shell, SWT.DROP_DOWN);
		printSubMenuItem.setMenu(printSubMenu);
    
		printOverviewItem = new MenuItem(printSubMenu, SWT.PUSH);
		printOverviewItem.setText("Übersicht drucken");
		printOverviewItem.addSelectionListener(new PrintOverviewListener());

		printDetailItem = new MenuItem(printSubMenu, SWT.PUSH);
		printDetailItem.setText("Detailansicht drucken");
		printDetailItem.addSelectionListener(new PrintDetailListener());
    
		new MenuItem(printSubMenu, SWT.SEPARATOR);
    
		// Printer setup is not touched by setPrintMenuStatus, so it stays available while the
		// table is empty.
		printConfigurationItem = new MenuItem(printSubMenu, SWT.PUSH);
		printConfigurationItem.setText("Drucker einrichten");
		printConfigurationItem.addSelectionListener(new PrintConfigurationListener());

		new MenuItem(fileMenu, SWT.SEPARATOR);
    	
		// export submenu
		
		exportSubMenuItem = new MenuItem(fileMenu, SWT.CASCADE);
		// The export items prompt before exporting everything when nothing is selected;
		// setPrintMenuStatus disables this submenu while the table is empty.
		exportSubMenuItem.setText("Auswahl &exportieren");

		exportSubMenu = new Menu(shell, SWT.DROP_DOWN);
		exportSubMenuItem.setMenu(exportSubMenu);

		exportHtmlOverviewItem = new MenuItem(exportSubMenu, SWT.PUSH); 
		exportHtmlOverviewItem.setText("HTML-Datei Übersicht");
		exportHtmlOverviewItem.addSelectionListener(new ExportHtmlOverviewListener());
		
		exportHtmlDetailItem = new MenuItem(exportSubMenu, SWT.PUSH);
		exportHtmlDetailItem.setText("HTML-Datei Detailansicht");
		exportHtmlDetailItem.addSelectionListener(new ExportHtmlDetailListener());
		
		exportTextOverviewItem = new MenuItem(exportSubMenu, SWT.PUSH); 
		exportTextOverviewItem.setText("Text-Datei Übersicht");
		exportTextOverviewItem.addSelectionListener(new ExportTextOverviewListener());
		
		exportTextDetailItem = new MenuItem(exportSubMenu, SWT.PUSH);
		exportTextDetailItem.setText("Text-Datei Detailansicht");
		exportTextDetailItem.addSelectionListener(new ExportTextDetailListener());

		new MenuItem(fileMenu, SWT.SEPARATOR);

		// exit
    
		fileExitItem = new MenuItem(fileMenu, SWT.PUSH);
		fileExitItem.setText("B&eenden");
		fileExitItem.addSelectionListener(new ExitListener());

		// task menu
	    
		taskMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
		taskMenuHeader.setText("&Tätigkeit");
	    
		taskMenu = new Menu(shell, SWT.DROP_DOWN);
		taskMenuHeader.setMenu(taskMenu);
	    
		// taskAddItem and the task-specific items below are enabled and disabled together with the
		// buttons by setButtonStatus.
		taskAddItem = new MenuItem(taskMenu, SWT.PUSH);
		taskAddItem.setText("&Hinzufügen");
		taskAddItem.setImage(iconAddTask);
    	taskAddItem.addSelectionListener(new AddNewTaskListener());
    
		taskEditItem = new MenuItem(taskMenu, SWT.PUSH);
		taskEditItem.setText("&Bearbeiten");
		taskEditItem.setImage(iconEditTask);
		taskEditItem.addSelectionListener(new EditTaskListener());
	    
		taskCompleteItem = new MenuItem(taskMenu, SWT.PUSH);
		taskCompleteItem.setText("&Abschließen");
		taskCompleteItem.setImage(iconCompleteTask);
		taskCompleteItem.addSelectionListener(new CompleteTaskListener());

		taskCompleteNoRepeatCheckItem = new MenuItem(taskMenu, SWT.PUSH);
		taskCompleteNoRepeatCheckItem.setText("einschließlich &Wiederholungen abschließen");
		taskCompleteNoRepeatCheckItem.setImage(iconCompleteRepeatTask);
		taskCompleteNoRepeatCheckItem.addSelectionListener(new CompleteTaskNoRepeatCheckListener());
		
		taskDeleteItem = new MenuItem(taskMenu, SWT.PUSH);
		taskDeleteItem.setText("&Löschen");
		taskDeleteItem.setImage(iconDeleteTask);
		taskDeleteItem.addSelectionListener(new DeleteTaskListener());

		taskReactivateItem = new MenuItem(taskMenu, SWT.PUSH);
		taskReactivateItem.setText("&Reaktivieren");
		taskReactivateItem.addSelectionListener(new ReactivateTaskListener());

		new MenuItem(taskMenu, SWT.SEPARATOR);
		
		categoryEditItem = new MenuItem(taskMenu, SWT.PUSH);
		categoryEditItem.setText ("&Kategorien bearbeiten");
		categoryEditItem.addSelectionListener(new EditCategoryListener());
	    	    
		// configuration menu
		
		configMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
		configMenuHeader.setText("&Einstellungen");
	    
		configMenu = new Menu(shell, SWT.DROP_DOWN);
		configMenuHeader.setMenu(configMenu);
		
		configurationItem = new MenuItem(configMenu, SWT.PUSH);
		configurationItem.setText("&Filtereinstellungen speichern");
		configurationItem.addSelectionListener(new StoreFiltersListener());

		configurationItem = new MenuItem(configMenu, SWT.PUSH);
		configurationItem.setText("Fenster&größe speichern");
		configurationItem.addSelectionListener(new StoreSizeListener());

	    configurationItem = new MenuItem(configMenu, SWT.PUSH);
		configurationItem.setText("&Konfiguration");
		configurationItem.setImage(iconConfiguration);
		configurationItem.addSelectionListener(new OpenConfigurationDialogListener());
	    
		// help menu
		
		helpMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
		helpMenuHeader.setText("&Hilfe");
	    
		helpMenu = new Menu(shell, SWT.DROP_DOWN);
		helpMenuHeader.setMenu(helpMenu);
	    
		helpHomepageItem = new MenuItem(helpMenu, SWT.PUSH);
		helpHomepageItem.setText("&Homepage");
    	helpHomepageItem.addSelectionListener(new LaunchHpListener());
    
		helpLicenceItem = new MenuItem(helpMenu, SWT.PUSH);
		helpLicenceItem.setText("&Lizenzinformationen");
	    helpLicenceItem.addSelectionListener(new ShowLicenceListener());	    
	    
		helpAboutItem = new MenuItem(helpMenu, SWT.PUSH);
		helpAboutItem.setText("&über Machdas");
		helpAboutItem.setImage(iconAbout);
		helpAboutItem.addSelectionListener(new ShowAboutListener());	    
	    
		// Setting the bar on the shell shows the menus; the drop-down menus above are attached
		// through setMenu on their cascade items.
		shell.setMenuBar(menuBar);
	    
	}
	
	/**
	 * Builds the popup menu that ContextMenuListener shows at the mouse position; it is not
	 * installed with table.setMenu. Its task items follow setButtonStatus and its print and export
	 * submenus follow setPrintMenuStatus.
	 */
	private void createContextMenu(Shell shell) {
		contextMenu = new Menu(shell, SWT.POP_UP);
		
		contextTaskEditItem = new MenuItem(contextMenu, SWT.PUSH);
		contextTaskEditItem.setText("&Bearbeiten");
		contextTaskEditItem.setImage(iconEditTask);
		contextTaskEditItem.addSelectionListener(new EditTaskListener());
	    
		contextTaskCompleteItem = new MenuItem(contextMenu, SWT.PUSH);
		contextTaskCompleteItem.setText("&Abschließen");
		contextTaskCompleteItem.setImage(iconCompleteTask);
		contextTaskCompleteItem.addSelectionListener(new CompleteTaskListener());

		contextTaskCompleteNoRepeatCheckItem = new MenuItem(contextMenu, SWT.PUSH);
		contextTaskCompleteNoRepeatCheckItem.setText("einschließlich &Wiederholungen abschließen");
		contextTaskCompleteNoRepeatCheckItem.setImage(iconCompleteRepeatTask);
		contextTaskCompleteNoRepeatCheckItem.addSelectionListener(new CompleteTaskNoRepeatCheckListener());
		
		contextTaskDeleteItem = new MenuItem(contextMenu, SWT.PUSH);
		contextTaskDeleteItem.setText("&Löschen");
		contextTaskDeleteItem.setImage(iconDeleteTask);
		contextTaskDeleteItem.addSelectionListener(new DeleteTaskListener());

		contextTaskReactivateItem = new MenuItem(contextMenu, SWT.PUSH);
		contextTaskReactivateItem.setText("&Reaktivieren");
		contextTaskReactivateItem.addSelectionListener(new ReactivateTaskListener());

		new MenuItem(contextMenu, SWT.SEPARATOR);
		
		contextPrintSubMenuItem = new MenuItem(contextMenu, SWT.CASCADE);
		contextPrintSubMenuItem.setText("Auswahl &drucken");
		contextPrintSubMenuItem.setImage(iconPrint);

		contextPrintSubMenu = new Menu(shell, SWT.DROP_DOWN);
		contextPrintSubMenuItem.setMenu(contextPrintSubMenu);

		// Unlike the File menu's print items, these always print the selection, asking first when
		// nothing is selected.
		contextPrintOverviewItem = new MenuItem(contextPrintSubMenu, SWT.PUSH);
		contextPrintOverviewItem.setText("Übersicht");
		contextPrintOverviewItem.addSelectionListener(new PrintSelectionOverviewListener());

		contextPrintDetailItem = new MenuItem(contextPrintSubMenu, SWT.PUSH);
		contextPrintDetailItem.setText("Detailansicht");
		contextPrintDetailItem.addSelectionListener(new PrintSelectionDetailListener());

		new MenuItem(contextMenu, SWT.SEPARATOR);
		
		// export submenu
		
		contextExportSubMenuItem = new MenuItem(contextMenu, SWT.CASCADE);
		contextExportSubMenuItem.setText("Auswahl &exportieren");

		contextExportSubMenu = new Menu(shell, SWT.DROP_DOWN);
		contextExportSubMenuItem.setMenu(contextExportSubMenu);

		contextExportHtmlOverview = new MenuItem(contextExportSubMenu, SWT.PUSH); 
		contextExportHtmlOverview.setText("HTML-Datei Übersicht");
		contextExportHtmlOverview.addSelectionListener(new ExportHtmlOverviewListener());
		
		contextExportHtmlDetail = new MenuItem(contextExportSubMenu, SWT.PUSH);
		contextExportHtmlDetail.setText("HTML-Datei Detailansicht");
		contextExportHtmlDetail.addSelectionListener(new ExportHtmlDetailListener());
		
		contextExportTextOverview = new MenuItem(contextExportSubMenu, SWT.PUSH); 
		contextExportTextOverview.setText("Text-Datei Übersicht");
		contextExportTextOverview.addSelectionListener(new ExportTextOverviewListener());
		
		contextExportTextDetail = new MenuItem(contextExportSubMenu, SWT.PUSH);
		contextExportTextDetail.setText("Text-Datei Detailansicht");
		contextExportTextDetail.addSelectionListener(new ExportTextDetailListener());
		
	}
	
	/**
	 * The tabs are created before the table because arrangeWidgets attaches the table's top to the
	 * tab folder. The content and label providers must be set before setInput, since setInput
	 * needs the content provider and calls its inputChanged, which registers it as a change
	 * listener on taskList.
	 */
	private void createWidgets(Composite composite) {
		
		createCtabs(composite);
		createTable(composite);
		createTableViewer();
	 	tableViewer.setContentProvider(new TableViewerContentProvider());
    	tableViewer.setLabelProvider(new GuiTableLabelProvider(thisGui));
    	tableViewer.setInput(taskList);
		createButtons(composite);
    
	}
	
	/**
	 * Arranges the shell with FormLayout: tabs across the top, buttons chained from the bottom
	 * left, the calendar button at the bottom right, the status line between the two, and the
	 * table filling the space between tabs and buttons.
	 */
	private void arrangeWidgets() {
		
		// all buttons get the width of the complete button
	    int maxWidth = completeButton.computeSize(SWT.DEFAULT,SWT.DEFAULT).x;
	    
		// positioning ctabs
	    	    
	    FormData ctabData = new FormData();
	    // Attachments at 0 and 100 percent stretch the tab folder across the full width, pinned to
	    // the top.
	    ctabData.left = new FormAttachment(0, 0);
	    ctabData.right = new FormAttachment(100, 0);
	    ctabData.top = new FormAttachment(0, 0);
	    tabFolder.setLayoutData(ctabData);
	    
	    // position buttons

	    FormData addButtonData = new FormData();
	    // Each following button attaches its left edge 5 pixels right of the previous control and
	    // aligns its centre with it, so the row grows from the add button.
	    addButtonData.left = new FormAttachment(0, 0);
	    addButtonData.bottom = new FormAttachment(100, 0);
   	    addButtonData.width = maxWidth;
	    addButton.setLayoutData(addButtonData);
	    
	    FormData editButtonData = new FormData();
	    editButtonData.left = new FormAttachment(addButton, 5, SWT.RIGHT);
	    editButtonData.top = new FormAttachment(addButton, 0, SWT.CENTER);
   	    editButtonData.width = maxWidth;
	    editButton.setLayoutData(editButtonData);

	    FormData completeButtonData = new FormData();
	    completeButtonData.left = new FormAttachment(editButton, 5, SWT.RIGHT);
	    completeButtonData.top = new FormAttachment(editButton, 0, SWT.CENTER);
   	    completeButtonData.width = maxWidth;
	    completeButton.setLayoutData(completeButtonData);

	    FormData deleteButtonData = new FormData();
	    deleteButtonData.left = new FormAttachment(completeButton, 5, SWT.RIGHT);
	    deleteButtonData.top = new FormAttachment(completeButton, 0, SWT.CENTER);
   	    deleteButtonData.width = maxWidth;
	    deleteButton.setLayoutData(deleteButtonData);

	    FormData infoIconLabelData = new FormData();
	    infoIconLabelData.left = new FormAttachment(deleteButton, 5, SWT.RIGHT);
	    infoIconLabelData.top = new FormAttachment(deleteButton, 0, SWT.CENTER);
	    infoIconLabel.setLayoutData(infoIconLabelData);
	    
	    FormData calendarButtonData = new FormData();
	    calendarButtonData.right = new FormAttachment(100, 0);
	    calendarButtonData.bottom = new FormAttachment(100, 0);
	    calendarButton.setLayoutData(calendarButtonData);

        FormData infoTextLabelData = new FormData();
        // The status text spans from the info icon to 5 pixels left of the calendar button, so
        // long messages are clipped rather than covering the button.
        infoTextLabelData.right = new FormAttachment(calendarButton, -5, SWT.LEFT);
	    infoTextLabelData.left = new FormAttachment(infoIconLabel, 5, SWT.RIGHT);
	    infoTextLabelData.top = new FormAttachment(infoIconLabel, 0, SWT.CENTER);
	    infoTextLabel.setLayoutData(infoTextLabelData);
	    
	    //  position table
	    
	    FormData tableData = new FormData();
	    tableData.left = new FormAttachment(0, 0);
	    tableData.right = new FormAttachment(100, 0);
	    tableData.top = new FormAttachment(tabFolder, 0, SWT.BOTTOM);
	    // The table ends 5 pixels above the add button and therefore takes all height the buttons
	    // and tabs leave.
	    tableData.bottom = new FormAttachment(addButton, -5, SWT.TOP);
	    table.setLayoutData(tableData);
	    
	    addButton.setFocus();
	}
    
	private void createTable(Composite composite) {
		
		// MULTI lets several rows be selected for bulk edit, complete, delete, print and export;
		// FULL_SELECTION highlights whole rows.
		table = new Table(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL
				| SWT.FULL_SELECTION | SWT.HIDE_SELECTION);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// The array covers only the real columns; the pseudo indexes stay width slots.
		column = new TableColumn[LASTCOLUMN + 1];
		int index = 0;
	    
		// Columns are inserted at their index constant, so the running index must follow ICON,
		// TITLE, CATEGORY, FROM, UNTIL, PRIORITY and COMPLETED in that order; the icon column gets
		// no sort listener.
		column[index] = new TableColumn (table, SWT.CENTER, index);
		column[index].setText(" ");
		column[index].setWidth(columnWidth[index]);
		index ++;
	    
		column[index] = new TableColumn (table, SWT.LEFT, index);
		column[index].setText("Tätigkeit");
		column[index].setWidth(columnWidth[index]);
		column[index].addSelectionListener(new SortByTitleListener()); 
		index ++;

		column[index] = new TableColumn (table, SWT.LEFT, index);
		column[index].setText("Kategorie");
		column[index].setWidth(columnWidth[index]);
		column[index].addSelectionListener(new SortByCategoryListener()); 
		index ++;
	    
		column[index] = new TableColumn (table, SWT.CENTER, index);	
		column[index].setText("ab");
		column[index].setWidth(columnWidth[index]);
		column[index].addSelectionListener(new SortByFromListener()); 
		index ++;
	    
		column[index] = new TableColumn (table, SWT.CENTER, index);
		column[index].setText("bis zum");
		column[index].setWidth(columnWidth[index]);
		column[index].addSelectionListener(new SortByUntilListener()); 
		index ++;

		column[index] = new TableColumn (table, SWT.LEFT, index);
		column[index].setText("Priorität");
		column[index].setWidth(columnWidth[index]);
		column[index].addSelectionListener(new SortByPriorityListener()); 
		index ++;
		
		column[index] = new TableColumn(table, SWT.CENTER, index);
		column[index].setText("Abgeschlossen am");
		// The completed column starts with the NOCOMPLETED width, the width enableAddTask gives it
		// while addTaskAllowed is true.
		column[index].setWidth(columnWidth[NOCOMPLETED]);
		column[index].addSelectionListener(new SortByCompletedListener());
	    
	}
	
	/**
	 * Wires the viewer: column properties for GuiCellModifier, one cell editor per editable
	 * column, the sorter, and the listeners for double click, selection and the popup menu.
	 */
	private void createTableViewer() {
		tableViewer = new TableViewer(table);
		// Hash lookup makes the viewer find a row by its Task through hashCode and equals, which
		// keeps add, remove and update fast on large lists.
		tableViewer.setUseHashlookup(true);
		tableViewer.setColumnProperties(columnNames);
		cellEditors = new CellEditor[columnNames.length];
		// the icon column has no editor
		int index = TITLE;
		
		// Title Cell
		TextCellEditor titleEditor = new TextCellEditor(table);
		((Text) titleEditor.getControl()).setTextLimit(80);
		// Titles are limited to 80 characters when edited in place.
		cellEditors[index++] = titleEditor;
		
		// Category Cell
		comboCategoryTable = new ComboBoxCellEditor(table,
						mainMachdas.getCategories().getCategoryArray(),
						SWT.READ_ONLY);
		// ComboBoxCellEditor works with item indexes, so the category and priority values the cell
		// modifier exchanges are positions in these arrays.
		cellEditors[index++] = comboCategoryTable;
		
		// From Cell
		TextCellEditor fromEditor = new TextCellEditor(table);
		cellEditors[index++] = fromEditor; 
		
		// Until Cell
		TextCellEditor untilEditor = new TextCellEditor(table);
		cellEditors[index++] = untilEditor; 
		
		// Priority Cell
     	cellEditors[index++] = new ComboBoxCellEditor(table,
				mainMachdas.getPriorities().getPriorityArray(),
				SWT.READ_ONLY);
     	
		// The priority editor is stored in slot PRIORITY; slot COMPLETED and slot ICON keep no
		// editor.
		tableViewer.setCellEditors(cellEditors);
		tableViewer.setCellModifier(new GuiCellModifier(mainMachdas, this));
		// UNTIL matches the initial sortCurTasksBy, since the window opens in the current view.
		tableViewer.setSorter(new GuiDisplaySorter(thisGui, UNTIL));
		
		// A double click on a row edits the selected tasks, while the mouse listener installed
		// below only acts on a double click outside any row.
		tableViewer.addDoubleClickListener(new EditTaskListener());
		// Post-selection events arrive after keyboard navigation settles, so button states are not
		// recomputed for every arrow key.
		tableViewer.addPostSelectionChangedListener(new SetButtonStatusListener());
		
		// create a listener for context menu
		table.addListener(SWT.MenuDetect, new ContextMenuListener());
		
		// create a listener to create a new task by double clicking outside of any row
    	table.addMouseListener(new AddNewTaskListener());
		
	}
	
	/**
	 * Creates the button row and the status line; each button shares its listener class with the
	 * matching menu item.
	 */
	private void createButtons(Composite composite) {
		addButton = new Button (composite, SWT.PUSH | SWT.CENTER);
		addButton.setText("Hinzufügen");
		addButton.setToolTipText("eine neue Tätigkeit erstellen");
		addButton.setImage(iconAddTask);
		addButton.addSelectionListener(new AddNewTaskListener());
	    
		editButton = new Button (composite, SWT.PUSH | SWT.CENTER);
		editButton.setText("Bearbeiten");
		editButton.setToolTipText("markierte Tätigkeiten bearbeiten");
		editButton.setImage(iconEditTask);
		editButton.addSelectionListener(new EditTaskListener());
	    
		completeButton = new Button (composite, SWT.PUSH | SWT.CENTER);
		completeButton.setText("Abschließen");
		completeButton.setToolTipText("markierte Tätigkeiten abschließen");
		completeButton.setImage(iconCompleteTask);
		completeButton.addSelectionListener(new CompleteTaskListener());
		
		deleteButton = new Button (composite, SWT.PUSH | SWT.CENTER);
		deleteButton.setText("Löschen");
		deleteButton.setToolTipText("markierte Tätigkeiten löschen");
		deleteButton.setImage(iconDeleteTask);
		deleteButton.addSelectionListener(new DeleteTaskListener());

		infoIconLabel = new Label (composite, SWT.NONE);
		infoIconLabel.setImage(iconInfo);
		// The info icon stays hidden until infoMessage is called with iconToo set, and is hidden
		// again when the message is cleared.
		infoIconLabel.setVisible(false);

		infoTextLabel = new Label (composite, SWT.NONE);
		
		calendarButton = new Button (composite, SWT.PUSH | SWT.CENTER);
		calendarButton.setImage(iconCalendar);
		calendarButton.setToolTipText("Kalender anzeigen");
		calendarButton.addSelectionListener(new ShowCalendarListener());
		
	}
	
	// the CTabs contain several page displays
	
	private void createCtabs(Composite composite) {
		
	    // The tab folder hosts two pages: view filters and search.
	    tabFolder = new CTabFolder(composite, SWT.NONE);
	    tabFolder.setSimple(false);
	    tabFolder.setBorderVisible(true);
	    tabFolder.setUnselectedImageVisible(false);
	    tabFolder.setUnselectedCloseVisible(false);
	    // The selected tab is painted with a gradient from yellow to the widget background across
	    // its full height.
	    tabFolder.setSelectionBackground(new Color[] {display.getSystemColor(SWT.COLOR_YELLOW), display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)}, new int[] {100}, true);
	    tabFolder.setSelectionForeground(display.getSystemColor(SWT.COLOR_BLUE));
	    tabFolder.setForeground(display.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
	    tabFolder.setBackground(display.getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
	    
	    // first CTab
	    
	    CTabItem ctabigroup = new CTabItem(tabFolder, SWT.NONE);
	    ctabigroup.setText("    Ansicht    ");
	    
	    Composite ctabIigroupComposite = new Composite(tabFolder, SWT.NONE);
	    createFilterWidgets(ctabIigroupComposite);
	    arrangeFilterWidgets(ctabIigroupComposite);
	    
	    // Each page is a Composite whose parent is the tab folder and which is then set as that
	    // tab's control.
	    ctabigroup.setControl(ctabIigroupComposite);

	    // second CTab
	    
	    CTabItem ctabIIgroup = new CTabItem(tabFolder, SWT.NONE);
	    ctabIIgroup.setText("    Suchen    ");
	    
	    Composite ctabIIgroupComposite = new Composite(tabFolder, SWT.NONE);
	    createSearchWidgets(ctabIIgroupComposite);
	    arrangeSearchWidgets(ctabIIgroupComposite);
	    
	    ctabIIgroup.setControl(ctabIIgroupComposite);
	    
	    // make the first CTab the active one
	    
	    tabFolder.setSelection(0);		

	}
	   
	// first group
	
	private void createFilterWidgets(Composite composite) {
	    
		// here we have two groups that are to be arranged horizontally
		
		// group: what tasks to show

		chooseList = new Group (composite, SWT.NONE);
		// Two groups side by side: which view to show and which filters to apply within it.
		chooseList.setText("Tätigkeiten anzeigen");
		
		// Radio buttons in one Group form one exclusive set; the first starts selected to match
		// the initial current view.
		listChoices[0] = new Button (chooseList, SWT.RADIO);
		listChoices[0].setSelection(true);
	    listChoices[0].setText("aktuell");
	    listChoices[0].addSelectionListener(new ShowCurrentListener());
	    
	    listChoices[1] = new Button(chooseList, SWT.RADIO);
	    listChoices[1].setText("zukünftig");
	    listChoices[1].addSelectionListener(new ShowFutureListener());

	    listChoices[2] = new Button (chooseList, SWT.RADIO);
	    listChoices[2].setText("abgeschlossen");
	    listChoices[2].addSelectionListener(new ShowCompletedListener());
	    
	  	    
	    // group: filter selection

	    chooseFilter = new Group(composite, SWT.CENTER);
	    chooseFilter.setText("Filter");
	    
	    priorityLabel = new Label(chooseFilter, SWT.NONE);
	    priorityLabel.setText("Priorität ab:");
	    
	    comboPrio = new Combo (chooseFilter, SWT.READ_ONLY);
		comboPrio.setItems(mainMachdas.getPriorities().getPriorityArray());
	    // Priority index 0 is selected, and that index is what StoreFiltersListener saves as
	    // filterPriority.
	    comboPrio.select(0);
	    comboPrio.addSelectionListener(new PriorityFilterListener());

	    categoryLabel = new Label(chooseFilter, SWT.NONE);
	    categoryLabel.setText("Kategorie:");
	    
	    comboCategory = new Combo (chooseFilter, SWT.READ_ONLY);
	    comboCategory.setVisibleItemCount(21);
	    comboCategory.setItems(mainMachdas.getCategories().getCategoryArray());
	    // "alle" is inserted at index 0, so combo index k above 0 stands for category k - 1;
	    // AddNewTaskListener and StoreFiltersListener rely on this offset.
	    comboCategory.add("alle", 0);
	    comboCategory.select(0);
	    comboCategory.addSelectionListener(new CategoryFilterListener());

	    typeLabel = new Label(chooseFilter, SWT.NONE);
	    typeLabel.setText("Art:");
	    
	    comboType = new Combo(chooseFilter, SWT.READ_ONLY);
	    // Type indexes are 0 for all, 1 for one-off and 2 for repeating tasks, saved and restored
	    // as filterType.
	    comboType.setItems(new String [] {"alle", "einmalig", "wiederholend"});
	    comboType.select(0);
	    comboType.addSelectionListener(new TypeFilterListener());

	}
	
	/**
	 * Two grid columns put the view group and the filter group next to each other; inside them
	 * three and six grid columns keep the radio buttons and the three label and combo pairs on one
	 * row each.
	 */
	private void arrangeFilterWidgets(Composite composite) {
		
	    composite.setLayoutData(new GridData(GridData.FILL_BOTH));
	    
		// 4 pixels margin to the left 
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 4;
		composite.setLayout(gridLayout);

	    GridData gridData = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_BEGINNING);
	    chooseList.setLayoutData(gridData);
	    
	    GridLayout gridLayoutList = new GridLayout();
	    gridLayoutList.numColumns = 3;
	    chooseList.setLayout(gridLayoutList);
	    
		gridData = new GridData(GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_BEGINNING
				| GridData.VERTICAL_ALIGN_CENTER);
		listChoices[0].setLayoutData(gridData);

		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
	    listChoices[1].setLayoutData(gridData);
	    
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
	    listChoices[2].setLayoutData(gridData);
	    
	    
	    gridData = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_BEGINNING);
	    chooseFilter.setLayoutData(gridData);
	    
	    GridLayout gridLayoutFilter = new GridLayout();
	    gridLayoutFilter.numColumns = 6;
	    chooseFilter.setLayout(gridLayoutFilter);
	    
		gridData = new GridData(GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_BEGINNING
				| GridData.VERTICAL_ALIGN_CENTER);
	    priorityLabel.setLayoutData(gridData);
	    
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
	    comboPrio.setLayoutData(gridData);
	    
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
	    categoryLabel.setLayoutData(gridData);
	    
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
	    comboCategory.setLayoutData(gridData);
	    
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
	    typeLabel.setLayoutData(gridData);
	    
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
	    comboType.setLayoutData(gridData);
	    
	}
	
	// second group
	
	private void createSearchWidgets(Composite composite) {
		
		// group: where to search

		groupSearchIn = new Group(composite, SWT.NONE);
		// The search form: a scope combo and a group with the text field, the search button and
		// the regular-expression option.
		groupSearchIn.setText("Suchen in");
		      
		// The selected index is passed as the search scope to guiSearchRequest: 0 for shown tasks,
		// 1 for current and future tasks, 2 for completed tasks.
		comboSearchIn = new Combo(groupSearchIn, SWT.READ_ONLY);
	    comboSearchIn.setItems(new String[] {
	    		"angezeigten Tätigkeiten",
	    		"aktuellen und zukünftigen Tätigkeiten",
	    		"abgeschlossenen Tätigkeiten"
	    	});
	    comboSearchIn.select(0);
	    
	  	    
	    // group: what to search
	    
	    groupSearchTerm = new Group(composite, SWT.NONE);
	    groupSearchTerm.setText("Suchbegriff");
	    
	    // Searches are limited to 120 characters; three separate SearchListener objects handle
	    // Return, typing and the button.
	    searchText = new Text(groupSearchTerm, SWT.BORDER);
	    searchText.setTextLimit(120);
	    searchText.addTraverseListener(new SearchListener());
	    searchText.addModifyListener(new SearchListener());
	    
	    searchButton = new Button (groupSearchTerm, SWT.PUSH | SWT.CENTER);
	    searchButton.setImage(iconSearch);
	    searchButton.setToolTipText("Tätigkeiten suchen");
	    // The button stays disabled until modifyText sees at least two characters.
	    searchButton.setEnabled(false);
	    searchButton.addSelectionListener(new SearchListener());
	    
	    regexButton = new Button(groupSearchTerm, SWT.CHECK);
	    regexButton.setText("regulärer Ausdruck");
	    regexButton.setToolTipText("Option für fortgeschrittene Nutzer");

	}
	
	private void arrangeSearchWidgets(Composite composite) {
	    
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
	    composite.setLayout(new GridLayout(2, false));
	    
	    GridData gridData = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_BEGINNING);
	    groupSearchIn.setLayoutData(gridData);
	    
	    GridLayout gridLayoutList = new GridLayout();
	    gridLayoutList.numColumns = 1;
	    groupSearchIn.setLayout(gridLayoutList);
	    
		gridData = new GridData(GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_BEGINNING
				| GridData.VERTICAL_ALIGN_CENTER);
	    comboSearchIn.setLayoutData(gridData);

	    gridData = new GridData(GridData.FILL_BOTH | GridData.HORIZONTAL_ALIGN_BEGINNING);
	    groupSearchTerm.setLayoutData(gridData);
	    
	    GridLayout gridLayoutFilter = new GridLayout(3, false);
	    groupSearchTerm.setLayout(gridLayoutFilter);
	    
	    gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL
	    		| GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
	    // Only the text field fills horizontally, so it takes the spare width of the search group.
	    searchText.setLayoutData(gridData);
	    
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
	    searchButton.setLayoutData(gridData);
	    
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
	    regexButton.setLayoutData(gridData);

	}
	
	
	/**
	 * Hilfmethode für Exportmenüpunkte
	 * 
	 */

	private void callMachdasExport(int guiExportChoice) {
		// guiExportChoice is HTMLOVERVIEW, HTMLDETAIL, TEXTOVERVIEW or TEXTDETAIL, as set by the
		// export listeners.
		TaskList exportList = new TaskList();
		
		// With nothing selected the user is asked whether to export every shown task; the rows are
		// then read by position through getElementAt, so the export follows the table's sort
		// order. Otherwise only the selected tasks are exported.
		if (tableViewer.getSelection().isEmpty()) {
			// Only an explicit yes continues. No, or closing the box, cancels.
			if (yesNoBox("Sollen alle angezeigten Tätigkeiten exportiert werden?",
					"Keine Tätigkeiten markiert") != Machdas.YES) {
		    	infoMessage("Der Export wurde abgebrochen.", true);
				return;
			}
			// Indexes 0 to getNrTasks() - 1 are table rows, so this loop relies on the table
			// showing every task in taskList.
			for (int tableItemIndex = 0; tableItemIndex < taskList.getNrTasks(); tableItemIndex ++) {
				exportList.addTask((Task) tableViewer.getElementAt(tableItemIndex));
			}
		} else {
			for (Iterator e = ((IStructuredSelection) tableViewer.getSelection()).iterator(); e.hasNext(); ) {
				Task item = (Task) e.next();
				exportList.addTask(item);
			}
		}
		
		mainMachdas.guiExportSelection(exportList, guiExportChoice);
		
	}
	
	/**
	 * Hilfsmethode für printermenüpunkte
	 * 
	 */
	
	private void callMachdasPrintCompleteList(int guiPrintChoice) {
		// siehe PrinterConfiguration, consts
		if (mainMachdas.getConfiguration().printerConfiguration.scope !=
				PrinterConfiguration.SELECTION) {
			// Unless the configured scope is SELECTION, every shown task is printed in table
			// order, without any prompt.
			TaskList printList = new TaskList();
			for (int tableItemIndex = 0; tableItemIndex < taskList.getNrTasks(); tableItemIndex ++) {
				printList.addTask((Task) tableViewer.getElementAt(tableItemIndex));
			}
			mainMachdas.guiPrintSelection(printList, guiPrintChoice);
		} else { 
			callMachdasPrintSelection(guiPrintChoice);
		}
	}

	/**
	 * guiPrintChoice PRINTOVERVIEW prints the overview and PRINTDETAIL the detail view.
	 */
	private void callMachdasPrintSelection(int guiPrintChoice) {
		// Same flow as callMachdasExport: ask before printing all shown tasks, cancel with a
		// status message unless the answer is yes.
		TaskList printList = new TaskList();
		
		if (tableViewer.getSelection().isEmpty()) {
			if (yesNoBox("Sollen alle angezeigten Tätigkeiten gedruckt werden?",
					"Keine Tätigkeiten markiert") != Machdas.YES) {
		    	infoMessage("Der Druckvorgang wurde abgebrochen.", true);
				return;
			}
			for (int tableItemIndex = 0; tableItemIndex < taskList.getNrTasks(); tableItemIndex ++) {
				printList.addTask((Task) tableViewer.getElementAt(tableItemIndex));
			}
		} else {
			for (Iterator e = ((IStructuredSelection) tableViewer.getSelection()).iterator(); e.hasNext(); ) {
				Task item = (Task) e.next();
				printList.addTask(item);
			}
		}
		
		mainMachdas.guiPrintSelection(printList, guiPrintChoice);
		
	}
	
	/**
	 * Disables the main window while the printer dialog is open, keeps the dialog's result only if
	 * it differs from the stored configuration, and marks the configuration for saving in that
	 * case. Returns whether a printer driver is now configured.
	 */
	protected boolean configurePrinter() {
		shell.setEnabled(false);
		PrinterConfiguration newPC = PrintTaskList.printerConfigurationDialog(
				thisGui,
				mainMachdas.getConfiguration().printerConfiguration); 
		if (! newPC.equals(mainMachdas.getConfiguration().printerConfiguration)) {
			mainMachdas.getConfiguration().printerConfiguration = newPC;
			mainMachdas.getConfiguration().needsSave = true;
		}
    	shell.setEnabled(true);
    	return mainMachdas.getConfiguration().printerConfiguration.driverIsConfigured();
	}
	
	/**
	 * Enables actions by selection and addTaskAllowed. With a selection, edit and delete are on,
	 * complete and complete-all follow addTaskAllowed, and reactivate follows its negation;
	 * without one, only add remains possible, and only when addTaskAllowed is true.
	 */
	private void setButtonStatus(boolean selected) {
		
		if (selected) {

			taskAddItem.setEnabled(addTaskAllowed);
			addButton.setEnabled(addTaskAllowed);

			taskEditItem.setEnabled(true);
			editButton.setEnabled(true);
			contextTaskEditItem.setEnabled(true);
			
			taskCompleteItem.setEnabled(addTaskAllowed);
			completeButton.setEnabled(addTaskAllowed);
			contextTaskCompleteItem.setEnabled(addTaskAllowed);
			taskCompleteNoRepeatCheckItem.setEnabled(addTaskAllowed);
			contextTaskCompleteNoRepeatCheckItem.setEnabled(addTaskAllowed);
			taskReactivateItem.setEnabled(!addTaskAllowed);
			contextTaskReactivateItem.setEnabled(!addTaskAllowed);
			
			taskDeleteItem.setEnabled(true);
			deleteButton.setEnabled(true);
			contextTaskDeleteItem.setEnabled(true);
			
		} else {
			
			taskAddItem.setEnabled(addTaskAllowed);
			addButton.setEnabled(addTaskAllowed);

			taskEditItem.setEnabled(false);
			editButton.setEnabled(false);
			contextTaskEditItem.setEnabled(false);
			
			taskCompleteItem.setEnabled(false);
			completeButton.setEnabled(false);
			contextTaskCompleteItem.setEnabled(false);
			taskCompleteNoRepeatCheckItem.setEnabled(false);
			contextTaskCompleteNoRepeatCheckItem.setEnabled(false);
			taskReactivateItem.setEnabled(false);
			contextTaskReactivateItem.setEnabled(false);
			
			taskDeleteItem.setEnabled(false);
			deleteButton.setEnabled(false);
			contextTaskDeleteItem.setEnabled(false);
			
		}
				
	} 
	
	/**
	 * Wrapper-Methode, die einen Addrequest an TL weiterleitet
	 * @param newTask
	 */
	protected void handleAddTaskRequest(Task newTask) {
		// The controller records the task first; it is added to the shown list only when the
		// current view is not the completed one, and that add reaches the table and print menus
		// through the content provider.
		mainMachdas.guiTaskAdded(newTask);
		if (mainMachdas.getShowTasks() != Machdas.PASSED) {
			taskList.addTask(newTask);
		}
	}

	protected Vector getTasks() {
		return taskList.getTasks();
	}

	protected void setTasks(Vector tasks) {
		// Replaces the shown tasks, then refreshes the table, the task count in the status line
		// and the print menu state in that order, since the last two read the new list.
		taskList.setTasks(tasks);
		refreshTable();
		showNrOfTasks();
		setPrintMenuStatus();
	}

	protected TaskPriorities getPriorities() {
		return mainMachdas.getPriorities();
	}

	protected String[] getPrioChoices(String colName) {
		// Only the priority column offers choices; any other name gets an empty array, not null.
		if (PRIORITY_COLUMN.equals(colName)) {
			return mainMachdas.getPriorities().getPriorityArray();
		} else {
			return new String[0];
		}
	}

	
	/**
	 * mit dieser Methode wird über einige GUI-Elemente die Möglichkeit
	 * zur Neuanlage (bzw. Bearbeitung) von Tätigkeiten gesteuert
	 * @param requestStatus
	 */
	protected void enableAddTask(boolean requestStatus, boolean noshow) {

		// Runs when the flag changes or when noshow forces it. With noshow the stored widths are
		// applied without saving the current ones first; otherwise the widths of the view being
		// left are saved in its slots before the other view's widths are applied.
		if ((addTaskAllowed != requestStatus) || noshow) {
			
			addTaskAllowed = requestStatus;
			
			// Button states depend on addTaskAllowed, so they are recomputed right after it
			// changes.
			if (table.getSelectionCount() > 0) {
				setButtonStatus(true);
			} else {
				setButtonStatus(false);
			}
			
			// bearbeite Sonderfall: abgeschlossene Tätigkeiten
			if (addTaskAllowed) {
				// Outside the completed view the completed column shows when a task was last done.
				column[COMPLETED].setText("zuletzt durchgeführt");
				if (noshow) {
					column[FROM].setWidth(columnWidth[FROM]);
					column[COMPLETED].setWidth(columnWidth[NOCOMPLETED]);
				} else {
					// Example: leaving the completed view with FROM 40 pixels wide stores 40 in
					// columnWidth[NOFROM] and sets FROM to columnWidth[FROM], 58 by default;
					// coming back restores the 40.
					columnWidth[NOFROM] = column[FROM].getWidth();
					column[FROM].setWidth(columnWidth[FROM]);
					columnWidth[COMPLETED] = column[COMPLETED].getWidth();
					column[COMPLETED].setWidth(columnWidth[NOCOMPLETED]);					
				}
			} else {
				// In the completed view the column shows the completion date.
				column[COMPLETED].setText("Abgeschlossen am");
				if (noshow) {
					column[FROM].setWidth(columnWidth[NOFROM]);
					column[COMPLETED].setWidth(columnWidth[COMPLETED]);
				} else {
					// The mirror of the other branch: current-view widths go to FROM and
					// NOCOMPLETED before the completed-view widths are applied.
					columnWidth[FROM] = column[FROM].getWidth();
					column[FROM].setWidth(columnWidth[NOFROM]);
					columnWidth[NOCOMPLETED] = column[COMPLETED].getWidth();
					column[COMPLETED].setWidth(columnWidth[COMPLETED]);
				}
			}

		}
	}
	
	
	/**
	 * set menu status according to whether or not tasks are displayed
	 * 
	 */
	private void setPrintMenuStatus() {
		
		// Only an empty-to-non-empty change or the reverse touches the items: print overview and
		// detail, the context print submenu, save selection and both export submenus all follow
		// whether tasks are shown.
		if ((taskList.getNrTasks() > 0) != printAllowed) {
			
			printAllowed = taskList.getNrTasks() > 0;
			printOverviewItem.setEnabled(printAllowed);
			printDetailItem.setEnabled(printAllowed);
			
			contextPrintSubMenuItem.setEnabled(printAllowed);
			
			fileSaveSelectionItem.setEnabled(printAllowed);
			
			exportSubMenuItem.setEnabled(printAllowed);
			contextExportSubMenuItem.setEnabled(printAllowed);
			
		}
	}
	
	protected void changeCategories(TaskCategories newCategories) {
		// The controller takes the new categories first, because both combos are refilled from its
		// category array.
		mainMachdas.setCategories(newCategories);
    	comboCategory.setEnabled(false);
		String oldValue = comboCategory.getText();
    	// The filter combo is refilled with a capitalised "Alle" at index 0; after setText the
    	// select(0) call leaves that first entry selected.
    	comboCategory.setItems(mainMachdas.getCategories().getCategoryArray());
    	comboCategory.add("Alle", 0);
    	comboCategory.setText(oldValue);
	    comboCategory.select(0);
	    comboCategory.setEnabled(true);
	    // The table's category editor is deactivated while its items are replaced, then activated
	    // again.
	    comboCategoryTable.deactivate();
	    
	    comboCategoryTable.setItems(mainMachdas.getCategories().getCategoryArray());
	    comboCategoryTable.activate();
	    comboCategory.setEnabled(true);
	    
	    // trigger the filtering and display of tasks   
	    mainMachdas.guiFilterCategoryChange(null);
	}
	
	protected void saveConfiguration() {
		mainMachdas.guiSaveConfiguration();
	}
	
	protected List getColumnNames() {
		// Arrays.asList returns a fixed-size list backed by columnNames, so it cannot be added to
		// or removed from.
		return Arrays.asList(columnNames);
	}
	
	protected void taskChanged(Task changedTask) {
		// The list is notified first so the row updates even when the checks below warn.
		taskList.taskChanged(changedTask);
    	
    	// Plausibilitätstest
    	if (changedTask.getRepeat() != null) {
	    	// The checks only warn in the status line and do not undo the change. A repeat range
	    	// whose begin is equal to or after its end is rejected, while a from date equal to the
	    	// until date passes, because that test is strictly greater.
	    	if (changedTask.getRepeat().getBegin().compare(
	    			changedTask.getRepeat().getEnd()) >= 0) {
	    		infoMessage("Der Wiederholungszeitraum ist ungültig.", true);
	    	}
    	}
    	if (changedTask.getFrom().compare(changedTask.getUntil()) > 0) {
    		infoMessage("Das Abschlussdatum liegt vor den Startdatum.", true);
    	}
	}
	
	protected void refreshTable(){
		// Asks the list to report that all tasks changed, so its listeners rebuild the whole
		// table.
		taskList.allTasksChanged();
	}
	
	/**
	 * 0 clears all three buttons; CURRENT, FUTURE and PASSED select current, future and completed,
	 * the same codes used by guiShowTasksChange(). Button.setSelection() sends no selection event, so the view
	 * listeners do not fire.
	 */
	protected void setTaskSelectorRadioButtons(int newSelection) {
		
		// Any value other than the four cases changes nothing.
		switch (newSelection)
		{
			case 0:
				listChoices[0].setSelection(false);
				listChoices[1].setSelection(false);
				listChoices[2].setSelection(false);
				break;
			case Machdas.CURRENT:
				listChoices[0].setSelection(true);
				listChoices[1].setSelection(false);
				listChoices[2].setSelection(false);
				break;
			case Machdas.FUTURE:
				listChoices[0].setSelection(false);
				listChoices[1].setSelection(true);
				listChoices[2].setSelection(false);
				break;
			case Machdas.PASSED:
				listChoices[0].setSelection(false);
				listChoices[1].setSelection(false);
				listChoices[2].setSelection(true);
				break;
		}
	}
	
	protected void showNrOfTasks() {

		// The count goes to the status line without an icon and is cleared two seconds later like
		// any other message; for 5 tasks it reads "5 Tätigkeiten".
		int nrTasks = taskList.getNrTasks();
		
		switch (nrTasks) {
			case 0:
				infoMessage("keine Tätigkeiten", false);
				break;
			case 1:
				infoMessage("eine Tätigkeit", false);
				break;
			default:
				infoMessage("" + nrTasks + " Tätigkeiten", false);
				break;
		}
	}
	
	protected void sortTasks(int showTasks) {
		// The completed view and the other views each remember their own sort column; the sort
		// listeners update the matching field.
		if (showTasks == Machdas.PASSED) {
			// A new sorter is installed each time, which makes the viewer sort again.
			tableViewer.setSorter(new GuiDisplaySorter(thisGui, sortOldTasksBy));			
		} else {
			tableViewer.setSorter(new GuiDisplaySorter(thisGui, sortCurTasksBy));						
		}
	}
	
	protected void resetView() {
     	// Resets all filters to index 0 and the view to current; select() and setSelection() send
     	// no events, so the filter and view listeners do not run.
     	comboType.select(0);
     	comboPrio.select(0);
     	comboCategory.select(0);
		setTaskSelectorRadioButtons(Machdas.CURRENT);
	}
	
	
	/**
	 * Hängt einen Suffix an Window.Title
	 * @param suffix
	 */
	protected void changeWindowTitle(String suffix) {
		// Example: a null suffix gives "Machdas " plus the version; "liste.nm" gives the version
		// followed by a space and "liste.nm".
		shell.setText("Machdas " + Machdas.version + 
				(suffix == null ? "" : " " + suffix)
		);
	}
	
	
	/**
	 * Updates the tasks for the new day in the UI thread.
	 */
	protected void timerNewDay() {
	    // Meant to be called off the UI thread; syncExec runs the update on the UI thread and
	    // blocks the caller until it is done.
	    display.syncExec(new Runnable() {
	        public void run() {
				mainMachdas.guiChangeTasks();
	        }
	    });
	}
	
	protected boolean closeEditWindows() {
		// Category windows are closed only when every task editor agreed to close; the result
		// reports the task editors.
		boolean result = GuiEditTask.CloseAll();
		if (result) GuiEditCategories.CloseAll();
		return result;
	}

	
	/**
	 * Returns false without calling the controller when the display is already disposed; otherwise
	 * runs guiShutdownExit on the UI thread, waits for it, and returns true whatever it did.
	 */
	protected boolean callGuiShutdownExit() {
	    if (!display.isDisposed()) {
		    display.syncExec(new Runnable() {
		        public void run() {
					mainMachdas.guiShutdownExit();
		        }
		    });
		} else {
			return false;
		}
		return true;
	}
	
	
	
	public String LoadDialog() {
		// A null start path opens the dialog without a preset file name.
		return FileDialog(null, SWT.OPEN);
	}
	

	public String SaveDialog(String startPath) {
		return FileDialog(startPath, SWT.SAVE);
	}
	
	
	/**
	 * The dialog gets a temporary parent shell, disposed afterwards, while the main window is
	 * disabled. Returns the chosen path, or null when the dialog is cancelled; the *.nm filter is
	 * listed first and so starts selected.
	 */
	protected String FileDialog(String startPath, int swtConsts){
		shell.setEnabled(false);
		Shell myShell = new Shell();
		FileDialog fd = new FileDialog(myShell, swtConsts);
	    fd.setFilterNames(new String[] {"Tätigkeitslisten (*.nm)", "Alle Dateien (*.*)"});
	    fd.setFilterExtensions(new String[] {"*.nm", "*.*"});
	    fd.setFileName(startPath);
	    String selected = fd.open();
	    myShell.dispose();
		shell.setEnabled(true);
		return(selected);
	}

	
	/**
	 * Picks HTML or text filters from the export choice; unlike FileDialog this leaves the main
	 * window enabled while the dialog is open.
	 */
	protected String ExportDialog(String startPath, int guiExportChoice){
		Shell myShell = new Shell();
		FileDialog fd = new FileDialog(myShell, SWT.SAVE);
		// the choices up to HTMLDETAIL are HTML exports
		if (guiExportChoice <= Machdas.HTMLDETAIL) {
		    fd.setFilterNames(new String[] {"HTML-Dateien (*.html)", "HTML-Dateien (*.htm)", "Alle Dateien (*.*)"});
		    fd.setFilterExtensions(new String[] {"*.html", "*.htm", "*.*"});
		} else {		
		    // The text exports follow them.
		    fd.setFilterNames(new String[] {"Text-Dateien (*.txt)", "Alle Dateien (*.*)"});
		    fd.setFilterExtensions(new String[] {"*.txt", "*.*"});
		}    
	    fd.setFileName(startPath);
	    String selected = fd.open();
	    myShell.dispose();
	    return(selected);
	}
	
	
	/**
	 * Shows a warning from any thread. While the display lives, syncExec shows it on the UI thread
	 * and waits; once it is disposed, a new Display is created for the box, stored in the display
	 * field and disposed afterwards.
	 */
	protected void synchronizedWarningBox(final String message) {
		if (!display.isDisposed()) {
		    display.syncExec(new Runnable() {
		        public void run() {
					warningBox(message);
		        }
		    });
		} else {
			display = new Display();
			warningBox(message);
			display.dispose();
		}
	}
	
	
	/**
	 * The box is parented on a temporary top-level shell rather than the main window; open()
	 * blocks until it is dismissed, then that shell is disposed.
	 */
	public void warningBox(String message) {
		Shell boxShell = new Shell();
		MessageBox box = new MessageBox(boxShell, SWT.ICON_WARNING | SWT.OK);
		box.setText("Machdas");
		box.setMessage(message);
		box.open();
		boxShell.dispose();
	}
	
	
	public void infoBox(String message) {
		Shell boxShell = new Shell();
		MessageBox box = new MessageBox(boxShell, SWT.ICON_INFORMATION | SWT.OK);
		box.setText("Machdas");
		box.setMessage(message);
		box.open();
		boxShell.dispose();
	}

	
	// returns Machdas.YES, Machdas.NO or Machdas.CANCEL
	public int messageBox(String text, String title) {
		// Any result other than yes or no, such as closing the box, maps to Machdas.CANCEL.
		MessageBox box = new MessageBox(shell, SWT.ICON_WARNING |
		SWT.YES | SWT.NO | SWT.CANCEL);
		box.setText(title);
		box.setMessage(text);
		int res = box.open();
		switch (res) {
		case SWT.YES:
			return Machdas.YES;
		case SWT.NO:
			return Machdas.NO;
		default:
			return Machdas.CANCEL;
		}
	}


	// returns Machdas.YES, Machdas.NO or otherwise Machdas.CANCEL
	public int yesNoBox(String text, String title) {
		// There is no cancel button. Closing the box by other means returns CANCEL, which callers
		// treat like no.
		MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION |
		SWT.YES | SWT.NO);
		// Callers compare the result with Machdas.YES, so any answer other than yes cancels their
		// action.
		box.setText(title);
		box.setMessage(text);
		int res = box.open();
		switch (res) {
		case SWT.YES:
			return Machdas.YES;
		case SWT.NO:
			return Machdas.NO;
		default:
			return Machdas.CANCEL;
		}
	}
	

	/**
	 * Shows the message at once and schedules a clear two seconds later on the shared timer; each
	 * call increases timercount, so earlier scheduled clears leave the newer message visible.
	 */
	protected void infoMessage(String message, boolean iconToo) {
		infoIconLabel.setVisible(iconToo);
		infoTextLabel.setText(message);
		Date inTwoSeconds = new Date();
		inTwoSeconds.setTime(inTwoSeconds.getTime() + 2000);
		timercount ++;
		timer.schedule(new ClearInfoTask(), inTwoSeconds);
	}
	
	/**
	 * Runs on the timer thread and moves the label update to the UI thread with syncExec.
	 */
	final void clearInfoMessage() {
	    display.syncExec(new Runnable() {
	        public void run() {
				// only the last pending message clears the labels
				if (timercount-- < 2) { 
					// Post-decrement makes the test see the count before this clear. Example:
					// messages at 0 s and 1 s give a count of 2; the clear at 2 s tests 2 < 2,
					// leaves the text and drops to 1; the clear at 3 s tests 1 < 2 and empties the
					// line.
					infoIconLabel.setVisible(false);
					infoTextLabel.setText(""); 
				}
			}
	    });
	}

	
	// Inner classes 
	
	class ClearInfoTask extends TimerTask {
		/**
		 * Runs on the Timer's background thread.
		 */
		public void run() {
			clearInfoMessage();
		}
	}
	
	class DisplayCloseListener implements Listener {
		public void handleEvent(Event e) {
			// doit false vetoes the application-wide close when guiExit refuses.
			e.doit = mainMachdas.guiExit();
		}
	}
	
	class ShellCloseListener implements ShellListener {
		public void shellActivated(ShellEvent e) { }
		public void shellDeactivated(ShellEvent e) { }
		public void shellDeiconified(ShellEvent e) { }
		public void shellIconified(ShellEvent e) { }
		public void shellClosed(ShellEvent e) { 
			// Only a close accepted by guiExit cancels the shared timer and disposes the label
			// provider and the Display; a veto leaves everything running.
			e.doit = mainMachdas.guiExit();
			if (e.doit) {
				timer.cancel();
				thisGui.dispose();
			}
		}
	}

	class ContextMenuListener implements Listener {
		public void handleEvent(Event event) {
			// MenuDetect coordinates are display-relative, which is what the popup menu's
			// setLocation expects.
			contextMenu.setLocation(event.x, event.y);
			contextMenu.setVisible(true);
		}
	}
	
	/**
	 * Bridges taskList and the viewer: getElements gives the full row set on refresh, and the
	 * ITaskListCommandProxy callbacks apply each list change as one incremental viewer call.
	 */
	class TableViewerContentProvider implements IStructuredContentProvider, ITaskListCommandProxy
	{
		public Object[] getElements(Object inputElement) {
			return taskList.getTasks().toArray();
		}

		public void addTask(Task task) {
			// Adds and removes can move the count across zero, so they also refresh the print menu
			// state.
			tableViewer.add(task);
			setPrintMenuStatus();
		}

		public void removeTask(Task task) {
			tableViewer.remove(task);
			setPrintMenuStatus();
		}

		public void updateTask(Task task) {
			// Null properties ask the viewer to refresh every label of the task's row.
			tableViewer.update(task, null);
		}

		public void updateTasks() {
			tableViewer.refresh();
		}

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			// Registration follows the viewer input: setInput(taskList) in createWidgets
			// subscribes to the new list and unsubscribes from any previous one.
			if (newInput != null) ((TaskList) newInput).addChangeListener(this);
			if (oldInput != null) ((TaskList) oldInput).removeChangeListener(this);
		}

		public void dispose() {
			taskList.removeChangeListener(this);
		}
		
	}

	class SetButtonStatusListener implements ISelectionChangedListener {
		public void selectionChanged(SelectionChangedEvent event) {
			// The live table count is used, so the state matches the rows actually selected.
			if (table.getSelectionCount() > 0) {
				setButtonStatus(true);
			} else {
				setButtonStatus(false);
			}		
		}
	}

	
	class EditCategoryListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			// Opens the category editor window on the controller's current categories.
			new GuiEditCategories(
					thisGui,
					mainMachdas.getCategories());		}
	}
	
	class ShowCurrentListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {	}
		public void widgetSelected(SelectionEvent e) {
			// Radio buttons send a selection event both to the button being deselected and to the
			// one being selected, so each delegate receives both; a new delegate is created for
			// each event.
			new GuiShowCurTasksListener(thisGui).widgetSelected(e);
		}
	}
	
	class ShowFutureListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {	}
		public void widgetSelected(SelectionEvent e) {
			new GuiShowFutTasksListener(thisGui).widgetSelected(e);
		}
	}
	
	class ShowCompletedListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {	}
		public void widgetSelected(SelectionEvent e) {
			new GuiShowOldTasksListener(thisGui).widgetSelected(e);
		}
	}
	
	class PriorityFilterListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {	}
		public void widgetSelected(SelectionEvent e) {
			// The filter combos delegate in the same way, creating a new helper listener for each
			// event.
			new GuiMinPriorityListener(thisGui).widgetSelected(e);
		}
	}
	
	class CategoryFilterListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {	}
		public void widgetSelected(SelectionEvent e) {
			new GuiFilterCategoryListener(thisGui).widgetSelected(e);
		}
	}
	
	class TypeFilterListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {	}
		public void widgetSelected(SelectionEvent e) {
			new GuiTypeFilterListener(thisGui).widgetSelected(e);
		}
	}
	
	/**
	 * Serves the add button, the menu item and the table's mouse listener; the table path only
	 * reacts to a double click outside any row while adding is allowed.
	 */
	class AddNewTaskListener implements SelectionListener, MouseListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void mouseDown(MouseEvent e) {}
		public void mouseUp(MouseEvent e) {}
		public void mouseDoubleClick(MouseEvent e) {
			Point relativePoint = new Point(e.x, e.y);
			if ((table.getItem(relativePoint) == null) && addTaskAllowed) doit();
		}
		public void widgetSelected(SelectionEvent e) {
			doit();
		}
		public void doit() {
			int selIndexCategory = comboCategory.getSelectionIndex();

			// Undoes the "alle" offset of the filter combo. Example: with entries [alle, first,
			// second], index 2 becomes category 1 and index 0, "alle", becomes category 0.
			if (selIndexCategory != 0) selIndexCategory--;
			
			// The configuration decides between opening the editor with the category preset and
			// adding a task titled "Neu" straight away.
			if (mainMachdas.getConfiguration().addTaskDialog) {
				new GuiEditTask(thisGui, mainMachdas.getCategories().getCategory(selIndexCategory));
			} else {
				Task newTask = new Task("Neu", mainMachdas.getCategories().getCategory(selIndexCategory));
				handleAddTaskRequest(newTask);
			}
		}
	}

	class DeleteTaskListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			// With deletion confirmation on, three selected tasks give "Ausgewählte 3 Tätigkeiten
			// endgültig löschen?"; only an explicit yes deletes.
			if (((IStructuredSelection) tableViewer.getSelection()).size() > 0) {
				if (mainMachdas.getConfiguration().confirmDelete) { 
					String question;
					if (((IStructuredSelection) tableViewer.getSelection()).size() == 1) {
						question = "Ausgewählte Tätigkeit endgültig löschen?";
					} else {
						question = "Ausgewählte " + ((IStructuredSelection) tableViewer.getSelection()).size() +
							" Tätigkeiten endgültig löschen?";
					}
					if (yesNoBox(question, "Tätigkeiten löschen") != Machdas.YES) return;
				}
				for (Iterator e2 = ((IStructuredSelection) tableViewer.getSelection()).iterator(); e2.hasNext(); ) {
					Task originTask = (Task) e2.next();
					// Each task leaves the shown list before the controller is told it is deleted.
					taskList.removeTask(originTask);
					mainMachdas.guiTaskDeleted(originTask);
				}
			}
		}
	}

	class EditTaskListener implements SelectionListener, IDoubleClickListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		
		public void widgetSelected(SelectionEvent e) {
			doit();
		}

		public void doubleClick(DoubleClickEvent event) {
			doit();
		}
		
		public void doit() {
			// Opens one editor window per selected task; with nothing selected nothing opens.
			for (Iterator e2 = ((IStructuredSelection) tableViewer.getSelection()).iterator(); e2.hasNext(); ) {
				Task originTask = (Task) e2.next();
				new GuiEditTask(thisGui, originTask); 
			}
		}
	}
	
	class SortByTitleListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		/**
		 * Each sort listener stores its column for the current view family, completed or not, and
		 * installs a new sorter, so switching views later restores that view's sort through
		 * sortTasks.
		 */
		public void widgetSelected(SelectionEvent e) {
			if (mainMachdas.getShowTasks() == Machdas.PASSED) {
				sortOldTasksBy = TITLE;
			} else {
				sortCurTasksBy = TITLE;
			}
			tableViewer.setSorter(new GuiDisplaySorter(thisGui, TITLE));
		}
	}

	class SortByCategoryListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			if (mainMachdas.getShowTasks() == Machdas.PASSED) {
				sortOldTasksBy = CATEGORY;
			} else {
				sortCurTasksBy = CATEGORY;
			}
			tableViewer.setSorter(new GuiDisplaySorter(thisGui, CATEGORY));
		}
	}
	
	class SortByFromListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			if (mainMachdas.getShowTasks() == Machdas.PASSED) {
				sortOldTasksBy = FROM;
			} else {
				sortCurTasksBy = FROM;
			}
			tableViewer.setSorter(new GuiDisplaySorter(thisGui, FROM));
		}
	}
	
	class SortByUntilListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			if (mainMachdas.getShowTasks() == Machdas.PASSED) {
				sortOldTasksBy = UNTIL;
			} else {
				sortCurTasksBy = UNTIL;
			}
			tableViewer.setSorter(new GuiDisplaySorter(thisGui, UNTIL));
		}
	}
	
	class SortByPriorityListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			if (mainMachdas.getShowTasks() == Machdas.PASSED) {
				sortOldTasksBy = PRIORITY;
			} else {
				sortCurTasksBy = PRIORITY;
			}
			tableViewer.setSorter(new GuiDisplaySorter(thisGui, PRIORITY));
		}
	}

	class SortByCompletedListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			if (mainMachdas.getShowTasks() == Machdas.PASSED) {
				sortOldTasksBy = COMPLETED;
			} else {
				sortCurTasksBy = COMPLETED;
			}
			// Outside the completed view this column shows when a task was last done, so the same
			// sort key serves both meanings.
			tableViewer.setSorter(new GuiDisplaySorter(thisGui, COMPLETED));
		}
	}

	/**
	 * One class serves three roles: button click, Return in the text field, and typing, which
	 * toggles the button's enabled state.
	 */
	class SearchListener implements SelectionListener, TraverseListener, ModifyListener {
		public void widgetDefaultSelected(SelectionEvent e) { }
		public void widgetSelected(SelectionEvent e) { 
			doit();
		}
		public void keyTraversed(TraverseEvent e) {
			// Return starts a search only with at least two characters, the same minimum that
			// enables the button.
			if (e.detail == SWT.TRAVERSE_RETURN
					&& searchText.getText().length() >= 2) doit();
		}
		public void modifyText(ModifyEvent e) {
			if (searchText.getText().length() < 2) {
				if (searchButton.getEnabled()) searchButton.setEnabled(false);
			} else {
				if (! searchButton.getEnabled()) searchButton.setEnabled(true);
			}
		}
		
		public void doit() {
			// The two true arguments are passed through unchanged; the scope is the index chosen
			// in the "Suchen in" combo and the last argument is the regular-expression option.
			int countHits = mainMachdas.guiSearchRequest(
					comboSearchIn.getSelectionIndex(),
					searchText.getText(),
					true,
					true,
					regexButton.getSelection() 
					);
			// Every result is reported in the status line with the icon: one hit, several hits
			// with their count, or no hit.
			if (countHits > 0) {
				if (countHits == 1) {
					infoMessage("eine Tätigkeit gefunden", true);
				} else {
					infoMessage( "" + countHits + " Tätigkeiten gefunden", true);
				}
			} else {
				infoMessage("Suchbegriff nicht gefunden", true);
			}
		}
	}

	class NewFileListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
		  	mainMachdas.guiNewFile();
		}
	}

	class LoadListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
		  	mainMachdas.guiLoadFile();
		}
	}
	
	class SaveListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
		  	// The confirmation message appears only when the controller reports a successful save.
		  	if (mainMachdas.guiSaveFile()) 
				infoMessage("Tätigkeiten gespeichert", true);
		}
	}

	class SaveAsListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
		  	mainMachdas.guiSaveFileAs();
		}
	}
		
	class ImportTasksListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
		  	mainMachdas.guiMergeTaskList();
		}
	}

	class SaveSelectionListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
	    	TaskList selection = new TaskList();
			for (Iterator e2 = ((IStructuredSelection) tableViewer.getSelection()).iterator(); e2.hasNext(); ) {
				Task originTask = (Task) e2.next();
				selection.addTask(originTask);
			}
			// With nothing selected the user may save every shown task, in which case the shown
			// list itself is passed instead of a new one.
			if (selection.getNrTasks() == 0) {
				if (yesNoBox("Sollen alle angezeigten Tätigkeiten gespeichert werden?",
				"Keine Tätigkeiten markiert") == Machdas.YES) { 
					mainMachdas.guiSaveSelection(taskList);
				}
			} else {
				mainMachdas.guiSaveSelection(selection);
			}
		}
	}

	class PrintOverviewListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			// The File-menu print items depend on the configured scope, while the context-menu
			// items below always print the selection.
			callMachdasPrintCompleteList(Machdas.PRINTOVERVIEW);
		}
	}
	
	class PrintDetailListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			callMachdasPrintCompleteList(Machdas.PRINTDETAIL);
		}
	}

	class PrintSelectionOverviewListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			callMachdasPrintSelection(Machdas.PRINTOVERVIEW);
		}
	}
	
	class PrintSelectionDetailListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			callMachdasPrintSelection(Machdas.PRINTDETAIL);
		}
	}

	class ExportHtmlOverviewListener implements SelectionListener  {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			callMachdasExport(Machdas.HTMLOVERVIEW);
		}
	}
	
	class ExportHtmlDetailListener implements SelectionListener  {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			callMachdasExport(Machdas.HTMLDETAIL);
		}
	}
	
	class ExportTextOverviewListener implements SelectionListener  {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			callMachdasExport(Machdas.TEXTOVERVIEW);
		}
	}
	
	class ExportTextDetailListener implements SelectionListener  {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			callMachdasExport(Machdas.TEXTDETAIL);
		}
	}
	
	class PrintConfigurationListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			configurePrinter();
		}
	}

	class ExitListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			// Closing through the menu goes through ShellCloseListener, so guiExit can still
			// refuse.
			shell.close();
		}
	}
	
	class CompleteTaskListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			for (Iterator e2 = ((IStructuredSelection) tableViewer.getSelection()).iterator(); e2.hasNext(); ) {
				Task originTask = (Task) e2.next();
				// The controller decides per task: true keeps the row and refreshes it in place,
				// false removes it from the shown list.
				if (mainMachdas.guiTaskCompleted(originTask)) {
					taskList.taskChanged(originTask);
				} else {
					taskList.removeTask(originTask);
				}
			}
		}
	}
	
	class CompleteTaskNoRepeatCheckListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			for (Iterator e2 = ((IStructuredSelection) tableViewer.getSelection()).iterator(); e2.hasNext(); ) {
				Task originTask = (Task) e2.next();
				// These tasks are always removed from the shown list after the controller
				// completes them.
				mainMachdas.guiTaskCompletedNoRepeatCheck(originTask);
				taskList.removeTask(originTask);
			}
		}
	}
	
	class ReactivateTaskListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			for (Iterator e2 = ((IStructuredSelection) tableViewer.getSelection()).iterator(); e2.hasNext(); ) {
				Task originTask = (Task) e2.next();
				// The task leaves the shown list before the controller reactivates it.
				taskList.removeTask(originTask);
				mainMachdas.guiTaskReactivated(originTask);
			}
		}
	}

	class ShowCalendarListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent event) {
			doit();
		}
		
		/**
		 * Opens at most one calendar; a second click restores and focuses the existing window and
		 * says so in the status line.
		 */
		public void doit() {
	
			if (cal == null) {
				Datum startDate = new Datum();
				Datum endDate = new Datum();
				endDate.setAtEndOfDays(false);
				endDate.setAtBeginningOfTime(true);

				// ermittle Beginn und Ende des Kalendareintrags
				for (Iterator e2 = ((IStructuredSelection) tableViewer.getSelection()).iterator(); e2.hasNext(); ) {
					// The range runs from the earliest from date of the selected tasks to the
					// latest until date, or the latest completion date in the completed view;
					// endDate is flagged as at the beginning of time so any task date compares
					// later.
					Task originTask = (Task) e2.next();
					if (startDate.compare(originTask.getFrom()) > 0) {
						startDate = originTask.getFrom();
					}
					if (mainMachdas.getShowTasks() != Machdas.PASSED) {
						if (endDate.compare(originTask.getUntil()) < 0) {
							endDate = originTask.getUntil();
						}
					} else {
						if (endDate.compare(originTask.getCompleted()) < 0) {
							endDate = originTask.getCompleted();
						}
					}
				}
				// When no selected task narrowed a bound, for example with an empty selection,
				// that bound falls back to today.
				if (startDate.isAtEndOfDays()) {
					startDate = Util.getTodayDatum();
				}
				if (endDate.isAtBeginningOfTime()) {
					endDate = Util.getTodayDatum();
				}
				
				// öffne Kalenderfenster
				calShell = new Shell(shell, SWT.DIALOG_TRIM | SWT.MIN);
				calShell.setImage(icon);
				cal = new GuiCalendar(
					calShell,
					Util.getTodayDatum(),
					startDate,
					endDate,
					mainMachdas.getConfiguration().displayCalendarWeek);
				calShell.setText("Kalender");
				// The dispose listener clears cal, which lets the next click open a new calendar.
				calShell.addDisposeListener(new CloseCalendarListener());
				calShell.pack();
				calShell.open();
				
			} else {
				infoMessage("Der Kalender wird bereits angezeigt.", true);
				calShell.setMinimized(false);
				calShell.setFocus();
			}
		}				
	}
	
	class ShowAboutListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent event) {
			new GuiAbout(thisGui);
		}
	}

	class ShowLicenceListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			// Shows the licence notice in an information box.
			infoBox(
					"Machdas - der einfache und effektive Tätigkeitsplaner\n" +
					"Copyright (C) 2008 Erika Beispiel\n" + 
					"Machdas enthält Icons von Max Mustermann.\n" + 					
					"\n" + 
					"Dieses Programm ist freie Software. Sie können es unter den Bedingungen " +
					"der GNU General Public License, wie von der Free Software Foundation " +  
					"herausgegeben, weitergeben und/oder modifizieren, entweder unter Version 2 " +
					"der Lizenz oder (wenn Sie es wünschen) jeder späteren Version.\n" +
					"\n" +
					"Die Veröffentlichung dieses Programms erfolgt in der Hoffnung, dass es Ihnen " +
					"von Nutzen sein wird, aber OHNE JEDE GEWÄHRLEISTUNG - sogar ohne die " +
					"implizite Gewährleistung der MARKTREIFE oder der EIGNUNG FÜR EINEN " +
					"BESTIMMTEN ZWECK.\n" +
					"Details finden Sie in der GNU General Public License.\n" +
					"\n" +
					"Sie sollten eine Kopie der GNU General Public License zusammen mit diesem " +
					"Programm erhalten haben. Falls nicht, schreiben Sie an die Free " +
					"Software Foundation, Inc., 675 Mass Ave, Cambridge, MA 02139, USA."
					);
		}
	}
	
	class LaunchHpListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			String hpAdr = "http://planer-home.example/machdas.html";
			infoMessage("öffne " + hpAdr, true);
			// The address is also shown in the status line; when no browser can be started, a
			// warning points to the site instead.
			if (! Util.launchBrowser(hpAdr)) {
				warningBox("Konnte keinen Browser starten!\n" +
						"Besuchen Sie http://planer-home.example");
			}
		}
	}

	class StoreFiltersListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			// Indexes are stored as they are, and category index 0, "alle", is saved as null;
			// create() reads these values back at startup.
			mainMachdas.getConfiguration().filterPriority = comboPrio.getSelectionIndex();
			mainMachdas.getConfiguration().filterType = comboType.getSelectionIndex();
			if (comboCategory.getSelectionIndex() == 0) {
				mainMachdas.getConfiguration().filterCategory = null; 
			} else {
				mainMachdas.getConfiguration().filterCategory = comboCategory.getText();
			}
			mainMachdas.getConfiguration().needsSave = true;
			infoBox("Ihre derzeitigen Filtereinstellungen werden bei Programmende gespeichert.");
		}
	}		
	
	class StoreSizeListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			// The configuration first gets a copy of the widths held before this call; the copy
			// taken after the live widths are read, further below, replaces it.
			mainMachdas.getConfiguration().tableColumnWidth = columnWidth.clone();
			mainMachdas.getConfiguration().mainWindowWidth = shell.getSize().x;
			mainMachdas.getConfiguration().mainWindowHeight = shell.getSize().y;
			mainMachdas.getConfiguration().mainWindowXPos = shell.getLocation().x;
			mainMachdas.getConfiguration().mainWindowYPos = shell.getLocation().y;
			// Fixed columns are read straight from the table.
			columnWidth[ICON] = column[ICON].getWidth();
			columnWidth[TITLE] = column[TITLE].getWidth();
			columnWidth[CATEGORY] = column[CATEGORY].getWidth();
			columnWidth[UNTIL] = column[UNTIL].getWidth();
			columnWidth[PRIORITY] = column[PRIORITY].getWidth();
			// The live FROM and COMPLETED widths belong to the view now shown, so they go to that
			// view's slots; the other view's slots keep what enableAddTask stored at the last
			// switch.
			if (addTaskAllowed) {
				columnWidth[FROM] = column[FROM].getWidth();
				columnWidth[NOCOMPLETED] = column[COMPLETED].getWidth();
			} else {
				columnWidth[NOFROM] = column[FROM].getWidth();
				columnWidth[COMPLETED] = column[COMPLETED].getWidth();
			}
			// A copy is stored so later width changes in this window do not reach the
			// configuration until the next store; needsSave makes the values persist at exit.
			mainMachdas.getConfiguration().tableColumnWidth = columnWidth.clone();
			mainMachdas.getConfiguration().needsSave = true;
			infoBox("Ihre derzeitigen Fenstereinstellungen werden bei Programmende gespeichert.");
		}
	}

	class CloseCalendarListener implements DisposeListener {
		public void widgetDisposed(DisposeEvent e) {
			// Clearing the reference lets ShowCalendarListener open a new calendar.
			cal = null;
		}
	}
	
	
	class OpenConfigurationDialogListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			// Opens the preferences window on the live configuration object.
			new GuiPreferences(thisGui, mainMachdas.getConfiguration());
		}
	}
		
}
