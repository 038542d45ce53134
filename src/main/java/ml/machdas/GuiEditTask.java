package ml.machdas;

import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GuiEditTask {
	
	/**
	 * Keeps track of all opened task editors.
	 */
	private static Hashtable activeEditors = new Hashtable();
	
	/**
	 * The task that should be edited. For a new task
	 * an empty task is created.
	 */
	private Task task;
	
	/**
	 * The main GUI responsible for this editor.
	 */
	private GUI parentGui;
	
	/**
	 * The shell with which other shells, dialogs 
	 * and messageboxes will be fixed (modal).
	 */
	private Shell shell;
	
	/**
	 * Denotes whether this class is created
	 * to edit an almost new task or to 
	 * change an old task.
	 */
	private boolean isNewTask;
	
	/**
	 * Title of this editor.
	 */
	private String windowTitle;
	
	/**
	 * Representing short forms for the 
	 * days of week for the SWT-combo boxes.
	 */
	private String[] daysOfWeek = {"So", "Mo", "Di", "Mi", "Do", "Fr", "Sa"};
	
	/**
	 * Representing short forms for the
	 * week of month for the SWT-combo boxes.
	 */
	private String[] weekOfMonth = {"1.", "2.", "3.", "4."};
	
	/**
	 * Representing short forms for the
	 * days of month for the SWT-combo boxes.
	 */
	private String[] daysOfMonth = {"1.", "2.", "3.", "4.", "5.", "6.", "7.",
					 			  "8.", "9.", "10.", "11.", "12.", "13.",
								  "14.", "15.", "16.", "17.", "18.", "19.",
								  "20.", "21.", "22.", "23.", "24.", "25.",
								  "26.", "27.", "28."};
	
	/**
	 * The text that shows the title of the task, can normally be edited.
	 */
	private Text titleText;
	
	/**
	 * The text that shows when the task should begin, 
	 * be done or be worked on, can normally be edited.
	 */
	private Text fromText;
	
	/**
	 * The text that shows when the task should be finished,
	 * can normally be edited.
	 */
	private Text untilText;
	
	/**
	 * The text that shows when the task was finished.
	 */
	private Label completedText;
	
	/**
	 * The list to select the priority of the task.
	 */
	private Combo comboPrio;
	
	/**
	 * The list to select the category of the task.
	 */
	private Combo categoryCombo;
	
	/**
	 * Text field for writing a more detailed 
	 * description of the task.
	 */
	private Text descriptionArea;
	
	/**
	 * The button on whose state it depends
	 * if the task is repeating or not.
	 */
	private Button activateRepeat;
	
	/**
	 * The buttons to select the repeating type.
	 */
	private Button[] repeatChoice;
	
	/**
	 * The buttons to open a new shell 
	 * in which a calendar is displayed.
	 */
	private Button[] openCalendarButton;
	
	/**
	 * Additional labels to the text input
	 * boxes and combos for the repeating.
	 */
	private Label[] repeatLabel;
	
	/**
	 * Combos for selecting the repeating interval.
	 */
	private Combo[] repeatCombo;
	
	/**
	 * Text fields for entering the repeating interval.
	 */
	private Text[] repeatTextInput;
	
	/**
	 * The button for closing the editor
	 * and transfering the changes 
	 * into the <code>task</code>.
	 */
	private Button okButton;
	
	/**
	 * Button that only closes the editor.
	 */
	private Button cancelButton;
	
	/**
	 * A group for the repeating timespan.
	 */
	private Group repeatGroup;
	
	/**
	 * Labels for "completed at".
	 */
	private Label completedLabel;
	
	/**
	 * Labels for "Priority:".
	 */
	private Label prioLabel;
	
	/**
	 * Labels for "Category:".
	 */
	private Label categoryLabel;
	
	/**
	 * Labels for "Title:".
	 */
	private Label titleLabel;
	
	/**
	 * Labels for "detailed description:".
	 */
	private Label descriptionLabel;
	
	/**
	 * Labels for "until:".
	 */
	private Label untilLabel;
	
	/**
	 * Labels for "from:".
	 */
	private Label fromLabel;
	
	/**
	 * Offset for one of the <code>repeatChoice</code>
	 * buttons, it receives the actual repeat pattern
	 * code.
	 */
	private final static int repeatChoicesOffset = -1;
	
	/**
	 * Offset for one of the <code>repeatCombo</code>
	 * lists, it receives the actual value 
	 * in the repeating pattern.
	 */
	private final static int comboOffset = -1;
	
	/**
	 * Backup of the <code>from</code> Datum,
	 * in case the from text field has an invalid input.
	 */
	private Datum fromDate;
	
	/**
	 * Backup of the repeat period begin Datum,
	 * in case the text field has an invalid input.
	 */
	private Datum beginDate;
	
	/**
	 * This shell can contain 
	 * a calendar to select a date.
	 */
	public Shell calShell;
	
	/**
	 * The calendar itself for selecting a date.
	 */
	public GuiCalendar cal;
	
	/**
	 * Denotes which of the <code>openCalendarButton</code>s
	 * opened the <code>cal</code>.
	 */
	public int calButtonNr;
	
	
	
	/**
	 * Constructor that creates a new task,
	 * opens the editor for it and returns it.
	 * @param parentGui the main GUI to which this
	 * editor belongs
	 * @param categoryName the category where the
	 * new task should be put
	 */
	public GuiEditTask(GUI parentGui, String categoryName) {
		// New tasks are not looked up in activeEditors. Each one gets a fresh Task as its key.
		isNewTask = true;
		this.task = new Task("", categoryName);
		this.parentGui = parentGui;
		windowTitle = "Neue Tätigkeit erstellen";
		createAndRun();
	}
	
	/**
	 * Constructor that opens the editor for
	 * an existing task.
	 * @param parentGui the main GUI to which this
	 * editor belongs
	 * @param task the task to display and modify
	 */
	public GuiEditTask(GUI parentGui, Task task) {
		// Editors are keyed by task, so a second request for the same task only focuses the open
		// editor. This instance then has no shell and is not registered.
		if (activeEditors.get(task) != null) {
			// Editor already exists
			parentGui.infoMessage("Die Tätigkeit wird bereits angezeigt.", true);
			((GuiEditTask)activeEditors.get(task)).setFocus();
		} else {
			isNewTask = false;
			this.task = task;
			this.parentGui = parentGui;
			windowTitle = this.task.getTitle();
			createAndRun();
		}
	}
	
	/**
	 * Initializes the editor and opens it.
	 * Should be called from a constructor.
	 */
	private void createAndRun() {
		
		// The editor is registered before any widget exists. The dispose listener below removes it
		// again, however the shell goes away.
		activeEditors.put(task, this);
		
		shell = new Shell(parentGui.display);
		shell.setText(windowTitle);
		shell.setImage(parentGui.icon);
		shell.addShellListener(new ShellCloseListener());
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				disposeThis();
			}
		});
		
		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = 5;
		formLayout.marginWidth = 5;
		shell.setLayout(formLayout);
		
		fromDate = task.getFrom();
		if (task.getRepeat() != null) {
			// The begin date is cloned so that the backup is a different object from the one held
			// by the repeat.
			beginDate = (Datum)task.getRepeat().getBegin().clone();
		} else {
			// Without a repeat, today is offered as the begin when the repeat is switched on.
			beginDate = Util.getTodayDatum();
		}
		
		// Widgets must be created and attached before displayTaskData, which edits the checkbox's
		// layout data and the shell size.
		createWidgets(shell);
		arrangeWidgets();
		
		// standard size
		shell.setSize(675, 600);
		
		// Comes after setSize because hiding the repeat group shrinks the shell relative to that
		// size.
		displayTaskData();
		shell.open();
		
	}
	
	/**
	 * Focusses the editor.
	 */
	private void setFocus() {
		shell.setMinimized(false);
		shell.setFocus();
	}
	
	/**
	 * Closes the editor. This method
	 * will invoke the method 
	 * <code>disposeThis()</code>.
	 * @see disposeThis()
	 */
	public void close() {
		// Goes through ShellCloseListener, which may cancel the close.
		shell.close();
	}
	
	/**
	 * Closes all opened task editors.
	 * @return true if all editors could be closed
	 */
	public static boolean CloseAll() {
		int initialSize;
		
		// Each successful close removes its entry from activeEditors through disposeThis while
		// this enumeration is still running.
		Enumeration enumeration = activeEditors.elements();
		while (enumeration.hasMoreElements()) {
			
			initialSize = activeEditors.size();
			
			((GuiEditTask)enumeration.nextElement()).close();

			// An editor whose close was cancelled in the save prompt stays in activeEditors, so an
			// unchanged size means the user kept it open. The editors not yet reached are then
			// left open too, and false is returned.
			if (initialSize == activeEditors.size())
				return false;
			
		}
		return true;
	}
	
	/**
	 * Is invoked by the disposed shell
	 * and removes this editor from
	 * the activeEditors list.
	 */
	private void disposeThis() {
		// Runs from the shell's dispose listener, so the entry is removed for every way the editor
		// ends.
		activeEditors.remove(task);
	}

	/**
	 * Creates all widgets of the editor.
	 */
	private void createWidgets(Composite parentComposite) {
		
		titleLabel = new Label(parentComposite, SWT.NONE);
		titleLabel.setText("Tätigkeitsbezeichnung");
		
		titleText = new Text(parentComposite, SWT.BORDER);
		titleText.setTextLimit(80);
		
		categoryLabel = new Label(parentComposite, SWT.NONE);
		categoryLabel.setText("Kategorie");
		
		categoryCombo = new Combo(parentComposite, SWT.READ_ONLY);
		categoryCombo.setItems(parentGui.mainMachdas.getCategories().getCategoryArray());
		categoryCombo.select(0);
		categoryCombo.setVisibleItemCount(21);
		
		prioLabel = new Label(parentComposite, SWT.NONE);
		prioLabel.setText("Priorität");
		
		comboPrio = new Combo(parentComposite, SWT.READ_ONLY);
		comboPrio.setItems(parentGui.getPriorities().getPriorityArray());
		
		descriptionLabel = new Label(parentComposite, SWT.NONE);
		descriptionLabel.setText("ausführliche Beschreibung");
		
		descriptionArea = new Text(parentComposite, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		
		fromLabel = new Label(parentComposite, SWT.NONE);
		fromLabel.setText("von");
		
		fromText = new Text(parentComposite, SWT.BORDER);
		// Date fields take at most 10 characters.
		fromText.setTextLimit(10);
		fromText.addVerifyListener(new OnlyDigitsAndLimiterVerify());
		fromText.addSelectionListener(new EnterPressListener());
		fromText.addFocusListener(new LoseFocusListener());
		
		untilLabel = new Label(parentComposite, SWT.NONE);
		untilLabel.setText("bis");
		
		untilText = new Text(parentComposite, SWT.BORDER);
		untilText.setTextLimit(10);
		untilText.addVerifyListener(new OnlyDigitsAndLimiterVerify());
		untilText.addSelectionListener(new EnterPressListener());
		untilText.addFocusListener(new LoseFocusListener());
		
		okButton = new Button(parentComposite, SWT.PUSH | SWT.CENTER);
		okButton.setText("Daten übernehmen");
		okButton.addSelectionListener(new SaveDataListener());

		cancelButton = new Button(parentComposite, SWT.PUSH | SWT.CENTER);
		cancelButton.setText("Schließen");
		cancelButton.addSelectionListener(new ExitListener());
		
		completedText = new Label(parentComposite, SWT.NONE);
		
		completedLabel = new Label(parentComposite, SWT.NONE);
		completedLabel.setText("Abgeschlossen am ");
		
		activateRepeat = new Button(parentComposite, SWT.CHECK);
		activateRepeat.setText("regelmäßige Wiederholung");
		activateRepeat.addSelectionListener(new ActivateRepeatListener());
		
		repeatGroup = new Group(parentComposite, SWT.SHADOW_NONE);
		repeatGroup.setText("Interval");
		FormLayout groupLayout = new FormLayout();
		groupLayout.marginWidth = 5;
		groupLayout.marginHeight = 5;
		repeatGroup.setLayout(groupLayout);
		
		// Array slots do not follow row order. repeatCombo[0] is the weekday of row 2, [4] and [5]
		// are the day of month of rows 3 and 4, [3] and [1] are the week and weekday of row 5, and
		// [2] is the weekday of row 6. repeatLabel[17] to [22] are the leading words of rows 1 to
		// 6.
		repeatChoice = new Button[6];
		repeatLabel = new Label[24];
		repeatCombo = new Combo[6];
		repeatTextInput = new Text[9];
		
		repeatChoice[0] = new Button(repeatGroup, SWT.RADIO);
		repeatLabel[17] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[17].setText("alle");
		repeatTextInput[0] = new Text(repeatGroup, SWT.BORDER);
		repeatTextInput[0].setTextLimit(3);
		repeatTextInput[0].addVerifyListener(new OnlyDigitsVerify());
		repeatLabel[0] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[0].setText("Tage");
		
		repeatChoice[1] = new Button(repeatGroup, SWT.RADIO);
		repeatLabel[18] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[18].setText("am");
		repeatCombo[0] = new Combo(repeatGroup, SWT.READ_ONLY);
		repeatCombo[0].setVisibleItemCount(7);
		repeatCombo[0].setItems(daysOfWeek);
		repeatCombo[0].select(0);
		repeatLabel[2] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[2].setText("alle");
		repeatTextInput[1] = new Text(repeatGroup, SWT.BORDER);
		repeatTextInput[1].setTextLimit(3);
		repeatTextInput[1].addVerifyListener(new OnlyDigitsVerify());
		repeatLabel[3] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[3].setText("Wochen");
		
		repeatChoice[2] = new Button(repeatGroup, SWT.RADIO);
		repeatLabel[19] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[19].setText("am");
		repeatCombo[4] = new Combo(repeatGroup, SWT.READ_ONLY);
		repeatCombo[4].setVisibleItemCount(7);
		// daysOfMonth stops at 28, so every choice exists in every month.
		repeatCombo[4].setItems(daysOfMonth);
		repeatCombo[4].select(0);
		repeatLabel[4] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[4].setText("Tag des Monats alle");
		repeatTextInput[2] = new Text(repeatGroup, SWT.BORDER);
		repeatTextInput[2].setTextLimit(3);
		repeatTextInput[2].addVerifyListener(new OnlyDigitsVerify());
		repeatLabel[5] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[5].setText("Monate");
		
		repeatChoice[3] = new Button(repeatGroup, SWT.RADIO);
		repeatLabel[20] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[20].setText("am");
		repeatCombo[5] = new Combo(repeatGroup, SWT.READ_ONLY);
		repeatCombo[5].setVisibleItemCount(7);
		repeatCombo[5].setItems(daysOfMonth);
		repeatCombo[5].select(0);
		repeatLabel[6] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[6].setText("Tag vor Monatsende alle");
		repeatTextInput[3] = new Text(repeatGroup, SWT.BORDER);
		repeatTextInput[3].setTextLimit(3);
		repeatTextInput[3].addVerifyListener(new OnlyDigitsVerify());
		repeatLabel[7] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[7].setText("Monate");
		
		repeatChoice[4] = new Button(repeatGroup, SWT.RADIO);
		repeatLabel[21] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[21].setText("am");
		repeatCombo[3] = new Combo(repeatGroup, SWT.READ_ONLY);
		repeatCombo[3].setItems(weekOfMonth);
		repeatCombo[3].select(0);
		repeatCombo[1] = new Combo(repeatGroup, SWT.READ_ONLY);
		repeatCombo[1].setVisibleItemCount(7);
		repeatCombo[1].setItems(daysOfWeek);
		repeatCombo[1].select(0);
		repeatLabel[8] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[8].setText("des Monats alle");
		repeatTextInput[4] = new Text(repeatGroup, SWT.BORDER);
		repeatTextInput[4].setTextLimit(3);
		repeatTextInput[4].addVerifyListener(new OnlyDigitsVerify());
		repeatLabel[9] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[9].setText("Monate");
		
		repeatChoice[5] = new Button(repeatGroup, SWT.RADIO);
		repeatLabel[22] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[22].setText("am letzten");
		repeatCombo[2] = new Combo(repeatGroup, SWT.READ_ONLY);
		repeatCombo[2].setVisibleItemCount(7);
		repeatCombo[2].setItems(daysOfWeek);
		repeatCombo[2].select(0);
		repeatLabel[10] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[10].setText("des Monats alle");
		repeatTextInput[5] = new Text(repeatGroup, SWT.BORDER);
		repeatTextInput[5].setTextLimit(3);
		repeatTextInput[5].addVerifyListener(new OnlyDigitsVerify());
		repeatLabel[11] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[11].setText("Monate");
	
		repeatTextInput[6] = new Text(repeatGroup, SWT.BORDER);
		repeatTextInput[6].setTextLimit(10);
		repeatTextInput[6].addVerifyListener(new OnlyDigitsAndLimiterVerify());
		repeatTextInput[6].addSelectionListener(new EnterPressListener());
		repeatTextInput[6].addFocusListener(new LoseFocusListener());
		repeatLabel[12] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[12].setText("Beginn ab");
		repeatLabel[13] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[13].setText("Ende zum");
		repeatTextInput[7] = new Text(repeatGroup, SWT.BORDER);
		repeatTextInput[7].setTextLimit(10);
		repeatTextInput[7].addVerifyListener(new OnlyDigitsAndLimiterVerify());
		repeatTextInput[7].addSelectionListener(new EnterPressListener());
		repeatTextInput[7].addFocusListener(new LoseFocusListener());
		
		repeatLabel[23] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[23].setText("Jeweils");
		repeatLabel[14] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[14].setText("Tage vorher anzeigen");
		repeatTextInput[8] = new Text(repeatGroup, SWT.BORDER);
		repeatTextInput[8].setTextLimit(3);
		repeatTextInput[8].addVerifyListener(new OnlyDigitsVerify());
		repeatLabel[15] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[15].setText("Zuletzt durchgeführt am ");
		repeatLabel[16] = new Label(repeatGroup, SWT.NONE);
		repeatLabel[16].setText("-");
		
		for (int i=0; i<=5; i++)
			repeatChoice[i].addSelectionListener(new RepeatTypeChangedListener());
		
		// Buttons 0 to 2 sit on the shell and buttons 3 to 5 inside the repeat group.
		// enableRepeatGui switches 3 to 5 together with the group.
		openCalendarButton = new Button[6];
		openCalendarButton[0] = new Button(parentComposite, SWT.PUSH | SWT.CENTER);
		openCalendarButton[0].setToolTipText("Startdatum im Kalender auswählen");
		
		openCalendarButton[1] = new Button(parentComposite, SWT.PUSH | SWT.CENTER);
		openCalendarButton[1].setToolTipText("geplantes Abschlussdatum im Kalender auswählen");
		
		openCalendarButton[2] = new Button(parentComposite, SWT.PUSH | SWT.CENTER);
		openCalendarButton[2].setToolTipText("tatsächliches Abschlussdatum im Kalender anzeigen");
		
		openCalendarButton[3] = new Button(repeatGroup, SWT.PUSH | SWT.CENTER);
		openCalendarButton[3].setToolTipText("Beginn des Zeitraums im Kalender auswählen");
		
		openCalendarButton[4] = new Button(repeatGroup, SWT.PUSH | SWT.CENTER);
		openCalendarButton[4].setToolTipText("Ende des Zeitraums im Kalender auswählen");
		
		openCalendarButton[5] = new Button(repeatGroup, SWT.PUSH | SWT.CENTER);
		openCalendarButton[5].setToolTipText("im Kalender anzeigen, wann die Tätigkeit zuletzt abgeschlossen wurde");
		
		for (int i=0; i<=5; i++) {
			openCalendarButton[i].setImage(parentGui.iconCalendar);
			openCalendarButton[i].addSelectionListener(new OpenCalendarListener());
		}
		
	}
	
	/**
	 * Aligns the created widgets for displaying. 
	 */
	private void arrangeWidgets() {
		// The layout is built from the bottom up. The two buttons sit at the bottom right, the
		// repeat group above cancel, the checkbox above the group, and the from/until/completed
		// row above the checkbox. The description fills the space between the priority combo and
		// that row.
		FormData formData;
		
		formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(0, 0);
		titleLabel.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(titleLabel, 5);
		formData.right = new FormAttachment(100, 0);
		comboPrio.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(titleLabel, 0, SWT.TOP);
		formData.left = new FormAttachment(comboPrio, 0, SWT.LEFT);
		prioLabel.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(titleLabel, 5);
		formData.right = new FormAttachment(comboPrio, -5);
		// The category combo sits left of the priority combo. titleText stretches from the left
		// edge up to the category combo on the same line.
		categoryCombo.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(titleLabel, 0, SWT.TOP);
		formData.left = new FormAttachment(categoryCombo, 0, SWT.LEFT);
		categoryLabel.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(categoryCombo, 0, SWT.CENTER);
		formData.right = new FormAttachment(categoryCombo, -5);
		formData.left = new FormAttachment(titleLabel, 0, SWT.LEFT);
		titleText.setLayoutData(formData);
		
		formData = new FormData();
		formData.bottom = new FormAttachment(100, 0);
		formData.right = new FormAttachment(100, 0);
		cancelButton.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(cancelButton, 0, SWT.TOP);
		formData.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
		okButton.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(0, 3);
		formData.left = new FormAttachment(0, 0);
		repeatChoice[0].setLayoutData(formData);
		
		formData = new FormData();
		formData.bottom = new FormAttachment(repeatChoice[0], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatChoice[0], 5);
		formData.width = 20;
		repeatLabel[17].setLayoutData(formData);

		formData = new FormData();
		formData.bottom = new FormAttachment(repeatLabel[17], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatLabel[17], 5);
		formData.width = 20;
		repeatTextInput[0].setLayoutData(formData);
		
		formData = new FormData();
		formData.bottom = new FormAttachment(repeatTextInput[0], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatTextInput[0], 5);
		repeatLabel[0].setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(repeatChoice[0], 7);
		formData.left = new FormAttachment(repeatChoice[0], 0, SWT.LEFT);
		repeatChoice[1].setLayoutData(formData);
		
		formData = new FormData();
		formData.bottom = new FormAttachment(repeatChoice[1], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatChoice[1], 5);
		repeatLabel[18].setLayoutData(formData);

		formData = new FormData();
		formData.bottom = new FormAttachment(repeatLabel[18], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatLabel[18], 5);
		repeatCombo[0].setLayoutData(formData);
		
		formData = new FormData();
		formData.bottom = new FormAttachment(repeatCombo[0], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatCombo[0], 5);
		repeatLabel[2].setLayoutData(formData);

		formData = new FormData();
		formData.bottom = new FormAttachment(repeatLabel[2], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatLabel[2], 5);
		formData.width = 20;
		repeatTextInput[1].setLayoutData(formData);
		
		formData = new FormData();
		formData.bottom = new FormAttachment(repeatTextInput[1], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatTextInput[1], 5);
		repeatLabel[3].setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(repeatChoice[1], 7);
		formData.left = new FormAttachment(repeatChoice[1], 0, SWT.LEFT);
		repeatChoice[2].setLayoutData(formData);
		
		formData = new FormData();
		formData.bottom = new FormAttachment(repeatChoice[2], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatChoice[2], 5);
		repeatLabel[19].setLayoutData(formData);

		formData = new FormData();
		formData.bottom = new FormAttachment(repeatLabel[19], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatLabel[19], 5);
		repeatCombo[4].setLayoutData(formData);
		
		formData = new FormData();
		formData.bottom = new FormAttachment(repeatCombo[4], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatCombo[4], 5);
		repeatLabel[4].setLayoutData(formData);

		formData = new FormData();
		formData.bottom = new FormAttachment(repeatLabel[4], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatLabel[4], 5);
		formData.width = 20;
		repeatTextInput[2].setLayoutData(formData);
		
		formData = new FormData();
		formData.bottom = new FormAttachment(repeatTextInput[2], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatTextInput[2], 5);
		repeatLabel[5].setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(repeatChoice[2], 7);
		formData.left = new FormAttachment(repeatChoice[2], 0, SWT.LEFT);
		repeatChoice[3].setLayoutData(formData);
		
		formData = new FormData();
		formData.bottom = new FormAttachment(repeatChoice[3], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatChoice[3], 5);
		repeatLabel[20].setLayoutData(formData);

		formData = new FormData();
		formData.bottom = new FormAttachment(repeatLabel[20], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatLabel[20], 5);
		repeatCombo[5].setLayoutData(formData);
		
		formData = new FormData();
		formData.bottom = new FormAttachment(repeatCombo[5], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatCombo[5], 5);
		repeatLabel[6].setLayoutData(formData);

		formData = new FormData();
		formData.bottom = new FormAttachment(repeatLabel[6], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatLabel[6], 5);
		formData.width = 20;
		repeatTextInput[3].setLayoutData(formData);
		
		formData = new FormData();
		formData.bottom = new FormAttachment(repeatTextInput[3], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatTextInput[3], 5);
		repeatLabel[7].setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(repeatChoice[3], 7);
		formData.left = new FormAttachment(repeatChoice[3], 0, SWT.LEFT);
		repeatChoice[4].setLayoutData(formData);
		
		formData = new FormData();
		formData.bottom = new FormAttachment(repeatChoice[4], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatChoice[4], 5);
		repeatLabel[21].setLayoutData(formData);
		
		formData = new FormData();
		formData.bottom = new FormAttachment(repeatLabel[21], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatLabel[21], 5);
		repeatCombo[3].setLayoutData(formData);

		formData = new FormData();
		formData.bottom = new FormAttachment(repeatCombo[3], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatCombo[3], 5);
		repeatCombo[1].setLayoutData(formData);

		formData = new FormData();
		formData.bottom = new FormAttachment(repeatCombo[1], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatCombo[1], 5);
		repeatLabel[8].setLayoutData(formData);

		formData = new FormData();
		formData.bottom = new FormAttachment(repeatLabel[8], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatLabel[8], 5);
		formData.width = 20;
		repeatTextInput[4].setLayoutData(formData);
		
		formData = new FormData();
		formData.bottom = new FormAttachment(repeatTextInput[4], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatTextInput[4], 5);
		repeatLabel[9].setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(repeatChoice[4], 7);
		formData.left = new FormAttachment(repeatChoice[4], 0, SWT.LEFT);
		repeatChoice[5].setLayoutData(formData);
		
		formData = new FormData();
		formData.bottom = new FormAttachment(repeatChoice[5], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatChoice[5], 5);
		repeatLabel[22].setLayoutData(formData);

		formData = new FormData();
		formData.bottom = new FormAttachment(repeatLabel[22], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatLabel[22], 5);
		repeatCombo[2].setLayoutData(formData);
		
		formData = new FormData();
		formData.bottom = new FormAttachment(repeatCombo[2], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatCombo[2], 5);
		repeatLabel[10].setLayoutData(formData);

		formData = new FormData();
		formData.bottom = new FormAttachment(repeatLabel[10], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatLabel[10], 5);
		formData.width = 20;
		repeatTextInput[5].setLayoutData(formData);
		
		formData = new FormData();
		formData.bottom = new FormAttachment(repeatTextInput[5], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatTextInput[5], 5);
		repeatLabel[11].setLayoutData(formData);	
		
		formData = new FormData();
		formData.top = new FormAttachment(repeatChoice[5], 20);
		formData.left = new FormAttachment(repeatChoice[5], 0, SWT.LEFT);
		repeatLabel[12].setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(repeatLabel[12], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatLabel[12], 5);
		formData.width = 60;
		repeatTextInput[6].setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(repeatTextInput[6], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatTextInput[6], 5);
		openCalendarButton[3].setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(openCalendarButton[3], 0, SWT.CENTER);
		formData.left = new FormAttachment(openCalendarButton[3], 10);
		repeatLabel[13].setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(repeatLabel[13], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatLabel[13], 5);
		formData.width = 60;
		repeatTextInput[7].setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(repeatTextInput[7], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatTextInput[7], 5);
		openCalendarButton[4].setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(openCalendarButton[4], 8);
		formData.left = new FormAttachment(repeatLabel[12], 0, SWT.LEFT);
		repeatLabel[23].setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(repeatLabel[23], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatLabel[23], 5);
		formData.width = 20;
		repeatTextInput[8].setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(repeatTextInput[8], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatTextInput[8], 5);
		repeatLabel[14].setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(repeatLabel[14], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatLabel[14], 40);
		repeatLabel[15].setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(repeatLabel[15], 0, SWT.CENTER);
		formData.left = new FormAttachment(repeatLabel[15], 5);
		formData.width = 55;
		repeatLabel[16].setLayoutData(formData);
		
		formData = new FormData();
		formData.left = new FormAttachment(repeatLabel[16], 5);
		formData.top = new FormAttachment(repeatLabel[16], 0, SWT.CENTER);
		openCalendarButton[5].setLayoutData(formData);
		
		formData = new FormData();
		// The group is indented 30 pixels and sits 5 pixels above the buttons.
		formData.left = new FormAttachment(0, 30);
		formData.bottom = new FormAttachment(cancelButton, -5);
		// Packing first gives the group its real size before the shell opens. enableRepeatGui
		// reads repeatGroup.getSize() to shrink the still invisible shell.
		repeatGroup.pack();
		repeatGroup.setLayoutData(formData);
		
		formData = new FormData();
		formData.bottom = new FormAttachment(repeatGroup, -5);
		formData.left = new FormAttachment(repeatGroup, 0, SWT.LEFT);
		activateRepeat.setLayoutData(formData);
		
		formData = new FormData();
		formData.bottom = new FormAttachment(activateRepeat, -5);
		formData.right = new FormAttachment(100, 0);
		openCalendarButton[2].setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(openCalendarButton[2], 0, SWT.CENTER);
		formData.right = new FormAttachment(openCalendarButton[2], -5);
		formData.width = 55;
		completedText.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(completedText, 0, SWT.CENTER);
		formData.right = new FormAttachment(completedText, -5);
		completedLabel.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(completedLabel, 0, SWT.CENTER);
		// The from label is centred on the completed label, so from, until and completed share one
		// row.
		formData.left = new FormAttachment(titleLabel, 0, SWT.LEFT);
		fromLabel.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(fromLabel, 0, SWT.CENTER);
		formData.left = new FormAttachment(fromLabel, 5, SWT.RIGHT);
		formData.width = 60;
		fromText.setLayoutData(formData);
				
		formData = new FormData();
		formData.top = new FormAttachment(fromText, 0, SWT.CENTER);
		formData.left = new FormAttachment(fromText, 5);
		openCalendarButton[0].setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(fromLabel, 0, SWT.CENTER);
		formData.left = new FormAttachment(openCalendarButton[0], 15, SWT.RIGHT);
		untilLabel.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(untilLabel, 0, SWT.CENTER);
		formData.left = new FormAttachment(untilLabel, 5, SWT.RIGHT);
		formData.width = 60;
		untilText.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(untilText, 0, SWT.CENTER);
		formData.left = new FormAttachment(untilText, 5);
		openCalendarButton[1].setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(comboPrio, 5);
		formData.left = new FormAttachment(titleLabel, 0, SWT.LEFT);
		descriptionLabel.setLayoutData(formData);
        
		formData = new FormData();
		formData.top = new FormAttachment(descriptionLabel, 5);
		formData.left = new FormAttachment(titleLabel, 0, SWT.LEFT);
		formData.right = new FormAttachment(100, 0);
		// Attaching the bottom to the completed calendar button lets the description take all
		// remaining height.
		formData.bottom = new FormAttachment(openCalendarButton[2], -5);
		descriptionArea.setLayoutData(formData);
		
	}

	/**
	 * Enables or disables selected input
	 * elements cummulated in a *choice 
	 * element of the choice board.
	 * @param choice the choice element
	 * (e.g. the number of days interval-
	 * choice button); if 0 is given, then
	 * all repeating elements will be set
	 * in the same <code>enable</code>
	 * state and the whole repeating
	 * gui is set
	 * @param enable state of the repeating
	 * selection
	 */
	private void enableRepeatGui(int choice, boolean enable) {
		switch (choice) {
		
			case 0:
				// Case 0 switches the group, all six radio buttons and the shared begin, end and
				// show-days widgets. The inputs inside each row are left to cases 1 to 6.
				repeatGroup.setEnabled(enable);
				repeatChoice[0].setEnabled(enable);
				repeatChoice[1].setEnabled(enable);
				repeatChoice[2].setEnabled(enable);
				repeatChoice[3].setEnabled(enable);
				repeatChoice[4].setEnabled(enable);
				repeatChoice[5].setEnabled(enable);
				repeatLabel[12].setEnabled(enable);
				repeatLabel[13].setEnabled(enable);
				repeatLabel[14].setEnabled(enable);
				repeatLabel[15].setEnabled(enable);
				repeatLabel[16].setEnabled(enable);
				repeatLabel[23].setEnabled(enable);
				repeatTextInput[6].setEnabled(enable);
				repeatTextInput[7].setEnabled(enable);
				repeatTextInput[8].setEnabled(enable);
				enableCalendarButtons(enable);
				repeatGroup.setVisible(enable);
				
				int shellSizeX = shell.getSize().x;
				int shellSizeY = shell.getSize().y;
				
				// The checkbox's FormData is changed in place and set again so that the layout
				// uses the new attachments.
				FormData formData = (FormData)activateRepeat.getLayoutData();
				
				if (enable) {
					formData.bottom = new FormAttachment(repeatGroup, -5);
					formData.top = null;
					
					// Before the shell opens it is not yet visible, and its 600 pixel height
					// already leaves room for the group. So it only grows when the checkbox is
					// switched on later.
					if (shell.isVisible())
						shellSizeY += repeatGroup.getSize().y + activateRepeat.getSize().y + 10;
				} else {
					// With the group hidden, the checkbox moves down to the row of the two
					// buttons. Top and bottom attachments are swapped so that only one of them is
					// set at a time.
					formData.top = new FormAttachment(cancelButton, 0, SWT.TOP);
					formData.bottom = null;

					// This shrink happens whether or not the shell is shown. For a task without
					// repeat, displayTaskData does it once before opening. With a group 200 high
					// and a checkbox 20 high, the height drops from 600 to 600 - (200 + 20 + 10) =
					// 370.
					shellSizeY -= repeatGroup.getSize().y + activateRepeat.getSize().y + 10;
				}
				
				activateRepeat.setLayoutData(formData);
				
				// Height changes by the group plus the checkbox plus 10 pixels of spacing; the
				// width is kept.
				shell.setSize(shellSizeX, shellSizeY);
				
				break;
			case 1:
				repeatLabel[17].setEnabled(enable);
				repeatLabel[0].setEnabled(enable);
				repeatTextInput[0].setEnabled(enable);
				break;
			case 2:
				repeatLabel[18].setEnabled(enable);
				repeatLabel[3].setEnabled(enable);
				repeatLabel[2].setEnabled(enable);
				repeatCombo[0].setEnabled(enable);
				repeatTextInput[1].setEnabled(enable);
				break;
			case 3:
				repeatLabel[19].setEnabled(enable);
				repeatLabel[4].setEnabled(enable);
				repeatLabel[5].setEnabled(enable);
				repeatCombo[4].setEnabled(enable);
				repeatTextInput[2].setEnabled(enable);
				break;
			case 4:
				repeatLabel[20].setEnabled(enable);
				repeatLabel[6].setEnabled(enable);
				repeatLabel[7].setEnabled(enable);
				repeatCombo[5].setEnabled(enable);
				repeatTextInput[3].setEnabled(enable);
				
				break;
			case 5:
				repeatLabel[21].setEnabled(enable);
				repeatLabel[8].setEnabled(enable);
				repeatLabel[9].setEnabled(enable);
				repeatCombo[1].setEnabled(enable);
				repeatCombo[3].setEnabled(enable);
				repeatTextInput[4].setEnabled(enable);
				break;
			case 6:
				repeatLabel[22].setEnabled(enable);
				repeatLabel[10].setEnabled(enable);
				repeatLabel[11].setEnabled(enable);
				repeatCombo[2].setEnabled(enable);
				repeatTextInput[5].setEnabled(enable);
				break;
		
		}
	
	}
	
	/**
	 * Enables or disables the open-calendar-buttons
	 * depending on the currently opened calendar and
	 * other calendar buttons.
	 * If there's no calendar opened, the valid text
	 * input will be checked.
	 * @param enable turn the buttons on or off
	 */
	private void enableCalendarButtons(boolean enable) {
		// While a calendar is open, only the button that opened it stays enabled, so no second
		// calendar can be started from another field.
		if (cal != null) {
			for (int i=0; i<6; i++) {
				if (i==calButtonNr)
					openCalendarButton[i].setEnabled(true);
				else
					openCalendarButton[i].setEnabled(false);
			}
		} else {
			// With no calendar open, the from and until buttons are always enabled. The completed
			// button is enabled only for a non-special completion date. The last-completed button
			// is enabled only when its label parses as a date and enable is true.
			for (int i=0; i<2; i++)
				openCalendarButton[i].setEnabled(true);
			if (task.getCompleted().isSpecial())
				openCalendarButton[2].setEnabled(false);
			else
				openCalendarButton[2].setEnabled(true);
			for (int i=3; i<5; i++)
				openCalendarButton[i].setEnabled(enable);
			if (Util.textToDate(repeatLabel[16].getText()) != null)
				openCalendarButton[5].setEnabled(enable);
			else
				openCalendarButton[5].setEnabled(false);
		}
	}
	
	/**
	 * Puts all task data from the
	 * <code>task</code> in the
	 * text and edit fields.
	 */
	private void displayTaskData() {
		titleText.setText(task.getTitle());
		fromText.setText(task.getFrom().toString());
		untilText.setText(task.getUntil().toString());
		completedText.setText(task.getCompleted().toString());
		
		// No calendar is offered for a completion date that is a special Datum.
		if (task.getCompleted().isSpecial())
			openCalendarButton[2].setEnabled(false);
		
		// The priority value is used directly as the combo index.
		comboPrio.select(task.getPriority());
		
		// A read-only combo only shows text that is one of its items. A category missing from the
		// list is therefore added at the top so the task's category can still be shown and kept.
		if (!parentGui.mainMachdas.getCategories().doesExist(task.getCategory()))
			// Category was deleted earlier
			categoryCombo.add(task.getCategory(), 0);
		categoryCombo.setText(task.getCategory());
		
		descriptionArea.setText(task.getDescription());
		
		// All six rows start disabled. Further down, only the row of the stored repeat base is
		// enabled again.
		for (int i=1; i<=6; i++)
			enableRepeatGui(i, false);
		
		if (task.getRepeat() != null) {
			enableRepeatGui(0, true);
			Repeat repeat = task.getRepeat();
			
			activateRepeat.setSelection(true);
			// Repeat bases run from 1 to 6 and map onto repeatChoice[0] to repeatChoice[5].
			// enableRepeatGui uses the same numbers 1 to 6 for the rows.
			repeatChoice[repeat.getRepeatBase()-1].setSelection(true);
			repeatTextInput[6].setText(repeat.getBegin().toString());
			repeatTextInput[7].setText(repeat.getEnd().toString());
			repeatTextInput[8].setText(Integer.toString(repeat.getShowForXdays()));
			repeatLabel[16].setText(repeat.getLastCompleted().toString());
			
			if (repeat.getLastCompleted().isSpecial())
				openCalendarButton[5].setEnabled(false);
			else
				openCalendarButton[5].setEnabled(true);
			
			switch (repeat.getRepeatBase()) {
				case Repeat.EVERYXDAY:
					repeatTextInput[0].setText(Integer.toString(repeat.getValue()));
					enableRepeatGui(1, true);
					break;
				case Repeat.DAYOFTHEWEEK:
					// Adding comboOffset (-1) turns the stored one-based value back into a combo
					// index, so value 3 selects index 2. If the index is out of range, SWT leaves
					// the selection unchanged.
					repeatCombo[0].select(repeat.getValue()+comboOffset);
					repeatTextInput[1].setText(Integer.toString(repeat.getInterval()));
					enableRepeatGui(2, true);
					break;
				case Repeat.DAYOFTHEMONTH:
					repeatCombo[4].select(repeat.getValue()+comboOffset);
					repeatTextInput[2].setText(Integer.toString(repeat.getInterval()));
					enableRepeatGui(3, true);
					break;
				case Repeat.DAYBEFOREMONTHSEND:
					repeatCombo[5].select(repeat.getValue()+comboOffset);
					repeatTextInput[3].setText(Integer.toString(repeat.getInterval()));
					enableRepeatGui(4, true);
					break;
				case Repeat.XWEEKYDAYOFTHEMONTH:
					repeatCombo[3].select(repeat.getCodedWeek()+comboOffset);
					repeatCombo[1].select(repeat.getCodedDay()+comboOffset);
					repeatTextInput[4].setText(Integer.toString(repeat.getInterval()));
					enableRepeatGui(5, true);
					break;
				case Repeat.LASTXDAYOFTHEMONTH:
					repeatCombo[2].select(repeat.getValue()+comboOffset);
					repeatTextInput[5].setText(Integer.toString(repeat.getInterval()));
					enableRepeatGui(6, true);
					break;
			}
		} else {
			// The first row is preselected so that switching the checkbox on later always has a
			// repeat type chosen.
			repeatChoice[0].setSelection(true);
			// Hides the group and shrinks the shell before it is opened.
			enableRepeatGui(0, false);
		}
	}
	
	/**
	 * @return the title of the task
	 * in the text field
	 */
	private String getTitle() {
		return titleText.getText();
	}
	
	/**
	 * @return the value of the <code>from</code> text field,
	 * if the field does not contain a valid date a
	 * <code>Datum(null)</code> is returned
	 */
	private Datum getFrom() {
		return Util.textToDatum(fromText.getText());
	}
	
	/**
	 * @return the value of the <code>until</code> text field,
	 * if the field does not contain a valid date a
	 * <code>Datum(null)</code> is returned
	 */
	private Datum getUntil() {
		return Util.textToDatum(untilText.getText());
	}
	
	/**
	 * @return the category of the task
	 * in the selected combo box
	 */
	private String getCategory() {
		return categoryCombo.getText();
	}
	
	/**
	 * @return the task priority in the
	 * text field
	 * @see Priority
	 */
	private int getPriority() {
		return comboPrio.getSelectionIndex();	// direct match to priority class values --> no offset
	}
	
	/**
	 * @return the task description in the
	 * text field
	 */
	private String getDescription() {
		return descriptionArea.getText();
	}
	
	/**
	 * @return the repeat whose repeatBase is not "once"
	 * or <code>null</code> if the repeat button is unchecked
	 * @see Repeat
	 */
	private Repeat getRepeat() {
		if (activateRepeat.getSelection()) {
			
			Repeat repeat;
			// Task.getRepeat returns a copy, so the task's own repeat changes only when the data
			// is saved with setRepeat.
			if (task.getRepeat() == null)
				repeat = new Repeat();
			else
				repeat = task.getRepeat();
			
			if (repeatChoice[0].getSelection()) {
				repeat.setRepeatBase(Repeat.EVERYXDAY);
				try {
					repeat.setValue(Integer.parseInt(repeatTextInput[0].getText()));
				} catch (Exception e) {
					// An empty or unparsable day count falls back to 1. The intervals below do the
					// same.
					repeat.setValue(1);
				}
			}
			else if (repeatChoice[1].getSelection()) {
				repeat.setRepeatBase(Repeat.DAYOFTHEWEEK);
				// Subtracting repeatChoicesOffset (-1) turns the zero-based combo index into the
				// one-based value that Repeat stores. The third entry, index 2, is saved as value
				// 3. displayTaskData reverses this with comboOffset.
				repeat.setValue(repeatCombo[0].getSelectionIndex()-repeatChoicesOffset);
				try {
					repeat.setInterval(Integer.parseInt(repeatTextInput[1].getText()));
				} catch (Exception e) {
					repeat.setInterval(1);
				}
			}
			else if (repeatChoice[2].getSelection()) {
				repeat.setRepeatBase(Repeat.DAYOFTHEMONTH);
				repeat.setValue(repeatCombo[4].getSelectionIndex()-repeatChoicesOffset);
				try {
					repeat.setInterval(Integer.parseInt(repeatTextInput[2].getText()));
				} catch (Exception e) {
					repeat.setInterval(1);
				}
			}
			else if (repeatChoice[3].getSelection()) {
				repeat.setRepeatBase(Repeat.DAYBEFOREMONTHSEND);
				repeat.setValue(repeatCombo[5].getSelectionIndex()-repeatChoicesOffset);
				try {
					repeat.setInterval(Integer.parseInt(repeatTextInput[3].getText()));
				} catch (Exception e) {
					repeat.setInterval(1);
				}
			}
			else if (repeatChoice[4].getSelection()) {
				repeat.setRepeatBase(Repeat.XWEEKYDAYOFTHEMONTH);
				// Both the week of month and the weekday are turned from index into one-based
				// value. Picking "2." and the fourth weekday entry gives setCodedValue(2, 4).
				repeat.setCodedValue(repeatCombo[3].getSelectionIndex()-repeatChoicesOffset, 
									 repeatCombo[1].getSelectionIndex()-repeatChoicesOffset);
				try {
					repeat.setInterval(Integer.parseInt(repeatTextInput[4].getText()));
				} catch (Exception e) {
					repeat.setInterval(1);
				}
			}
			else if (repeatChoice[5].getSelection()) {
				repeat.setRepeatBase(Repeat.LASTXDAYOFTHEMONTH);
				repeat.setValue(repeatCombo[2].getSelectionIndex()-repeatChoicesOffset);
				try {
					repeat.setInterval(Integer.parseInt(repeatTextInput[5].getText()));
				} catch (Exception e) {
					repeat.setInterval(1);
				}
			}
			
			// Invalid begin or end text is stored as whatever Util.textToDatum returns for it; no
			// backup is applied here.
			repeat.setBegin(Util.textToDatum(repeatTextInput[6].getText()));
			repeat.setEnd(Util.textToDatum(repeatTextInput[7].getText()));
			try {
				repeat.setShowForXdays(Integer.parseInt(repeatTextInput[8].getText()));
			} catch (Exception e) {
				// An empty "days before" field means 0 days of advance display.
				repeat.setShowForXdays(0);
			}
			return repeat;
		}
		return null;
	}
	
	/**
	 * Saves all changes made in the displayed task
	 * into the internal <code>task</code> as well as
	 * into the according <code>guiTaskList</code>.
	 */
	private void saveTaskData() {
		task.setTitle(getTitle());
		task.setFrom(getFrom());
		task.setUntil(getUntil());
		
		task.setCategory(getCategory());
		task.setPriority(getPriority());
		task.setDescription(getDescription());
		task.setRepeat(getRepeat());
		
		parentGui.taskList.taskChanged(task);		// GUI task list update
	}
	
	/**
	 * Compares internal <code>task</code> with
	 * the displayed data to find out whether 
	 * the task data has changed. In the case
	 * it has changed <code>true</code> is
	 * returned, otherwise <code>false</code>.
	 * @return whether the task data has changed 
	 */
	private boolean taskHasChanged() {
		// A multi-line Text may return "\r\n" line breaks. Removing "\r" keeps a description that
		// differs only in line endings from counting as a change.
		if (   !getTitle().equals(task.getTitle())
			|| !getDescription().replaceAll("\r","").equals(task.getDescription())
			|| !getFrom().equals(task.getFrom())
			|| !getUntil().equals(task.getUntil())
			|| !getCategory().equals(task.getCategory())
			|| getPriority() != task.getPriority() )
			return true;
		
		if (   getRepeat() != null
			&& task.getRepeat() != null ) {
			return (!getRepeat().equals(task.getRepeat()));
		} else {
			// Here at most one of the two repeats is non-null, so inequality means the repeat was
			// switched on or off.
			if (getRepeat() != task.getRepeat())
				return true;
		}
		return false;
	}
	
	/**
	 * Verifies if the text of the given text field
	 * contains a valid date. If not, the date is set
	 * to a backup Datum (<code>fromDate</code> or 
	 * <code>beginDate</code>) for the fields that have one. 
	 * @param text the text field to verify
	 */
	private void verifyDate(Text text) {
		Datum date = Util.textToDatum(text.getText());
		
		// Only the from field and the repeat begin field have a backup. In any other field, an
		// invalid entry is replaced by the special Datum's own text.
		if (date.isSpecial()) {
			if (text == fromText)
				date = fromDate;
			else if (text == repeatTextInput[6])
				date = beginDate;
		}
		// A valid entry is also written back, reformatted into Datum's own text.
		text.setText(date.toString());
	}
	
	/**
	 * Activate-Repeat-Listener.
	 * Ensures that the repeat-gui is only used
	 * when the repeat-check box is checked.
	 * Fills the begin and end text fields
	 * if the checkbox is checked and the begin
	 * text field is still empty.
	 */
	class ActivateRepeatListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent selectionEvent) {}
		public void widgetSelected(SelectionEvent selectionEvent) {
			// The whole group follows the checkbox. Then only the row of the selected radio button
			// is enabled; the other rows stay disabled.
			enableRepeatGui(0, activateRepeat.getSelection());
			for (int i=1; i<=6; i++)
				if (repeatChoice[i-1].getSelection())
					enableRepeatGui(i, activateRepeat.getSelection());
			
			// Begin and end are filled only while the begin field is still empty, so dates already
			// entered are kept.
			if (   activateRepeat.getSelection() 
				&& repeatTextInput[6].getCharCount() == 0) {
				repeatTextInput[6].setText(beginDate.toString());
				repeatTextInput[7].setText("-");
			}
		}
	}
	
	/**
	 * Date text key listener
	 * verifies the date after
	 * [RETURN] has been pressed in
	 * one of the text boxes.
	 */
	class EnterPressListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent selectionEvent) {
			verifyDate((Text)selectionEvent.getSource());
		}
		public void widgetSelected(SelectionEvent selectionEvent) {}
	}
	
	/**
	 * Removes invalid characters from the
	 * date text field. Accepted characters 
	 * are: 0-9 and "." and "-".
	 */
	class OnlyDigitsAndLimiterVerify implements VerifyListener {
		public void verifyText(VerifyEvent verifyEvent) {
			// SWT passes setText through verify listeners too, so every text written into a date
			// field, including the "-" put into the end field, must match this pattern. An empty
			// text from a deletion matches as well.
			verifyEvent.doit = verifyEvent.text.matches("[\\-0-9\\.]*");
		}
	}
	
	/**
	 * Removes invalid digits from the
	 * text fields for intervals.
	 */
	class OnlyDigitsVerify implements VerifyListener {
		public void verifyText(VerifyEvent verifyEvent) {
			// Only the inserted text is checked, and deletions send an empty string that passes.
			// With the 3-character limit a field holds at most 999, so getRepeat's parse failures
			// come mainly from an empty field.
			verifyEvent.doit = verifyEvent.text.matches("[0-9]*");
		}
	}
	
	/**
	 * Closing-Task-Listener.
	 * When the task has been changed it asks
	 * whether the changes should be saved
	 * before the editor is closed.
	 */
	class ShellCloseListener implements ShellListener {
		
		public void shellActivated(ShellEvent shellEvent) {}
		public void shellDeactivated(ShellEvent shellEvent) {}
		public void shellDeiconified(ShellEvent shellEvent) {}
		public void shellIconified(ShellEvent shellEvent) {}
		public void shellClosed(ShellEvent shellEvent) {
			// For an unchanged task doit is left as it is, and the shell closes without a prompt.
			if (taskHasChanged()) {
				// Brings the editor forward before the prompt, which matters when closing is
				// started from elsewhere, as in CloseAll.
				setFocus();
				MessageBox mb = new MessageBox(shell, 
											   SWT.ICON_QUESTION|SWT.YES|SWT.NO|SWT.CANCEL);
				mb.setText("Bearbeitungsfenster schließen");
				mb.setMessage("Änderung der Tätigkeit " + getTitle() + " übernehmen?");
				switch (mb.open()) {
					case SWT.YES:						// save
						shellEvent.doit = true;			// but close also
						saveTaskData();
						// New tasks are handed to the main program as additions, existing ones as
						// changes.
						if (isNewTask) {
							parentGui.mainMachdas.guiTaskAdded(task);
							parentGui.mainMachdas.guiChangeTasks();
						} else
							parentGui.taskChanged(task);
						shell.dispose();						
						break;
					case SWT.NO:						// don't save
						shellEvent.doit = true;			// but close also
						shell.dispose();
						break;
					case SWT.CANCEL:					// don't close this editor
						// Keeps the shell open. CloseAll sees the unchanged editor count and
						// stops.
						shellEvent.doit = false;
						break;
				}
			}
		}
	}
	
	/**
	 * Exit-Task-Button-Listener.
	 * Closes the shell (--> ShellCloseListener)
	 */
	class ExitListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent selectionEvent) {}
		public void widgetSelected(SelectionEvent selectionEvent) {
			shell.close();
		}
	}
	
	/**
	 * Repeat-Gui-Listener
	 * Enables/Disables tasks repeat choices.
	 */
	class RepeatTypeChangedListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent selectionEvent) {}
		public void widgetSelected(SelectionEvent selectionEvent) {
			// A radio group fires a selection event both for the button losing the selection and
			// for the one gaining it. Only the gaining event is handled, so the rows are updated
			// once.
			if (((Button)selectionEvent.getSource()).getSelection()) {
				// i runs from 1 to 6 to match the row numbers of enableRepeatGui, hence
				// repeatChoice[i-1].
				for (int i=1; i<=6; i++)
					enableRepeatGui(i, repeatChoice[i-1].getSelection());
			}
		}
	}
	
	/**
	 * Save-Task-Button-Listener
	 * Saves Repeat and Task data.
	 */
	class SaveDataListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent selectionEvent) {}
		public void widgetSelected(SelectionEvent selectionEvent) {
			saveTaskData();
			if (isNewTask)
				parentGui.handleAddTaskRequest(task);
			else
				parentGui.taskChanged(task);
			// Disposes directly instead of calling close(), so the save prompt in
			// ShellCloseListener is skipped after the data has just been saved.
			shell.dispose();
		}
	}
	
	/**
	 * Open-Calendar-Button-Listener
	 * Opens a shell containing a GuiCalendar
	 * for selecting a specific date.
	 * Checks also if earlier shell is still
	 * opened, and if there is none
	 * creates & opens one, in the other
	 * case the shell is put to top.
	 */
	class OpenCalendarListener implements SelectionListener {

		public void widgetDefaultSelected(SelectionEvent selectionEvent) {}
		public void widgetSelected(SelectionEvent selectionEvent) {
			if (cal == null) {
				Button sourceButton = (Button)selectionEvent.getSource();
				
				// Finds the index of the clicked button. The source must be one of the six entries
				// of openCalendarButton.
				for (calButtonNr=0; sourceButton!=openCalendarButton[calButtonNr]; calButtonNr++);

				calShell = new Shell(shell, SWT.BORDER | SWT.TITLE | SWT.CLOSE | SWT.MIN);
				calShell.setImage(parentGui.icon);
				
				// Each case sets the date the calendar shows first and passes the matching
				// from/until or begin/end pair as the pickable range.
				switch (calButtonNr) {
					case 0:
						cal = new GuiCalendar(calShell, Util.textToDatum(fromText.getText()),							// date to display 
											  Util.textToDatum(fromText.getText()), Util.textToDatum(untilText.getText()),	// range for picking a date
											  parentGui.mainMachdas.getConfiguration().displayCalendarWeek);
						calShell.setText("Von auswählen");
						break;
					case 1:
						// The until calendar opens at the until date if one is set. Otherwise it
						// opens at today when the from date is missing or already past, and else
						// at the from date.
						if (Util.textToDate(untilText.getText()) != null)
							cal = new GuiCalendar(calShell, Util.textToDatum(untilText.getText()), 							// date to display 
								  				  Util.textToDatum(fromText.getText()), Util.textToDatum(untilText.getText()),	// range for picking the date
								  				  parentGui.mainMachdas.getConfiguration().displayCalendarWeek);
						else if (Util.textToDate(fromText.getText()) == null
								 || Util.textToDate(fromText.getText()).before(Util.getToday()))
							cal = new GuiCalendar(calShell, Util.getTodayDatum(), 											// date to display
								  				  Util.textToDatum(fromText.getText()), Util.textToDatum(untilText.getText()),	// range for picking the date
								  				  parentGui.mainMachdas.getConfiguration().displayCalendarWeek);
						else
							cal = new GuiCalendar(calShell, Util.textToDatum(fromText.getText()), 							// date to display
								  				  Util.textToDatum(fromText.getText()), Util.textToDatum(untilText.getText()),	// range for picking the date
								  				  parentGui.mainMachdas.getConfiguration().displayCalendarWeek);
						calShell.setText("Bis auswählen");
						break;
					case 2:
						cal = new GuiCalendar(calShell, Util.textToDatum(completedText.getText()), 							// date to display
											  Util.textToDatum(fromText.getText()), Util.textToDatum(untilText.getText()),	// range for picking the date
											  parentGui.mainMachdas.getConfiguration().displayCalendarWeek);
						calShell.setText("Abgeschlossen am");
						break;
					case 3:
						cal = new GuiCalendar(calShell, Util.textToDatum(repeatTextInput[6].getText()), 						// date to display
								  			  Util.textToDatum(repeatTextInput[6].getText()), Util.textToDatum(repeatTextInput[7].getText()),	// range for picking the date
								  			  parentGui.mainMachdas.getConfiguration().displayCalendarWeek);
						calShell.setText("Beginn ab auswählen");
						break;
					case 4:
						// With no end date set, the end calendar opens at the begin date.
						if (Util.textToDate(repeatTextInput[7].getText()) != null) 
							cal = new GuiCalendar(calShell, Util.textToDatum(repeatTextInput[7].getText()), 						// date to display
									  			  Util.textToDatum(repeatTextInput[6].getText()), Util.textToDatum(repeatTextInput[7].getText()),	// range for picking the date
									  			  parentGui.mainMachdas.getConfiguration().displayCalendarWeek);
						else 
							cal = new GuiCalendar(calShell, Util.textToDatum(repeatTextInput[6].getText()), 						// date to display
									  			  Util.textToDatum(repeatTextInput[6].getText()), Util.textToDatum(repeatTextInput[7].getText()),	// range for picking the date
									  			  parentGui.mainMachdas.getConfiguration().displayCalendarWeek);
						calShell.setText("Ende zum auswählen");
						break;
					case 5:
						cal = new GuiCalendar(calShell, Util.textToDatum(repeatLabel[16].getText()), 						// date to display
								  			  Util.textToDatum(repeatTextInput[6].getText()), Util.textToDatum(repeatTextInput[7].getText()),	// range for picking the date
								  			  parentGui.mainMachdas.getConfiguration().displayCalendarWeek);
						calShell.setText("Zuletzt durchgeführt am");
						break;
				}

				// cal was assigned just above, so enableCalendarButtons takes the branch that
				// ignores its argument and leaves only the opening button enabled.
				enableCalendarButtons(repeatChoice[0].getSelection());
				// Disposing calShell, also when the user closes it, hands the picked date back
				// through CloseCalendarListener.
				calShell.addDisposeListener(new CloseCalendarListener());
				calShell.pack();
				calShell.open();
			} else {
				// cal is non-null while a calendar shell exists, so a further click only brings
				// that shell to the front.
				parentGui.infoMessage("Der Kalender zur Datumsauswahl ist bereits geöffnet.", true);
				calShell.setMinimized(false);
				calShell.setFocus();				
			}
		}
	}
	
	/**
	 * Takes over the date picked in the calendar
	 * into the field whose button opened it.
	 */
	class CloseCalendarListener implements DisposeListener {
		public void widgetDisposed(DisposeEvent disposeEvent) {
			Datum date = cal.getDate();
			if (date.isNormal()) {	// ignore special dates
				// Only buttons 0, 1, 3 and 4 write a date back. Buttons 2 and 5 open the completed
				// and last-completed dates for viewing only.
				switch (calButtonNr) {
					case 0:	fromText.setText(date.toString()); break;
					case 1:	untilText.setText(date.toString()); break;
					case 3:	repeatTextInput[6].setText(date.toString()); break;
					case 4:	repeatTextInput[7].setText(date.toString()); break;
				}
			}
			// cal is cleared before enableCalendarButtons so that it takes the branch for no open
			// calendar and restores the normal button states.
			cal = null;
			enableCalendarButtons(activateRepeat.getSelection());
		}
	}

	/**
	 * Date field lose focus listener.
	 * Get's invoked when the focus is
	 * removed from a date text field
	 * and checks if the field has valid 
	 * input.
	 */
	class LoseFocusListener implements FocusListener {

		public void focusGained(FocusEvent focusEvent) {}
		public void focusLost(FocusEvent focusEvent) {
			verifyDate((Text)focusEvent.getSource());
		}
		
	}
}
