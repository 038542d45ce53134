/*
 * Exercises adding, editing, completing, deleting and reactivating tasks through menus, buttons,
 * the edit window and the table's cell editors. starteMitListe writes Steuer, the repeating Blumen
 * gießen and the completed Zaun streichen. aufgabe(titel) reads a task back from the program's own
 * list on the UI thread, so the assertions see the objects the GUI changed.
 */
package ml.machdas;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/** Menü Tätigkeit und Knöpfe: Hinzufügen, Bearbeiten, Abschließen, Löschen, Reaktivieren */
public class TaetigkeitTest extends GuiTestBasis {

	private Task wiederholt;

	private void starteMitListe() throws Exception {
		wiederholt = aufgabe("Blumen gießen", "Garten", 1, -1, 0);
		wiederholt.setRepeat(alleXTage(3));
		Task erledigt = aufgabe("Zaun streichen", "Garten", 2, -9, -5);
		erledigt.setCompleted(tag(-4));
		starte(liste("aufgaben.nm", Arrays.asList(aufgabe("Steuer", "Beruf", 4, -3, 2), wiederholt),
				Arrays.asList(erledigt), "Beruf", "Garten").getPath());
	}

	/**
	 * Reads by title from the GUI's task list; returns null when no task has that title.
	 */
	private Task aufgabe(String titel) {
		return ui(() -> {
			for (Object t : gui.taskList.getTasks())
				if (((Task) t).getTitle().equals(titel)) return (Task) t;
			return null;
		});
	}

	/** das einzige offene Bearbeitungsfenster */
	private GuiEditTask editor() {
		Hashtable<?, ?> offen = statisch(GuiEditTask.class, "activeEditors");
		// Fails unless exactly one edit window is open.
		assertEquals(1, offen.size());
		return (GuiEditTask) offen.values().iterator().next();
	}

	@Test
	public void hinzufuegenImBearbeitungsfenster() throws Exception {
		starteMitListe();
		// The category chosen in the main combo becomes the new task's category.
		waehleEintrag("comboCategory", 1); // Beruf
		klicke("addButton");
		GuiEditTask editor = editor();
		ui(() -> {
			((Text) feld(editor, "titleText")).setText("Bericht schreiben");
			((Text) feld(editor, "untilText")).setText("5");
			((Combo) feld(editor, "comboPrio")).select(3);
			waehle((Button) feld(editor, "okButton"));
		});
		Task neu = aufgabe("Bericht schreiben");
		assertEquals("Beruf", neu.getCategory());
		assertEquals(3, neu.getPriority());
		assertEquals(tag(5).toString(), neu.getUntil().toString());
		// The change flag is static on Task and is set by adding a task.
		assertTrue(Task.haveChanged());
	}

	@Test
	public void direktNeuUndDoppelklickAufFreieTabellenflaeche() throws Exception {
		// With the dialog turned off, adding creates a task titled "Neu" directly.
		config.addTaskDialog = false;
		starteMitListe();
		klicke("taskAddItem");
		ui(() -> {
			Event e = new Event();
			e.x = 50;
			// A double click just above the bottom of the client area hits no row and adds a
			// second new task, so two rows read "Neu".
			e.y = gui.tableViewer.getTable().getClientArea().height - 5;
			gui.tableViewer.getTable().notifyListeners(SWT.MouseDoubleClick, e);
		});
		assertEquals(2, zeilen().stream().filter(t -> t.equals("Neu")).count());
	}

	@Test
	public void bearbeitenMitWiederholung() throws Exception {
		starteMitListe();
		markiere("Steuer");
		klicke("editButton");
		GuiEditTask editor = editor();
		ui(() -> {
			((Text) feld(editor, "titleText")).setText("Steuererklärung");
			((Text) feld(editor, "fromText")).setText("1");
			Button wiederholung = feld(editor, "activateRepeat");
			wiederholung.setSelection(true);
			// setSelection fires no event, so waehle sends one to enable the repeat fields.
			waehle(wiederholung);
			((Text[]) feld(editor, "repeatTextInput"))[0].setText("7");
			((Text) feld(editor, "descriptionArea")).setText("Belege sammeln");
			waehle((Button) feld(editor, "okButton"));
		});
		Task t = aufgabe("Steuererklärung");
		assertEquals(tag(1).toString(), t.getFrom().toString());
		assertEquals(Repeat.EVERYXDAY, t.getRepeat().getRepeatBase());
		assertEquals(7, t.getRepeat().getValue());
		assertEquals("Belege sammeln", t.getDescription());
	}

	@Test
	public void bisKalenderOhneAbUndBisDatum() throws Exception {
		Task ohneDaten = new Task("Irgendwann", "privat");
		ohneDaten.setFrom(new Datum()); // wie aus einer alten Datei ohne Anfangsdatum
		starte(liste("ohne.nm", Arrays.asList(ohneDaten), Arrays.<Task>asList(), "privat").getPath());
		ui(() -> waehle(gui.listChoices[1]));
		markiere("Irgendwann");
		klicke("editButton");
		GuiEditTask editor = editor();
		// The second calendar button opens the until calendar; with no until date set, it opens on
		// today's month.
		ui(() -> waehle(((Button[]) feld(editor, "openCalendarButton"))[1]));
		assertEquals("Bis auswählen", ui(() -> editor.calShell.getText()));
		Integer monat = feld(feld(editor, "cal"), "selectedMonth");
		assertEquals(Util.getTodayDatum().getMonth(), (int) monat);
	}

	/** bearbeitet die Zelle der Tabelle in der Spalte, wie ein Klick in die Zelle */
	private void bearbeiteZelle(Task t, int spalte, Object wert) {
		ui(() -> {
			gui.tableViewer.editElement(t, spalte);
			CellEditor editor = gui.tableViewer.getCellEditors()[spalte];
			if (wert instanceof String) ((Text) editor.getControl()).setText((String) wert);
			else ((CCombo) editor.getControl()).select((Integer) wert);
			// DefaultSelection commits the cell edit, as pressing Enter would.
			editor.getControl().notifyListeners(SWT.DefaultSelection, new Event());
		});
	}

	@Test
	public void bearbeitenInDerTabelle() throws Exception {
		starteMitListe();
		Task t = aufgabe("Steuer");
		bearbeiteZelle(t, GUI.TITLE, "Steuer 2026");
		// Index 1 in the category editor is Garten; the list's categories are Beruf and Garten.
		bearbeiteZelle(t, GUI.CATEGORY, 1);
		bearbeiteZelle(t, GUI.UNTIL, "4");
		// Text that is no date is ignored, so from stays at -3 days.
		bearbeiteZelle(t, GUI.FROM, "kein Datum");
		bearbeiteZelle(t, GUI.PRIORITY, 0);
		assertEquals("Steuer 2026", t.getTitle());
		assertEquals("Garten", t.getCategory());
		assertEquals(tag(4).toString(), t.getUntil().toString());
		assertEquals(tag(-3).toString(), t.getFrom().toString());
		assertEquals(0, t.getPriority());
		assertTrue(zeilen().contains("Steuer 2026"));
	}

	@Test
	public void abschliessenEinmaligUndWiederholt() throws Exception {
		starteMitListe();
		markiere("Steuer", "Blumen gießen");
		klicke("completeButton");
		// Steuer moves to the completed tasks. Blumen gießen gets until +3 and from +2, so it
		// leaves the current view for the future view.
		assertEquals(0, zeilen().size());
		ui(() -> waehle(gui.listChoices[1]));
		assertEquals(Arrays.asList("Blumen gießen"), zeilen());
		Task t = aufgabe("Blumen gießen");
		assertEquals(tag(3).toString(), t.getUntil().toString());
		assertEquals(tag(2).toString(), t.getFrom().toString());
		assertEquals(tag(0).toString(), t.getRepeat().getLastCompleted().toString());
		ui(() -> waehle(gui.listChoices[2]));
		// The completed view's order is not fixed here, so the titles are sorted before comparing.
		assertEquals(Arrays.asList("Steuer", "Zaun streichen"), zeilen().stream().sorted().collect(java.util.stream.Collectors.toList()));
		assertEquals(tag(0).toString(), aufgabe("Steuer").getCompleted().toString());
	}

	@Test
	public void letzteWiederholungUndEinschliesslichWiederholungenAbschliessen() throws Exception {
		Repeat bisMorgen = alleXTage(3);
		// The repeat ends tomorrow, so the next step at +3 would pass the end and Müll is
		// completed for good. Sport is completed through the menu item that stops its repeat.
		bisMorgen.setEnd(tag(1));
		wiederholt = aufgabe("Müll", "privat", 2, 0, 0);
		wiederholt.setRepeat(bisMorgen);
		Task zweite = aufgabe("Sport", "privat", 2, 0, 0);
		zweite.setRepeat(alleXTage(1));
		starte(liste("ende.nm", Arrays.asList(wiederholt, zweite), Arrays.<Task>asList(), "privat").getPath());
		markiere("Müll");
		klicke("completeButton");
		markiere("Sport");
		klicke("taskCompleteNoRepeatCheckItem");
		assertEquals(0, zeilen().size());
		ui(() -> waehle(gui.listChoices[2]));
		assertEquals(2, zeilen().size());
	}

	@Test
	public void loeschenMitUndOhneRueckfrage() throws Exception {
		starteMitListe();
		markiere("Steuer");
		// The answer is queued before the click because the confirmation dialog blocks; the "no"
		// keeps the task.
		antworte(NEIN_VON_ZWEI); // "Ausgewählte Tätigkeit endgültig löschen?"
		klicke("deleteButton");
		assertEquals(2, zeilen().size());
		antworte(JA);
		klicke("deleteButton");
		assertEquals(Arrays.asList("Blumen gießen"), zeilen());
		// With confirmation turned off, deleting shows no dialog.
		ui(() -> machdas.getConfiguration().confirmDelete = false);
		markiere("Blumen gießen");
		klicke("taskDeleteItem");
		assertEquals(0, zeilen().size());
		ui(() -> waehle(gui.listChoices[1]));
		// The deleted repeating task is gone from the future view too.
		assertEquals(0, zeilen().size());
	}

	@Test
	public void reaktivieren() throws Exception {
		starteMitListe();
		ui(() -> waehle(gui.listChoices[2]));
		markiere("Zaun streichen");
		// Reactivating moves the completed task back into the current list.
		klicke("contextTaskReactivateItem");
		assertEquals(0, zeilen().size());
		ui(() -> waehle(gui.listChoices[0]));
		assertTrue(zeilen().contains("Zaun streichen"));
	}
}
