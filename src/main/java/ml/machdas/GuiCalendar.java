package ml.machdas;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The user can select a date in this widget. If the calendar was not (only) opened to display a date clicking on day changes color. It's composed of a Shell containing a Composite, which contains all the Labels and Buttons.
 * 
 * 
 */
public class GuiCalendar {
	/**
	 * The calendar lives inside the caller's shell, and a click on a day disposes that shell.
	 */
	private Shell shell;
	private Display display;
	private Button buttonMonthBefore, buttonMonthNext;

	private Label labelMonth;

	private Label[] daysName;

	private Composite composite;

	private Label[] day;

	private Label[] week;

	private boolean showWeek;

	private int selectedMonth;

	private int selectedYear;

	private Datum displayFirstDate;

	private Datum dateHighlight;

	private Datum dateFrom;

	private Datum dateUntil;

	private static Color timeSpanBackgroundColor;

	/**
	 * Stays a fresh Datum until a day is clicked, so getDate returns that value if the shell is
	 * closed without a choice.
	 */
	public Datum returnDate = new Datum();

	/**
	 * This Color is used if this dialog is used for choosing a date from an datum period. This method checks if this color is visible on top of
	 * the normal default background color. If not, it is chosen darker.
	 */
	private void setTimeSpanBackgroundColor() {
		// The color is static, so it is worked out once, from the first Display used, and shared
		// by all calendars.
		timeSpanBackgroundColor = display
				.getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
		// Adds up the per-channel distance to the widget background, e.g. (200,200,200) against
		// (160,160,160) gives 40+40+40 = 120.
		int colorDifference = Math
				.abs(display.getSystemColor(
						SWT.COLOR_WIDGET_BACKGROUND).getGreen()
						- timeSpanBackgroundColor.getGreen())
				+ Math.abs(display.getSystemColor(
						SWT.COLOR_WIDGET_BACKGROUND).getRed()
						- timeSpanBackgroundColor.getRed())
				+ Math.abs(display.getSystemColor(
						SWT.COLOR_WIDGET_BACKGROUND).getBlue()
						- timeSpanBackgroundColor.getBlue());
		// Below 60 the span would hardly show, so a color derived from the background, with 45
		// taken off red and blue, is used instead.
		if (colorDifference < 60) {
			RGB rgb = display.getSystemColor(
					SWT.COLOR_WIDGET_BACKGROUND).getRGB();
			rgb.blue -= 45;
			rgb.red -= 45;
			timeSpanBackgroundColor = new Color(display, rgb);
		}
	}

	/**
	 * Constructor. The calendar highlights the provided date and doesn't display the week numbers.
	 * 
	 * @param parentShell
	 *            The Shell, which is the parent of the shell with calendar.
	 * @param datum
	 *            The date, which is highlighted.
	 */
	public GuiCalendar(Shell parentShell, Datum datum) {
		this(parentShell, datum, new Datum(), new Datum(), false);
	}

	/**
	 * Constructor. The calendar highlights the provided date and if showWeek is true, displays the week numbers.
	 * 
	 * @param parentShell
	 *            The Shell, which is the parent of the shell with calendar.
	 * @param datum
	 *            The date, which is highlighted.
	 * @param dateFrom
	 *            The first date in the date span, which is highlighted.
	 * @param dateUntil
	 *            The last date in the date span, which is highlighted.
	 * @param showWeek
	 *            If true the week numbers are displayed.
	 */
	public GuiCalendar(Shell parentShell, Datum datum, Datum dateFrom,
			Datum dateUntil, boolean showWeek) {
		// From and until bound the shaded span; both ends are included, see colorDayBackground.
		dateHighlight = datum;
		this.dateFrom = dateFrom;
		this.dateUntil = dateUntil;
		selectedMonth = dateHighlight.getMonth();
		selectedYear = dateHighlight.getYear();
		this.showWeek = showWeek;

		shell = parentShell;
		display = shell.getDisplay();
		if (timeSpanBackgroundColor == null)
			setTimeSpanBackgroundColor();

		createAndArrangeWidgets();
		setMonth(selectedMonth, selectedYear);
	}

	private void createAndArrangeWidgets() {
		composite = new Composite(shell, SWT.NONE);

		GridLayout compositeLayout = new GridLayout();
		// With week numbers there are two extra columns: the week label and a vertical separator,
		// before the 7 day columns.
		if (showWeek)
			compositeLayout.numColumns = 9;
		else
			compositeLayout.numColumns = 7;
		compositeLayout.marginWidth = 0;
		// The shell's own layout is replaced, so the calendar composite is laid out as its single
		// column.
		shell.setLayout(new GridLayout());
		compositeLayout.verticalSpacing = 1;
		compositeLayout.horizontalSpacing = 1;

		composite.setLayout(compositeLayout);

		// The button to change the month to previous month.
		buttonMonthBefore = new Button(composite, SWT.ARROW | SWT.LEFT);
		buttonMonthBefore
				.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(
							final SelectionEvent e) {
						changeMonth(-1);
					}
				});
		GridData layoutData = new GridData();
		layoutData.widthHint = 20;
		layoutData.heightHint = 20;
		buttonMonthBefore.setLayoutData(layoutData);

		// Here the name of the displayed month and the year will be written.
		labelMonth = new Label(composite, SWT.CENTER);
		layoutData = new GridData();
		// The label takes every column between the two arrow buttons, so the heading is one full
		// row.
		layoutData.horizontalSpan = compositeLayout.numColumns - 2;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		labelMonth.setLayoutData(layoutData);

		// The button to change the month to next month.
		buttonMonthNext = new Button(composite, SWT.ARROW | SWT.RIGHT);
		buttonMonthNext.pack();
		buttonMonthNext.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				changeMonth(+1);
			}
		});
		layoutData = new GridData();
		layoutData.widthHint = 20;
		layoutData.heightHint = 20;
		buttonMonthNext.setLayoutData(layoutData);

		// To display the underscored line.
		Label horizontalLine = new Label(composite,
				SWT.SEPARATOR | SWT.HORIZONTAL);
		layoutData = new GridData();
		layoutData.horizontalSpan = compositeLayout.numColumns;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		horizontalLine.setLayoutData(layoutData);

		// Here will be the heading of the week numbers.
		layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		if (showWeek) {
			Label labelWeek = new Label(composite, 16777232);
			labelWeek.setText("KW");
			labelWeek.setLayoutData(layoutData);
			Label verticalLine = new Label(composite, SWT.SEPARATOR | SWT.VERTICAL);
			GridData verticalLineData = new GridData();
			// The separator covers the weekday heading row plus the 6 week rows.
			verticalLineData.verticalSpan = 7;
			verticalLineData.grabExcessVerticalSpace = true;
			verticalLineData.verticalAlignment = GridData.FILL;
			verticalLine.setLayoutData(verticalLineData);
		}

		// Here the names of the weekdays will be displayed.
		daysName = new Label[7];
		for (int i = 0; i < 7; i++) {
			daysName[i] = new Label(composite, SWT.CENTER);
			daysName[i].setText(Util.getDaysShortName(i + 1));
			daysName[i].setLayoutData(layoutData);
		}

		// Here will be the week numbers.
		if (showWeek)
			week = new Label[7];

		// Here the days will be displayed.
		day = new Label[42];
		layoutData = new GridData();
		layoutData.widthHint = 20;
		layoutData.heightHint = 16;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;

		// create the daylabels
		for (int i = 0; i < 6; i++) {
			// create the weeklabels
			if (showWeek) {
				// Each row starts with its week label, then 7 day labels, matching the 9 columns.
				week[i] = new Label(composite, 16777232);
				week[i].setForeground(display
						.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
				week[i].setLayoutData(layoutData);
			}

			for (int j = 0; j < 7; j++) {
				// Row-major index: day[k] always shows displayFirstDate plus k days, which mouseUp
				// relies on.
				day[j + i * 7] = new Label(composite, 16777224);
				day[j + i * 7].setLayoutData(layoutData);
				day[j + i * 7].addMouseListener(new MouseClickListener());
			}
		}
	}

	final void changeMonth(final int direction) {
		// Wraps across years, e.g. month 12 plus 1 becomes month 1 of the next year.
		selectedMonth += direction;
		if (selectedMonth > 12) {
			selectedYear++;
			selectedMonth -= 12;
		} else {
			if (selectedMonth < 1) {
				selectedYear--;
				selectedMonth += 12;
			}
		}
		setMonth(selectedMonth, selectedYear);
	}

	public void setMonth(final int selectedMonth, final int selectedYear) {
		// set the month name
		labelMonth.setText(Util.getMonthsName(selectedMonth) + " " + selectedYear);

		// fill all the labels with content
		int counter = 0;
		int[] monthInfos = Util.getMonthInfos(selectedMonth, selectedYear);
		// monthInfos[0] is used as the count of leading cells from the previous month; under 2 it
		// gets another week, so 2 to 8 such cells are shown.
		if (monthInfos[0] < 2)
			monthInfos[0] += 7;

		// display the beginning of the last month
		int lastMonth = selectedMonth - 1;
		int lastYear = selectedYear;
		if (lastMonth == 0) {
			lastMonth = 12;
			lastYear--;
		}
		displayFirstDate = new Datum();
		displayFirstDate.setNormal();
		// monthInfos[2] is used as the last day of the previous month, e.g. 30 with 3 leading
		// cells gives day 28 as the first cell.
		displayFirstDate.setDay((monthInfos[2] - monthInfos[0]) + 1);
		displayFirstDate.setMonth(lastMonth);
		displayFirstDate.setYear(lastYear);

		// display week numbers
		if (showWeek) {
			// Cloned so that stepping through the rows does not move displayFirstDate, which
			// mouseUp still needs.
			Datum currentDatum = (Datum) displayFirstDate.clone();
			for (int i = 0; i < 6; i++) {
				week[i].setText(String.valueOf(Util.getWeekOfDate(currentDatum)));
				currentDatum.addDays(7);
			}
		}

		// display dates
		for (counter = 0; counter < monthInfos[0]; counter++) {
			day[counter].setText(String.valueOf(monthInfos[2] - monthInfos[0] + 1 + counter));
			day[counter].setForeground(display
					.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
			colorDayBackground(day[counter], monthInfos[2]
					- monthInfos[0] + 1 + counter, lastMonth, lastYear);
		}
		for (int i = 1; i <= monthInfos[1]; i++) {
			day[counter].setText(String.valueOf(i));
			day[counter].setForeground(display
					.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
			colorDayBackground(day[counter], i, selectedMonth,
					selectedYear);
			counter++;
		}

		// display the next month days
		int nextMonth = selectedMonth + 1;
		int nextYear = selectedYear;
		if (nextMonth == 13) {
			nextMonth = 1;
			nextYear++;
		}
		// The 42 cells (6 rows of 7) are filled up with the next month, numbered from 1, e.g. with
		// 3 leading cells and 31 days cell 34 shows 1.
		for (; counter < 42; counter++) {
			day[counter].setText(String.valueOf(counter - monthInfos[0] - monthInfos[1] + 1));
			day[counter].setForeground(display
					.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
			colorDayBackground(day[counter], counter - monthInfos[0]
					- monthInfos[1] + 1, nextMonth, nextYear);
		}
	}

	private void colorDayBackground(final Label label, final int day,
			final int month, final int year) {
		Datum datum = new Datum();
		datum.setNormal();
		datum.setDay(day);
		datum.setMonth(month);
		datum.setYear(year);

		// Both bounds are inclusive.
		if (datum.compare(dateFrom) >= 0
				&& datum.compare(dateUntil) <= 0)
			label.setBackground(timeSpanBackgroundColor);
		else
			label.setBackground(display
					.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		// The today foreground overrides the grey of neighbouring-month days.
		if (datum.equals(Util.getTodayDatum()))
			label.setForeground(display
					.getSystemColor(SWT.COLOR_BLUE));

		// Set last so the highlighted date wins over the span shading.
		if (datum.equals(dateHighlight))
			label.setBackground(display
					.getSystemColor(SWT.COLOR_YELLOW));
	}

	public Datum getDate() {
		return returnDate;
	}

	/**
	 * The MouseListener. A click on a day takes it as the return value for the calendar.
	 * 
	 * 
	 */
	class MouseClickListener implements MouseListener {

		/**
		 * The background color of the day label before the user clicks it.
		 */
		Color color;

		/**
		 * The MouseDoubleClickListener. It doesn't do anything.
		 * 
		 * @param e
		 *            The MouseEvent.
		 */
		public void mouseDoubleClick(final MouseEvent e) {
		}

		/**
		 * The MouseDownListener. The color of the day label is changed and saved.
		 * 
		 * @param e
		 *            The MouseEvent.
		 */
		public void mouseDown(final MouseEvent e) {
			Label lb = (Label) e.getSource();
			// Saved so the previous background can be restored if the button is released outside
			// the label.
			color = lb.getBackground();
			lb.setBackground(display
					.getSystemColor(SWT.COLOR_RED));
		}

		/**
		 * The MouseUpListener. If the cursor was on the day label, the date is saved in the return value of the calendar and it is closed,
		 * otherwise the color is set back to the original. The source of the event is compared to all day labels, which way we get the day number.
		 * 
		 * @param e
		 *            The MouseEvent.
		 */
		public void mouseUp(final MouseEvent e) {
			Label lb = (Label) e.getSource();
			// Coordinates are relative to the label; a release on its edges still counts as
			// inside.
			if (e.x >= 0 && e.x <= lb.getSize().x && e.y >= 0
					&& e.y <= lb.getSize().y) {
				// search the label
				int days = 0;
				// A linear search over the 42 cells; the label is always found since only day
				// labels carry this listener.
				while (lb != day[days++])
					;
				days--;

				// returnDate becomes the same object as displayFirstDate, so addDays moves
				// displayFirstDate too.
				returnDate = displayFirstDate;
				returnDate.addDays(days);
				// Disposes the shell given to the constructor, closing the calendar.
				shell.dispose();
			} else
				lb.setBackground(color);
		}
	}
}
