/*
 * Sorts the table by clicking column headers and uses the Search tab on a list of three current
 * and two completed tasks, created before each test. suche sets the search-in combo, the regex box
 * and the text, then presses the button, all in one UI call. It returns the row count after the
 * search, which also switches to the view the matches are in.
 */
package ml.machdas;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.Test;

/** Sortieren über die Spaltenköpfe und der Reiter "Suchen" */
public class SuchenSortierenTest extends GuiTestBasis {

	@Before
	public void liste() throws Exception {
		Task wiederholt = aufgabe("Blumen gießen", "Garten", 1, -1, 0);
		Repeat r = alleXTage(3);
		// Zaun streichen was completed four days ago and Dach prüfen two days ago, which sets the
		// order of the completed view below.
		r.setLastCompleted(tag(-3));
		wiederholt.setRepeat(r);
		Task erledigt1 = aufgabe("Zaun streichen", "Garten", 2, -9, -5);
		erledigt1.setCompleted(tag(-4));
		Task erledigt2 = aufgabe("Dach prüfen", "Haus", 2, -9, -5);
		erledigt2.setCompleted(tag(-2));
		starte(liste("suche.nm", Arrays.asList(aufgabe("Steuer", "Beruf", 4, -3, 2), wiederholt,
				aufgabe("Arzt", "privat", 2, -2, 5)), Arrays.asList(erledigt1, erledigt2), "Beruf", "Garten", "privat", "Haus")
				.getPath());
	}

	private void sortiereNach(int spalte) {
		// Selecting a header column sorts the current view by that column.
		ui(() -> waehle(((TableColumn[]) feld(gui, "column"))[spalte]));
	}

	@Test
	public void sortierenJeSpalteUndJeAnsicht() throws Exception {
		assertEquals(Arrays.asList("Blumen gießen", "Steuer", "Arzt"), zeilen()); // bis zum
		sortiereNach(GUI.PRIORITY);
		assertEquals(Arrays.asList("Steuer", "Arzt", "Blumen gießen"), zeilen());
		sortiereNach(GUI.TITLE);
		assertEquals(Arrays.asList("Arzt", "Blumen gießen", "Steuer"), zeilen());
		sortiereNach(GUI.CATEGORY);
		// Categories sort as Beruf, Garten, privat.
		assertEquals(Arrays.asList("Steuer", "Blumen gießen", "Arzt"), zeilen());
		sortiereNach(GUI.FROM);
		// From dates sort as -3, -2, -1 days.
		assertEquals(Arrays.asList("Steuer", "Arzt", "Blumen gießen"), zeilen());
		sortiereNach(GUI.COMPLETED);
		assertEquals("Blumen gießen", zeilen().get(0)); // wiederholende zuerst
		ui(() -> waehle(gui.listChoices[2]));
		assertEquals(Arrays.asList("Dach prüfen", "Zaun streichen"), zeilen()); // zuletzt abgeschlossen zuerst
		// Sorting the completed view changes only its own setting; the current view keeps the
		// completed-date order, and sortOldTasksBy records the title column.
		sortiereNach(GUI.TITLE);
		ui(() -> waehle(gui.listChoices[0]));
		assertEquals("Blumen gießen", zeilen().get(0)); // die aktuelle Ansicht behält ihre Spalte
		assertEquals(GUI.TITLE, gui.sortOldTasksBy);
	}

	private int suche(int wo, String begriff, boolean regex) {
		return ui(() -> {
			((Combo) feld(gui, "comboSearchIn")).select(wo);
			((Button) feld(gui, "regexButton")).setSelection(regex);
			((Text) feld(gui, "searchText")).setText(begriff);
			Button suchen = feld(gui, "searchButton");
			// A disabled button is not pressed. A one-character term leaves it disabled, so the
			// table stays unchanged.
			if (suchen.getEnabled()) waehle(suchen);
			return zeilenImUi();
		});
	}

	private int zeilenImUi() {
		return gui.tableViewer.getTable().getItemCount();
	}

	@Test
	public void suchenInAngezeigtenAktuellenUndAbgeschlossenen() throws Exception {
		assertEquals(3, suche(0, "s", false)); // ein Zeichen: Knopf bleibt gesperrt
		assertEquals(1, suche(0, "STEU", false));
		assertEquals("eine Tätigkeit gefunden", infozeile());
		// Searching in completed tasks (2) switches to the PASSED view; searching in current tasks
		// (1) switches back to CURRENT.
		assertEquals(1, suche(2, "dach", false));
		assertEquals(Arrays.asList("Dach prüfen"), zeilen());
		assertEquals(Machdas.PASSED, machdas.getShowTasks());
		assertEquals(1, suche(1, "Bl.*ßen", true));
		assertEquals(Arrays.asList("Blumen gießen"), zeilen());
		assertEquals(Machdas.CURRENT, machdas.getShowTasks());
		suche(1, "gibt es nicht", false);
		assertEquals("Suchbegriff nicht gefunden", infozeile());
		// Waits past the time after which a status message clears itself.
		Thread.sleep(2500);
		assertEquals("", infozeile()); // Meldungen verschwinden von selbst
	}
}
