/*
 * Checks that the current, future and completed views, and the priority, category and type
 * filters, show the expected task titles. The fixture has two current tasks, one task starting in
 * four days and one completed task in the old list, so each view has its own rows.
 */
package ml.machdas;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** aktuell / zukünftig / abgeschlossen und die Filter Priorität, Kategorie, Art */
public class AnsichtTest extends GuiTestBasis {

	@Before
	public void liste() throws Exception {
		// Runs from yesterday to today and repeats every three days, so it is the only repeating
		// task for the type filter.
		Task wiederholt = aufgabe("Blumen gießen", "Garten", 1, -1, 0);
		wiederholt.setRepeat(alleXTage(3));
		Task erledigt = aufgabe("Zaun streichen", "Garten", 2, -9, -5);
		erledigt.setCompleted(tag(-4));
		starte(liste("ansicht.nm", Arrays.asList(aufgabe("Steuer", "Beruf", 4, -3, 2), wiederholt,
				aufgabe("Urlaub planen", "privat", 2, 4, 10)), Arrays.asList(erledigt), "Beruf", "Garten", "privat")
				.getPath());
	}

	@Test
	public void ansichten() throws Exception {
		assertEquals(Arrays.asList("Blumen gießen", "Steuer"), zeilen());
		ui(() -> waehle(gui.listChoices[1]));
		assertEquals(Arrays.asList("Urlaub planen"), zeilen());
		// Selecting the future view sets the shown list to 2.
		assertEquals(2, machdas.getShowTasks());
		ui(() -> waehle(gui.listChoices[2]));
		assertEquals(Arrays.asList("Zaun streichen"), zeilen());
		assertFalse(ui(() -> ((org.eclipse.swt.widgets.Button) feld(gui, "addButton")).getEnabled()));
		ui(() -> waehle(gui.listChoices[0]));
		assertEquals(Arrays.asList("Blumen gießen", "Steuer"), zeilen());
	}

	@Test
	public void filterPrioritaetKategorieArt() throws Exception {
		// Entry 3 keeps only Steuer, which has priority 4; Blumen gießen, with priority 1, drops
		// out.
		waehleEintrag("comboPrio", 3);
		assertEquals(Arrays.asList("Steuer"), zeilen());
		waehleEintrag("comboPrio", 0);
		waehleEintrag("comboCategory", 2); // "alle", "Beruf", "Garten", ...
		assertEquals(Arrays.asList("Blumen gießen"), zeilen());
		// The category filter on Garten also applies to the completed view.
		ui(() -> waehle(gui.listChoices[2]));
		assertEquals(Arrays.asList("Zaun streichen"), zeilen());
		ui(() -> waehle(gui.listChoices[0]));
		waehleEintrag("comboCategory", 0);
		waehleEintrag("comboType", 1);
		assertEquals(Arrays.asList("Steuer"), zeilen());
		waehleEintrag("comboType", 2);
		assertEquals(Arrays.asList("Blumen gießen"), zeilen());
		waehleEintrag("comboType", 0);
		assertEquals(2, zeilen().size());
	}
}
