/*
 * Opens the category editor from the menu and presses its buttons, which are reached by
 * reflection. The tests check that the program's category list and the main category combo change
 * only on OK, and that the last category cannot be deleted. oeffne must run before druecke or
 * waehleInListe, because both use the window stored in fenster.
 */
package ml.machdas;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.junit.Test;

/** Kategorien bearbeiten: hinzufügen, umbenennen, löschen, verschieben; eine bleibt immer */
public class KategorienTest extends GuiTestBasis {

	private GuiEditCategories fenster;

	private void oeffne() {
		klicke("categoryEditItem");
		// The open editor is read from a static field of GuiEditCategories; the first test checks
		// that the field is null again once the window has closed.
		fenster = statisch(GuiEditCategories.class, "active");
	}

	private void druecke(String knopf) {
		ui(() -> waehle((Button) feld(fenster, knopf)));
	}

	private void waehleInListe(String kategorie) {
		ui(() -> fenster.list.setSelection(fenster.list.indexOf(kategorie)));
	}

	@Test
	public void hinzufuegenUmbenennenLoeschenVerschieben() throws Exception {
		starte(liste("kat.nm", Arrays.<Task>asList(), Arrays.<Task>asList(), "Beruf", "privat", "Sport").getPath());
		oeffne();
		ui(() -> fenster.categoryText.setText("Garten"));
		druecke("buttonAdd");
		druecke("buttonAdd"); // doppelt wird nicht aufgenommen
		waehleInListe("privat");
		ui(() -> fenster.categoryText.setText("Familie"));
		druecke("buttonChange");
		waehleInListe("Sport");
		druecke("buttonDel");
		waehleInListe("Garten");
		// Trace: Beruf, privat, Sport, Garten; renaming privat gives Beruf, Familie, Sport,
		// Garten; deleting Sport gives Beruf, Familie, Garten; moving Garten up gives Beruf,
		// Garten, Familie.
		druecke("buttonUp");
		// Until OK is pressed, the program still holds the old list.
		assertEquals(Arrays.asList("Beruf", "privat", "Sport"), machdas.getCategories().getCategories());
		druecke("buttonOk");
		assertEquals(Arrays.asList("Beruf", "Garten", "Familie"), machdas.getCategories().getCategories());
		assertEquals(Arrays.asList("Beruf", "Garten", "Familie"),
				Arrays.asList(ui(() -> ((Combo) feld(gui, "comboCategory")).getItems())).subList(1, 4));
		assertNull(statisch(GuiEditCategories.class, "active"));
	}

	@Test
	public void dieLetzteKategorieBleibt() throws Exception {
		starte(liste("kat.nm", Arrays.<Task>asList(), Arrays.<Task>asList(), "Beruf").getPath());
		oeffne();
		waehleInListe("Beruf");
		druecke("buttonDel");
		antworte(OK); // "Mindestens eine Kategorie muss existieren."
		// After the refused delete, OK leaves the window open and the single category in place;
		// Cancel closes the window so no editor stays active.
		druecke("buttonOk");
		assertFalse(ui(() -> fenster.shell.isDisposed()));
		assertEquals(Arrays.asList("Beruf"), machdas.getCategories().getCategories());
		druecke("buttonCancel");
	}
}
