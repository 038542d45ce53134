/*
 * Checks, without a GUI, the date and list rules the program relies on: next due dates from
 * Repeat.calcNext for each kind of repeat, how Util reads typed dates, TaskList's current, future
 * and filtered selections, category editing, configuration upgrades, and month and week numbers.
 * Most expected values are computed from today with Calendar, so the tests hold on any day.
 * naechster gives the expected side of a comparison and naechsteFaelligkeit the actual side.
 */
package ml.machdas;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.function.Predicate;

import org.junit.Test;

/** Regeln, auf denen die Jobs ruhen: Wiederholungen, Datumseingaben, Listen, Kategorien */
public class RegelnTest {

	private static Calendar heute() {
		// Both sides of each comparison start from today as Util sees it.
		return Util.getTodayDatum().toCalendar();
	}

	/** der erste Tag nach heute, für den die Bedingung gilt */
	private static String naechster(Predicate<Calendar> bedingung) {
		Calendar c = heute();
		// The loop adds a day before its first test, so today itself never matches. For a
		// Wednesday rule tested on a Wednesday, the result is a week later.
		do c.add(Calendar.DATE, 1); while (!bedingung.test(c));
		Datum d = new Datum();
		d.setTo(c);
		return d.toString();
	}

	/** schließt eine heute fällige Tätigkeit mit dieser Wiederholung ab; liefert das neue Fälligkeitsdatum */
	private static String naechsteFaelligkeit(int basis, int wert, int intervall) {
		Repeat r = new Repeat();
		r.setRepeatBase(basis);
		r.setValue(wert);
		r.setInterval(intervall);
		Task t = new Task("t", "-");
		t.setUntil(Util.getTodayDatum());
		// calcNext returns true when a further due date exists and writes that date into the
		// task's until date.
		assertTrue(r.calcNext(t));
		return t.getUntil().toString();
	}

	@Test
	public void calcNextJeWiederholungsart() {
		int wochentag = Calendar.WEDNESDAY;
		assertEquals(naechster(c -> c.get(Calendar.DAY_OF_WEEK) == wochentag), naechsteFaelligkeit(Repeat.DAYOFTHEWEEK, wochentag, 1));
		assertEquals(naechster(c -> c.get(Calendar.DATE) == 15), naechsteFaelligkeit(Repeat.DAYOFTHEMONTH, 15, 1));
		assertEquals(naechster(c -> c.get(Calendar.DATE) == c.getActualMaximum(Calendar.DATE)),
				naechsteFaelligkeit(Repeat.DAYBEFOREMONTHSEND, 1, 1));
		// The last Friday of a month is a Friday with fewer than seven days left after it in the
		// month; otherwise another Friday would still follow.
		assertEquals(naechster(c -> c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY
				&& c.get(Calendar.DATE) + 7 > c.getActualMaximum(Calendar.DATE)),
				naechsteFaelligkeit(Repeat.LASTXDAYOFTHEMONTH, Calendar.FRIDAY, 1));
		Repeat zweiterMontag = new Repeat();
		zweiterMontag.setRepeatBase(Repeat.XWEEKYDAYOFTHEMONTH);
		// setCodedValue takes the occurrence and the weekday; the expected date is the second
		// Monday of its month.
		zweiterMontag.setCodedValue(2, Calendar.MONDAY);
		zweiterMontag.setInterval(1);
		Task t = new Task("t", "-");
		t.setUntil(Util.getTodayDatum());
		assertTrue(zweiterMontag.calcNext(t));
		assertEquals(naechster(c -> c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY && c.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 2),
				t.getUntil().toString());

		Repeat monatsende = new Repeat(); // am 31., im Februar also am letzten Tag
		monatsende.setRepeatBase(Repeat.DAYOFTHEMONTH);
		monatsende.setValue(31);
		monatsende.setInterval(1);
		Datum januar = new Datum();
		januar.setNormal();
		januar.setDay(31);
		januar.setMonth(1);
		januar.setYear(2031);
		t.setUntil(januar);
		assertTrue(monatsende.calcNext(t));
		// The year 2031 is no leap year, so day 31 in February clamps to the 28th.
		assertEquals("28.02.31", t.getUntil().toString());
	}

	@Test
	public void calcNextAlleXTageSetztAbUndBisUndEndetAmEnddatum() {
		Repeat r = new Repeat();
		r.setRepeatBase(Repeat.EVERYXDAY);
		r.setValue(7);
		r.setShowForXdays(2);
		Task t = new Task("t", "-");
		Datum vorZehnTagen = Util.getTodayDatum();
		vorZehnTagen.addDays(-10);
		t.setUntil(vorZehnTagen);
		// The due date moves in steps of 7 until it is no longer in the past: -10, -3, then +4.
		// The from date is then set 2 days earlier, at +2, from setShowForXdays(2).
		assertTrue(r.calcNext(t));
		Datum erwartet = Util.getTodayDatum();
		erwartet.addDays(4);
		assertEquals(erwartet.toString(), t.getUntil().toString());
		erwartet.addDays(-2);
		assertEquals(erwartet.toString(), t.getFrom().toString());

		Datum ende = Util.getTodayDatum();
		ende.addDays(6);
		r.setEnd(ende);
		// The next step would reach +11, past the end at +6, so there is no further due date.
		assertFalse(r.calcNext(t));
		assertFalse(new Repeat().calcNext(t)); // ohne Wiederholungsart keine weitere Fälligkeit
	}

	private static Date datum(int tage) {
		Calendar c = heute();
		c.add(Calendar.DATE, tage);
		return c.getTime();
	}

	private static String text(Date d) {
		return Util.dateToText(d);
	}

	@Test
	public void textToDateFormenUndAblehnungen() throws Exception {
		// The pattern has no year, so the text it produces tests how Util chooses the year.
		java.text.SimpleDateFormat tm = new java.text.SimpleDateFormat("dd.MM.");
		assertEquals("24.12.27", text(Util.textToDate("24.12.27")));
		assertEquals("24.12.27", text(Util.textToDate("24.12.2027")));
		Date bald = datum(10);
		// A day and month still ahead this year are read in this year, with or without the
		// trailing dot.
		assertEquals(text(bald), text(Util.textToDate(tm.format(bald))));
		assertEquals(text(bald), text(Util.textToDate(tm.format(bald).replaceAll("\\.$", ""))));
		Date vorbei = datum(-10);
		Calendar naechstesJahr = heute();
		naechstesJahr.setTime(vorbei);
		naechstesJahr.add(Calendar.YEAR, 1);
		// A day and month already past, here ten days ago, are read in the following year.
		assertEquals(text(naechstesJahr.getTime()), text(Util.textToDate(tm.format(vorbei))));
		String nurTag = new java.text.SimpleDateFormat("dd.").format(vorbei);
		// A day number alone is expected on the first date after today that has that day of the
		// month.
		assertEquals(naechster(c -> c.get(Calendar.DATE) == Integer.parseInt(nurTag.replace(".", ""))),
				Util.textToDatum(nurTag).toString());
		// A plain number counts days from today: 3 is three days ahead and 0 is today. A negative
		// number and an impossible day such as 31 April give null.
		assertEquals(text(datum(3)), text(Util.textToDate("3")));
		assertEquals(text(datum(0)), text(Util.textToDate("0")));
		assertNull(Util.textToDate("-1"));
		assertNull(Util.textToDate("31.04.2027"));
		assertNull(Util.textToDate("morgen"));
		// Text that is no date gives no Date, but textToDatum returns a Datum that reports
		// isAtEndOfDays. A new Datum keeps that state even after addDays(1).
		assertTrue(Util.textToDatum("morgen").isAtEndOfDays());
		Datum ohneEnde = new Datum();
		ohneEnde.addDays(1);
		assertTrue(ohneEnde.isAtEndOfDays());
	}

	private static void setzeUtil(String name, Object wert) throws Exception {
		// Writes a private static field of Util through reflection, so a test can fake Util's idea
		// of today.
		java.lang.reflect.Field f = Util.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, wert);
	}

	@Test
	public void nurTagDenDerNaechsteMonatNichtHat() throws Exception {
		// wie am 31.01.2027: der 30. ist in diesem Monat vorbei und fehlt im Februar
		setzeUtil("today", new java.text.SimpleDateFormat("dd.MM.yyyy").parse("31.01.2027"));
		setzeUtil("year", "2027");
		setzeUtil("nextYear", "2028");
		setzeUtil("month", "1");
		setzeUtil("nextMonth", "2");
		// The finally block reruns Util.init, so the faked date does not carry into later tests in
		// the same JVM.
		try {
			// The 30th has already passed this month and the next month has no 30th, so "30."
			// gives null.
			assertNull(Util.textToDate("30."));
		} finally {
			java.lang.reflect.Method init = Util.class.getDeclaredMethod("init");
			init.setAccessible(true);
			init.invoke(null);
		}
	}

	@Test
	public void aktuelleZukuenftigeUndGefilterteTaetigkeiten() {
		Task heute = new Task("heute", "A");
		Task morgen = new Task("morgen", "B");
		Datum d = Util.getTodayDatum();
		d.addDays(1);
		morgen.setFrom(d);
		morgen.setPriority(4);
		Repeat r = new Repeat();
		r.setRepeatBase(Repeat.EVERYXDAY);
		morgen.setRepeat(r);
		TaskList liste = new TaskList();
		liste.setTasks(new Vector<Task>(Arrays.asList(heute, morgen)));
		// heute has no from date and is current; morgen starts tomorrow and is only in the future
		// list.
		assertEquals(Arrays.asList(heute), liste.getCurTasks(0, null, 0));
		assertEquals(Arrays.asList(morgen), liste.getFutTasks(0, null, 0));
		// Each filter argument narrows the list: 3 as the first keeps only the priority-4 task, a
		// category keeps its tasks, and the third argument picks current (1), future (2) or
		// nothing (-1).
		assertEquals(Arrays.asList(morgen), liste.getFilteredTasks(3, null, 0));
		assertEquals(Arrays.asList(heute), liste.getFilteredTasks(0, "A", 0));
		assertEquals(Arrays.asList(heute), liste.getFilteredTasks(0, null, 1));
		assertEquals(Arrays.asList(morgen), liste.getFilteredTasks(0, null, 2));
		assertEquals(Arrays.asList(), liste.getFilteredTasks(0, null, -1));
	}

	@Test
	public void kategorienHinzufuegenUmbenennenTauschenLoeschen() {
		TaskCategories k = new TaskCategories();
		assertTrue(k.addCategory("A"));
		assertTrue(k.addCategory("B"));
		// addCategory refuses duplicates, and chgCategory and exchgCategory refuse unknown names.
		// After renaming A to C the list is C, B, so the exchange yields B, C.
		assertFalse(k.addCategory("A"));
		assertTrue(k.chgCategory("A", "C"));
		assertFalse(k.chgCategory("X", "Y"));
		assertTrue(k.exchgCategory("C", "B"));
		assertFalse(k.exchgCategory("C", "X"));
		assertEquals(Arrays.asList("B", "C"), k.getCategories());
		assertTrue(k.delCategory("B"));
		assertFalse(k.delCategory("B"));
		assertEquals(Arrays.asList("C"), k.getCategories());
		// The clone starts with no changes and is separate: adding D to it leaves the original
		// with one category.
		TaskCategories kopie = (TaskCategories) k.clone();
		assertFalse(kopie.haveChanged());
		kopie.addCategory("D");
		assertEquals(1, k.getNrCategories());
	}

	@Test
	public void konfigurationVersionsschritte() {
		Configuration uralt = new Configuration();
		uralt.version = 0.5F;
		uralt.tableColumnWidth = new int[9];
		uralt.confirmDelete = false;
		uralt.launchBrowserAfterHtmlExport = false;
		uralt.displayCalendarWeek = true;
		uralt.printerConfiguration = null;
		// Starting from 0.5, every upgrade step runs. Column widths get defaults, the confirm and
		// browser flags turn on, the week display turns off, printer settings are created, and the
		// version ends at 2.0.
		uralt.checkAndUpdate();
		assertEquals(380, uralt.tableColumnWidth[1]);
		assertTrue(uralt.confirmDelete);
		assertTrue(uralt.launchBrowserAfterHtmlExport);
		assertFalse(uralt.displayCalendarWeek);
		assertNotNull(uralt.printerConfiguration);
		assertEquals(2.0F, uralt.version, 0);

		Configuration v09 = new Configuration();
		v09.version = 0.9F;
		v09.tableColumnWidth = new int[] { 1, 2, 3, 4, 5, 6, 7, 0, 0 };
		// From 0.9 only the last two columns, stored as 0, get a width of 60; the other widths are
		// kept.
		v09.checkAndUpdate();
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 60, 60),
				Arrays.stream(v09.tableColumnWidth).boxed().collect(java.util.stream.Collectors.toList()));

		Configuration v12 = new Configuration();
		v12.version = 1.2F;
		v12.displayCalendarWeek = true;
		v12.printerConfiguration.driver = "alt";
		// From 1.2 the week flag is kept, but a stored printer driver is reset to unconfigured.
		v12.checkAndUpdate();
		assertTrue(v12.displayCalendarWeek);
		assertFalse(v12.printerConfiguration.driverIsConfigured());
		// gleiche Druckereinstellungen sind auch für Sammlungen gleich
		assertTrue(new java.util.HashSet<Object>(Arrays.asList(new PrinterConfiguration())).contains(new PrinterConfiguration()));
	}

	@Test
	public void monatsangabenUndKalenderwochen() {
		// The three values are the weekday of the 1st counted from Monday as 0, the length of the
		// month, and the length of the previous month.
		assertArrayEquals(new int[] { 6, 29, 31 }, Util.getMonthInfos(2, 2032)); // 1.2.2032 ist ein Sonntag
		assertArrayEquals(new int[] { 2, 31, 30 }, Util.getMonthInfos(12, 2027)); // Mittwoch, Vormonat November
		assertArrayEquals(new int[] { 0, 28, 31 }, Util.getMonthInfos(2, 2027)); // Montag
		Datum d = new Datum();
		d.setNormal();
		d.setDay(1);
		d.setMonth(1);
		d.setYear(2027); // Freitag: gehört zur letzten Woche des Vorjahres
		// Weeks follow the ISO rule that week 1 holds the year's first Thursday. A year beginning
		// on a Friday puts its first days in the last week of the old year, and a Tuesday at
		// year's end already belongs to week 1.
		assertEquals(53, Util.getWeekOfDate(d));
		d.setDay(4);
		assertEquals(1, Util.getWeekOfDate(d));
		d.setDay(31);
		d.setMonth(12);
		d.setYear(2024); // Dienstag: schon Woche 1 des Folgejahres
		assertEquals(1, Util.getWeekOfDate(d));
	}
}
