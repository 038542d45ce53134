package ml.machdas;

import net.sf.paperclips.CellBackgroundProvider;
import net.sf.paperclips.DefaultGridLook;
import net.sf.paperclips.EmptyPrint;
import net.sf.paperclips.GridLook;
import net.sf.paperclips.GridPrint;
import net.sf.paperclips.LineBorder;
import net.sf.paperclips.Margins;
import net.sf.paperclips.PageDecoration;
import net.sf.paperclips.PageNumber;
import net.sf.paperclips.PageNumberFormat;
import net.sf.paperclips.PageNumberPrint;
import net.sf.paperclips.PagePrint;
import net.sf.paperclips.PaperClips;
import net.sf.paperclips.Print;
import net.sf.paperclips.PrintJob;
import net.sf.paperclips.TextPrint;
import net.sf.paperclips.TextStyle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Shell;

/**
 * This class prints out a task list either with an overview over the tasks,
 * containg less information or in a more detailed manner. Use always the public
 * method: printOverview for the overview and printDetail for the detail mode.
 * The printer configuration passed to these methods can be obtained with the
 * method printerConfigurationDialog.
 */
public class PrintTaskList {

	/**
	 * the style of the headline of the page
	 */
	private TextStyle headlineStyle;
	private TextStyle footerStyle;
	private TextStyle normalStlye;
	private TextStyle tableHeadlinesStyle;

	private RGB headlineColor;
	private RGB contentColor;

	private PrintJob printJob;

	/**
	 * The size of the margins
	 */
	private Margins pageMargin;

	/**
	 * a reference to the main Machdas object
	 */
	private Machdas mainMachdas;

	/**
	 * the paperclips grid for the main page
	 */
	private GridPrint pageGrid;

	/**
	 * the paperclips grid for the main table
	 */
	private GridPrint tableGrid;

	/**
	 * the main table look
	 */
	private DefaultGridLook mainTableLook;

	/**
	 * the front end page
	 */
	private PagePrint page;

	/**
	 * starts the printer configuration dialog.
	 * 
	 * @return a printerconfiguration object containing the the configuration
	 * 
	 */
	public static PrinterConfiguration printerConfigurationDialog(GUI gui,
			PrinterConfiguration oldConfig) {

		Shell dialogShell = new Shell();
		PrintDialog printerDialog = new PrintDialog(dialogShell, 32);
		printerDialog.setText("Drucker konfigurieren");
		printerDialog.setScope(oldConfig.scope);
		printerDialog.setPrintToFile(oldConfig.printToFile);
		// If the dialog is cancelled, the resulting null is turned by the PrinterConfiguration
		// constructor into default printer data with SELECTION scope.
		PrinterData printerData = printerDialog.open();
		dialogShell.dispose();
		PrinterConfiguration newConfig = new PrinterConfiguration(printerData);

		// check for unwanted print page range
		if (newConfig.scope == PrinterConfiguration.PAGE_RANGE) {
			gui
					.infoBox("Seitenauswahl wird nicht unterstützt. "
							+ "Bitte markieren Sie die Tätigkeiten für den Ausdruck.");
			newConfig.scope = PrinterConfiguration.SELECTION;
		}

		return newConfig;
	}

	/**
	 * creates all text-styles for the print-document
	 */
	private void createStyles() {
		// fontHeight and fontStyle return a derived style, so each result is assigned back. The
		// table headlines become bold at 10 and the footer 7 high; the footer is not bold because
		// it derives from normalStlye.
		headlineStyle = new TextStyle();
		headlineStyle = headlineStyle.fontHeight(20);
		normalStlye = new TextStyle();
		normalStlye = normalStlye.fontHeight(10);
		tableHeadlinesStyle = normalStlye.fontStyle(SWT.BOLD);
		footerStyle = normalStlye.fontHeight(7);

		// Grey tints the header cells and white the remaining cells, through the background
		// providers in createMainTableLook.
		headlineColor = new RGB(220, 220, 220);

		contentColor = new RGB(255, 255, 255);
	}

	/**
	 * creates the main paperclips grid for the page
	 */
	private void createPageLayout() {
		// All in one column
		pageGrid = new GridPrint("CENTER:DEFAULT:GROW");
	}

	/**
	 * Creates the headline of the page and sets it into the grid
	 * 
	 * @param headlineString
	 *            the headline
	 */
	private void createHeadline(String headlineString) {
		TextPrint headline = new TextPrint(headlineString);
		headline.setStyle(headlineStyle);
		headline.setAlignment(SWT.CENTER);
		pageGrid.add(SWT.CENTER, headline);
		// add a area below the headline with the size of 8pt
		pageGrid.add(new EmptyPrint(0, 8));
	}

	/**
	 * Creates the main table look
	 * 
	 * @param style
	 *            determines the general style of the main table
	 *            (Machdas.PRINTOVERVIEW or Machdas.PRINTDETAIL)
	 */
	private void createMainTableLook(int style) {
		mainTableLook = new DefaultGridLook();
		LineBorder cellBorder = new LineBorder();
		cellBorder.setLineWidth(1);
		cellBorder.setGapSize(3);
		mainTableLook.setCellBorder(cellBorder);
		switch (style) {
		case Machdas.PRINTOVERVIEW:
			mainTableLook.setBodyBackgroundProvider(new CellBackgroundProvider() {

				public RGB getCellBackground(int row, int clumn, int spaceWidth) {
					// In overview mode row 0 holds the five column titles added by printOverview.
					if (row == 0)
						return headlineColor;
					else
						return contentColor;
				}
			});
			break;
		case Machdas.PRINTDETAIL:
			mainTableLook.setBodyBackgroundProvider(new CellBackgroundProvider() {

				public RGB getCellBackground(int row, int clumn, int spaceWidth) {
					// Only a cell that starts in column 0 and spans 3 columns is tinted. That is
					// the task title cell in printDetail; the description also starts in column 0
					// but spans 5, so it stays white.
					if (clumn == 0 && spaceWidth == 3)
						return headlineColor;
					else
						return contentColor;
				}
			});
			break;
		}
	}

	private void createMainTable() {
		// Both modes fill rows of exactly five cells. In detail mode a task gives
		// title(3)+category+priority, then from+until+last/completed+repeat(2), then optionally
		// description(5).
		tableGrid = new GridPrint("d:g, d:g, d:g, d:g, d:g", mainTableLook);

		pageGrid.add(SWT.CENTER, tableGrid);
	}

	/**
	 * Creates the page with the footer
	 * 
	 * @param footerText
	 *            the text to display in the footer on the left side
	 */
	private void createPageWithFooter(String footerText) {
		PageDecoration pageDecoration = new PageDecoration() {
			private final Print text;
			private final Print datum;
			private final GridLook footerLook;
			private final FontData fontData;

			{
				// The date is taken once, when the decoration is built, so every page shows the
				// same date. Its font data is reused so the page number matches the footer style.
				datum = new TextPrint(Util.getTodayDatum().toString(),
						footerStyle);
				fontData = ((TextPrint) datum).getFontData();

				text = new TextPrint(footerText, footerStyle);
				footerLook = new DefaultGridLook(5, 2);
			}

			public Print createPrint(PageNumber pageNumber) {
				// The footer has three columns: the footer text on the left, the page number
				// centred in the growing middle column, and the date on the right.
				GridPrint footer = new GridPrint("d, c:d:g, d", footerLook);
				footer.add(text);

				PageNumberPrint pageNumberPrint = new PageNumberPrint(
						pageNumber, SWT.CENTER);
				pageNumberPrint
						.setPageNumberFormat(new PageNumberFormat() {
							public String format(PageNumber pageNumber) {
								// getPageNumber is zero-based, so the first of three pages prints
								// "Seite 1 von 3".
								return "Seite " + (pageNumber.getPageNumber() + 1)
										+ " von " + pageNumber.getPageCount();
							}
						});
				pageNumberPrint.setFontData(fontData);
				footer.add(pageNumberPrint);
				footer.add(datum);
				return footer;
			}
		};
		// The page wraps pageGrid, which must already hold the headline and table. createPrintJob
		// must run after this, because the job wraps page.
		page = new PagePrint(pageGrid);
		page.setFooter(pageDecoration);
		page.setFooterGap(2);

	}

	private void createPrintJob() {
		printJob = new PrintJob("Machdas Tätigkeitsliste", page);

		pageMargin = new Margins();
		pageMargin.left = 45;
		pageMargin.right = 45;
		pageMargin.top = 45;
		pageMargin.bottom = 25;
		printJob.setMargins(pageMargin);
	}

	/**
	 * Executes the printing in a seperate thread
	 * 
	 * @param printerConfig
	 *            the configuration to use for the printer
	 */
	private void doPrint(PrinterConfiguration printerConfig) {
		// The copy count is passed separately because PrinterThread prints the job once per copy.
		PrinterData printerData = printerConfig.toPrinterData();
		PrinterThread printerThread = new PrinterThread(this, printJob,
				printerData, printerData.copyCount, mainMachdas.getGui());
		// Priority 2 is below Thread.NORM_PRIORITY, so printing yields to the GUI thread.
		printerThread.setPriority(2);
		printerThread.start();
	}

	/**
	 * Prints out a given task list in overview mode
	 * 
	 * @param mainMachdas
	 *            the maindas object needed to get further configuration
	 *            information. Basically it just passes a reference to itself
	 * @param taskList
	 *            the task list to print out
	 * @param footerText
	 *            the text in the footer of each page to print
	 * @param printerConfig
	 *            the configuration for the printer
	 */
	public void printOverview(Machdas mainMachdas, TaskList taskList,
			String footerText, PrinterConfiguration printerConfig) {
		this.mainMachdas = mainMachdas;

		if (footerText == null)
			footerText = "";

		// The order matters: styles are used by the headline and cells, the look must exist before
		// createMainTable, and the page must exist before createPrintJob.
		createStyles();

		createPageLayout();

		createHeadline("Tätigkeiten im Überblick");

		createMainTableLook(Machdas.PRINTOVERVIEW);
		createMainTable();
		tableGrid.add(SWT.CENTER, new TextPrint(
				"Tätigkeit", tableHeadlinesStyle));
		tableGrid.add(SWT.CENTER, new TextPrint(
				"Kategorie", tableHeadlinesStyle));
		tableGrid.add(SWT.CENTER, new TextPrint("ab",
				tableHeadlinesStyle));
		tableGrid.add(SWT.CENTER, new TextPrint(
				"bis zum", tableHeadlinesStyle));
		tableGrid.add(SWT.CENTER, new TextPrint(
				"Priorität", tableHeadlinesStyle));

		{
			int i = 0;
			Task task = null;
			// getTask is read from index 0 until it returns null; the first null ends the list.
			while ((task = taskList.getTask(i++)) != null) {
				tableGrid.add(new TextPrint(task.getTitle(), normalStlye));
				tableGrid.add(new TextPrint(task.getCategory(), normalStlye));
				tableGrid.add(new TextPrint(task.getFrom().toString(),
						normalStlye));
				tableGrid.add(new TextPrint(task.getUntil().toString(),
						normalStlye));
				tableGrid.add(new TextPrint(this.mainMachdas.getPriorities()
						.getPriorityArray()[task.getPriority()], normalStlye));
			}
		}
		createPageWithFooter(footerText);
		mainMachdas.getGui().infoMessage("starte den Druckvorgang", false);
		createPrintJob();

		doPrint(printerConfig);
	}

	/**
	 * Prints out a given task list in detail mode
	 * 
	 * @param mainMachdas
	 *            the maindas object needed to get further configuration
	 *            information. Basically it just passes a reference to itself
	 * @param taskList
	 *            the task list to print out
	 * @param footerText
	 *            the text in the footer of each page to print
	 * @param printerConfig
	 *            the configuration for the printer
	 */
	public void printDetail(Machdas mainMachdas, TaskList taskList,
			String footerText, PrinterConfiguration printerConfig) {
		this.mainMachdas = mainMachdas;

		if (footerText == null)
			footerText = "";

		createStyles();

		createPageLayout();

		createHeadline("Tätigkeiten im Detail");

		createMainTableLook(Machdas.PRINTDETAIL);
		createMainTable();

		{
			int i = 0;
			Task task = null;
			while ((task = taskList.getTask(i++)) != null) {
				// The title spans 3 columns so that category and priority complete a row of five.
				tableGrid.add(new TextPrint(task.getTitle(), normalStlye), 3);
				tableGrid.add(new TextPrint("Kategorie: " + task.getCategory(), normalStlye));
				tableGrid.add(new TextPrint("Priorität: "
						+ this.mainMachdas.getPriorities().getPriorityArray()[task.getPriority()],
						normalStlye));
				tableGrid.add(new TextPrint("ab: " + task.getFrom().toString(), normalStlye));
				tableGrid.add(new TextPrint("bis zum: " + task.getUntil().toString(), normalStlye));
				if (task.getRepeat() == null) {
					// The completed view prints the completion date instead of the last execution.
					if (mainMachdas.getShowTasks() != Machdas.PASSED)
						tableGrid.add(new TextPrint(
								"zuletzt durchgeführt: -", normalStlye));
					else
						tableGrid.add(new TextPrint("abgeschlossen am: "
								+ task.getCompleted().toString(), normalStlye));

					// The repeat cell spans 2 columns to complete the second row of five.
					tableGrid.add(
							new TextPrint("Wiederholung: -",normalStlye), 2);
				} else {
					if (mainMachdas.getShowTasks() != Machdas.PASSED)
						tableGrid.add(new TextPrint("zuletzt durchgeführt: "
								+ task.getRepeat().getLastCompleted().toString(), normalStlye));
					else
						tableGrid.add(new TextPrint("abgeschlossen am: "
								+ task.getCompleted().toString(), normalStlye));

					tableGrid.add(new TextPrint("Wiederholung: "
							+ Util.repeatToText(task.getRepeat()), normalStlye), 2);
				}
				// The description gets its own full-width row only when it is not empty.
				if (!task.getDescription().equals("")) {
					tableGrid.add(
							new TextPrint(task.getDescription(), normalStlye), 5);
				}
			}
		}
		createPageWithFooter(footerText);
		mainMachdas.getGui().infoMessage("starte den Druckvorgang", false);
		createPrintJob();

		doPrint(printerConfig);
	}

	/**
	 * A Subclass to run the printer in a separat thread.
	 */
	static class PrinterThread extends Thread {
		private PrintJob threadPrintJob;

		private PrinterData threadPrinterData;

		private int threadcopyCount;

		private GUI gui;

		public PrinterThread(PrintTaskList printTaskList, PrintJob printJob,
				PrinterData printerData, int copyCount, GUI gui) {
			this.owner = printTaskList;
			this.threadPrintJob = printJob;
			this.threadPrinterData = printerData;
			this.threadcopyCount = copyCount;
			this.gui = gui;
		}

		final PrintTaskList owner;

		/**
		 * The first failure stops the remaining copies and produces a single warning. This runs
		 * outside the GUI thread, so it reports through synchronizedWarningBox.
		 */
		public void run() {
			boolean error = false;
			try {
				for (int i = 0; i < this.threadcopyCount; i++) {
					PaperClips.print(threadPrintJob, threadPrinterData);
				}
			} catch (SWTError error1) {
				error = true;
			} catch (Exception error1) {
				error = true;
			}

			if (error) {
				gui
						.synchronizedWarningBox("Fehler beim Drucken. Überprüfen Sie die Druckereinstellungen.");
			}
		}
	}

}
