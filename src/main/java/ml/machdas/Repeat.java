package ml.machdas;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * This class implements the way of repeating a specified Tasks.
 * 
 */
public class Repeat implements Serializable, Cloneable {

	private static final long serialVersionUID = 376361714077527678L;

	/**
	 * Defines the unit of the interval for example:days, weeks or months, and also defines the type of repetition
	 */
	private int repeatBase;

	static public final int EVERYXDAY = 1;
	static public final int DAYOFTHEWEEK = 2;
	static public final int DAYOFTHEMONTH = 3;
	static public final int DAYBEFOREMONTHSEND = 4;
	static public final int XWEEKYDAYOFTHEMONTH = 5;
	static public final int LASTXDAYOFTHEMONTH = 6;

	/**
	 * value for "every x day" and "x"a week at day y" and "value" day of the month and "x"th week on day y / x th day
	 * of the month:
	 */
	private int value = 0;

	/**
	 * either "every x week" or "every x - 1 month"
	 */
	private int interval;

	/**
	 * start date of this repeat
	 */
	private Date begin;

	/**
	 * end date of this repeat
	 */
	private Date end;

	/**
	 * indicates when the last completed was set
	 */
	private Date lastCompleted;
	
	/**
	 * start date of this repeat
	 */
	private Datum beginDatum;

	/**
	 * end date of this repeat
	 */
	private Datum endDatum;

	/**
	 * indicates when the last completed was set
	 */
	private Datum lastCompletedDatum;
	
	/**
	 * Defines if the task should only be shown 0 to x days before where 0 is
	 * equivalent to perform only on the date itself
	 */
	private int showForXdays;

	/**
	 * Constructor for a simple repeat object. Looks like that Repeat will never occur again.
	 */
	public Repeat() {
		// Base 0 matches no case in calcNext, so it returns false and the task does not recur.
		repeatBase = 0;
		interval = 0;
		beginDatum = Util.getTodayDatum();
		endDatum = new Datum();
		lastCompletedDatum = new Datum();

		this.showForXdays = 1;
	}
	
	/**
	 * Returns the a deep clone of this object
	 */
	public Object clone(){
		// setAll clones each Datum, so the copy shares no date objects with this one.
		Repeat repeat = new Repeat();
		repeat.setAll(this);
		return repeat;
	}
	
	/**
	 * Performs a deep comparison with the given repeat object
	 */
	public boolean equals(Repeat repeat){
		if(this.repeatBase == repeat.getRepeatBase()
				&& this.value == repeat.getValue()
				&& this.interval == repeat.getInterval()
				&& this.showForXdays == repeat.getShowForXdays()
				&& this.beginDatum.equals(repeat.getBegin())
				&& this.endDatum.equals(repeat.getEnd())
				&& this.lastCompletedDatum.equals(repeat.getLastCompleted()))
					return true;
		else
			return false;
	}

	/**
	 * Converts old dates to new Datum Objects
	 */
	protected void convertOldDates(){
		// This migrates the legacy Date fields into Datum fields and then clears them; the current
		// Datum values are replaced.
		beginDatum = new Datum();
		beginDatum.convertFrom(begin);
		begin = null;
		endDatum = new Datum();
		endDatum.convertFrom(end);
		end = null;
		lastCompletedDatum = new Datum();
		lastCompletedDatum.convertFrom(lastCompleted);
		lastCompleted = null;
	}
	
	/**
	 * Sets the all values of this object to the values of the given repeat object
	 * 
	 * @param repeat
	 * The repeat object to take the values from
	 */
	public void setAll(Repeat repeat){
		this.repeatBase = repeat.repeatBase;
		this.value = repeat.value;
		this.interval = repeat.interval;
		this.beginDatum = (Datum) repeat.beginDatum.clone();
		this.endDatum = (Datum) repeat.endDatum.clone();
		this.lastCompletedDatum = (Datum) repeat.lastCompletedDatum.clone();
		this.showForXdays = repeat.showForXdays;
	}

	/**
	 * Calculates and sets the next date based on the repeat type and all relevant variables. If no further recurred
	 * appointment is possible or available return false.
	 * 
	 * @param taskToProcess
	 *            task to complete
	 */
	public boolean calcNext(Task taskToProcess) {
		
		// store todays date
		Calendar today = Util.getTodayDatum().toCalendar();

		// set the date from which we start
		Calendar dateTemp;
		// start from the date the task is due, or from today if it has none
		if (taskToProcess.getUntil().isNormal()) {
			dateTemp = taskToProcess.getUntil().toCalendar();
		} else {
			dateTemp = (Calendar) today.clone();
		}
		
		// until keeps the previous due date. Each loop below stops only at a date after both today
		// and this date.
		Calendar until = (Calendar) dateTemp.clone();
		
		switch (repeatBase) {
		
		// occurrence of repeat: every 'value' day
		case EVERYXDAY:
			// The loop always advances at least once. With until Mar 10, today Mar 20 and value 7
			// it gives Mar 17, then Mar 24.
			do {
				dateTemp.add(Calendar.DATE, this.value);
			} while (!dateTemp.after(today));
			break;
		
		// occurrence of repeat: day 'value' of the week (1 = sunday, 2 = monday, ...)
		case DAYOFTHEWEEK:
			// Setting the weekday moves within the current calendar week, possibly backwards. The
			// loop then steps interval weeks forward.
			dateTemp.set(Calendar.DAY_OF_WEEK, this.value);
			while (!dateTemp.after(today) || !dateTemp.after(until)) {
				dateTemp.add(Calendar.DATE, this.interval * 7);
			}
			break;
		
		// occurrence of repeat: day 'value' of the month
		case DAYOFTHEMONTH:

			// A day beyond the month's end, such as 31 in February, is clamped to its last day.
			dateTemp.set(Calendar.DATE, Math.min(this.value, dateTemp.getActualMaximum(Calendar.DATE)));

			while (!dateTemp.after(today) || !dateTemp.after(until)) {
				dateTemp.add(Calendar.MONTH, this.interval);
				// The day is set again after each month step, because add clamps the day; for
				// example, Jan 31 plus one month becomes the last day of February.
				dateTemp.set(Calendar.DATE, Math.min(this.value, dateTemp.getActualMaximum(Calendar.DATE)));
			}
			break;
		
		// occurrence of repeat: 'value' days before the end of the month
		case DAYBEFOREMONTHSEND:
			
			// set to the first day of the month
			dateTemp.set(Calendar.DATE, 1);
			// go to the next month
			dateTemp.add(Calendar.MONTH, 1);
			// go back for 'value' days
			dateTemp.add(Calendar.DATE, -this.value);

			// advance until the date lies after today and after the previous due date
			while (!dateTemp.after(today) || !dateTemp.after(until)) {
				// again get back to the first
				dateTemp.set(Calendar.DATE, 1);
				// From the 1st, interval+1 months forward followed by value days back lands
				// interval months later. With interval 1 and value 2: Jan 1 becomes Mar 1, then
				// the second-last day of February.
				dateTemp.add(Calendar.MONTH, this.interval + 1);
				// go back for 'value' days
				dateTemp.add(Calendar.DATE, -this.value);
			}
			break;
		
		/*
		 * occurrence of repeat: the xth day of the week at the month: (for example the first monday of the month or the
		 * second wednesday); week and day are coded in 'value', repeated every 'interval' months
		 */
		case XWEEKYDAYOFTHEMONTH:
			// get day of week out of the coded value (value % 8)
			dateTemp.set(Calendar.DAY_OF_WEEK, getCodedDay());
			// get the week (value / 8)
			dateTemp.set(Calendar.DAY_OF_WEEK_IN_MONTH, getCodedWeek());

			// advance until the date lies after today and after the previous due date
			while (!dateTemp.after(today) || !dateTemp.after(until)) {
				dateTemp.add(Calendar.MONTH, this.interval);
				// get day of week out of the coded value (value % 8)
				dateTemp.set(Calendar.DAY_OF_WEEK, getCodedDay());
				// get the week (value / 8)
				dateTemp.set(Calendar.DAY_OF_WEEK_IN_MONTH, getCodedWeek());
			}
			break;

		
		// occurrence of repeat: the last day of the week 'value' in the month (e.g. the last friday)
		case LASTXDAYOFTHEMONTH:
		
			dateTemp.set(Calendar.DAY_OF_WEEK, this.value);
			// set to the last occurrence in the month
			dateTemp.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);

			// advance until the date lies after today and after the previous due date
			while (!dateTemp.after(today) || !dateTemp.after(until)) {
				dateTemp.add(Calendar.MONTH, this.interval);
				// get day of weak
				dateTemp.set(Calendar.DAY_OF_WEEK, this.value);
				// set to the last occurrence in the month
				dateTemp.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
			}
		
			break;

		default:
			// For an unknown base the task is left unchanged.
			return false;
		}
		
		// check if we have reached the end of after having set next occurrence
		if (this.endDatum.isNormal() && this.endDatum.toDate().before(dateTemp.getTime()))
			return false;
		
		// if we have been successful in calculating the next date of occurence:
		// set the until date to the new appointment
		Datum repeatDatum = new Datum();
		repeatDatum.setTo(dateTemp);
		
		taskToProcess.setUntil(repeatDatum);

		// set the from date to start before the until date (configured by showForXdays)
		dateTemp.add(Calendar.DATE, -showForXdays);
		repeatDatum = new Datum();
		repeatDatum.setTo(dateTemp);
		taskToProcess.setFrom(repeatDatum);
		
		return true;
	}

	public int getRepeatBase() {
		return repeatBase;
	}

	/**
	 * Value between 1 and 6.
	 */
	public void setRepeatBase(int repeatBase) {
		this.repeatBase = repeatBase;
	}

	public Datum getEnd() {
		return endDatum;
	}

	public void setEnd(Datum end) {
		this.endDatum = end;
	}

	public int getShowForXdays() {
		return showForXdays;
	}

	public void setShowForXdays(int showOf) {
		this.showForXdays = showOf;
	}

	public Datum getBegin() {
		return beginDatum;
	}

	public void setBegin(Datum begin) {
		this.beginDatum = begin;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public Datum getLastCompleted() {
		return lastCompletedDatum;
	}

	public void setLastCompleted(Datum lastCompleted) {
		this.lastCompletedDatum = lastCompleted;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getCodedWeek() {
		return (value / 8);
	}

	public int getCodedDay() {
		return (value % 8);
	}

	/**
	 * set the date coded
	 * 
	 * @param week
	 *            the week of the month
	 * @param day
	 *            the day of the week
	 */
	public void setCodedValue(int week, int day) {
		// Week and day share one int, with the day taking values 1 to 7 as in Calendar. For week
		// 2, day 4: 4 + 2*8 = 20, and 20/8 = 2, 20%8 = 4.
		value = day + week * 8;
	}
}
