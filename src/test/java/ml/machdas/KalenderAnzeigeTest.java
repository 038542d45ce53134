/*
 * Drives the running main window through the GuiTestBasis helpers to check the calendar window,
 * the status line, the table's colours and icons, and the refresh at the change of day.
 * starteMitListe writes a list file with four tasks and three categories and starts the program on
 * it. Each test calls it first, after setting any configuration value that must already hold at
 * start.
 */
package ml.machdas;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Test;

/** Kalenderfenster, Infozeile, Farben und Symbole der Tabelle, Tageswechsel */
public class KalenderAnzeigeTest extends GuiTestBasis {

	/**
	 * The list mixes four cases: Steuer, overdue and with a description; a task due today that
	 * repeats every three days; Urlaub, due thirty days ahead; and Arzt, whose until offset (-3)
	 * lies before its from offset (-1), the case the table marks with a dark yellow background.
	 */
	private void starteMitListe() throws Exception {
		Task wiederholt = aufgabe("Blumen gießen", "Garten", 1, -1, 0);
		wiederholt.setRepeat(alleXTage(3));
		Task beschrieben = aufgabe("Steuer", "Beruf", 4, -40, -2);
		beschrieben.setDescription("Belege");
		Task unstimmig = aufgabe("Arzt", "privat", 2, -1, -3);
		starte(liste("kalender.nm", Arrays.asList(beschrieben, wiederholt, aufgabe("Urlaub", "privat", 2, -1, 30), unstimmig),
				Arrays.<Task>asList(), "Beruf", "Garten", "privat").getPath());
	}

	@Test
	public void kalenderUeberDieAuswahlMitMonatenUndKalenderwochen() throws Exception {
		// Set before starting, so the calendar builds its week-number labels; they are checked
		// below.
		config.displayCalendarWeek = true;
		starteMitListe();
		markiere("Steuer", "Urlaub");
		klicke("calendarButton");
		Shell kalenderfenster = fenster().get(0);
		assertEquals("Kalender", ui(() -> kalenderfenster.getText()));
		GuiCalendar kalender = feld(gui, "cal");
		// The calendar range spans the selected tasks. It runs from the earliest from date
		// (Steuer, 40 days ago) to the latest until date (Urlaub, 30 days ahead).
		assertEquals(tag(-40).toString(), ((Datum) feld(kalender, "dateFrom")).toString());
		assertEquals(tag(30).toString(), ((Datum) feld(kalender, "dateUntil")).toString());
		Datum heute = Util.getTodayDatum();
		assertEquals(Util.getMonthsName(heute.getMonth()) + " " + heute.getYear(),
				ui(() -> ((Label) feld(kalender, "labelMonth")).getText()));
		ui(() -> waehle((Button) feld(kalender, "buttonMonthNext")));
		// Setting day 1 and then adding 31 days always lands inside the next month, whatever the
		// current month's length: 1 + 31 passes the end of a 28- to 31-day month.
		Datum naechsterMonat = Util.getTodayDatum();
		naechsterMonat.setDay(1);
		naechsterMonat.addDays(31);
		assertEquals(Util.getMonthsName(naechsterMonat.getMonth()) + " " + naechsterMonat.getYear(),
				ui(() -> ((Label) feld(kalender, "labelMonth")).getText()));
		Label[] wochen = feld(kalender, "week");
		assertTrue(ui(() -> wochen[0].getText()).matches("\\d+"));
		// A second click opens no second calendar; the status line reports that one is already
		// shown.
		klicke("calendarButton");
		assertEquals("Der Kalender wird bereits angezeigt.", infozeile());
		ui(() -> kalenderfenster.close());
		// Closing the window clears the gui's reference, so a later click can open a new calendar.
		assertNull(feld(gui, "cal"));
	}

	@Test
	public void infozeileFarbenUndSymbole() throws Exception {
		starteMitListe();
		assertEquals("4 Tätigkeiten", infozeile());
		java.util.Map<String, Object[]> zeile = ui(() -> {
			java.util.Map<String, Object[]> m = new java.util.HashMap<String, Object[]>();
			for (TableItem item : gui.tableViewer.getTable().getItems())
				m.put(item.getText(GUI.TITLE), new Object[] { item.getForeground(GUI.TITLE), item.getBackground(GUI.TITLE), item.getImage(GUI.ICON) });
			return m;
		});
		assertEquals(ui(() -> gui.display.getSystemColor(SWT.COLOR_RED)), zeile.get("Steuer")[0]); // überfällig
		assertSame(gui.iconI, zeile.get("Steuer")[2]); // mit Beschreibung
		assertEquals(ui(() -> gui.display.getSystemColor(SWT.COLOR_BLUE)), zeile.get("Blumen gießen")[0]); // heute fällig
		assertSame(gui.iconR, zeile.get("Blumen gießen")[2]); // wiederholt
		assertEquals(ui(() -> gui.display.getSystemColor(SWT.COLOR_DARK_YELLOW)), zeile.get("Arzt")[1]); // bis vor ab
		assertNull(zeile.get("Urlaub")[2]);
		// None of the four tasks is in the second view, so the status line shows its empty-list
		// text.
		ui(() -> waehle(gui.listChoices[1]));
		assertEquals("keine Tätigkeiten", infozeile());
		// With colouring turned off, switching back to the first view repaints the rows with the
		// table's own foreground colour.
		ui(() -> machdas.getConfiguration().colorTableEntries = false);
		ui(() -> waehle(gui.listChoices[0]));
		assertEquals(ui(() -> gui.tableViewer.getTable().getForeground()),
				ui(() -> gui.tableViewer.getTable().getItem(0).getForeground(GUI.TITLE)));
	}

	@Test
	public void tageswechselAktualisiertDieAnsicht() throws Exception {
		starteMitListe();
		machdas.guiTaskAdded(aufgabe("Neu über Nacht", "privat", 2, 0, 1)); // nur in der Liste, noch nicht angezeigt
		assertFalse(zeilen().contains("Neu über Nacht"));
		// Running the day-change task directly rebuilds the view from the task list, so the task
		// added without a refresh now shows up.
		new Util.NewDayTask(new Util()).run(); // was der Timer von Util um Mitternacht startet
		assertTrue(zeilen().contains("Neu über Nacht"));
	}
}
