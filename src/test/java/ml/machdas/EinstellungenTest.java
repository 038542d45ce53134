/*
 * Checks the settings menu, the preferences dialog and the help windows. starteMitListe makes the
 * configuration load einst.nm at start, so starte() is called without a path. Dialogs are answered
 * by background scripts started before the blocking click.
 */
package ml.machdas;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.junit.Test;

/** Menü Einstellungen und Hilfe */
public class EinstellungenTest extends GuiTestBasis {

	private File datei;

	private void starteMitListe() throws Exception {
		datei = liste("einst.nm", Arrays.asList(aufgabe("Steuer", "Beruf", 4, -3, 2), aufgabe("Arzt", "privat", 1, -2, 5)),
				Arrays.<Task>asList(), "Beruf", "privat");
		config.loadAtStart = true;
		config.filename = datei.getPath();
		starte();
	}

	/** Einstellungen-Menü: 0 Filtereinstellungen speichern, 1 Fenstergröße speichern */
	private void einstellung(int index) {
		// Answered first because the menu selection blocks until the message is closed.
		antworte(OK); // "... werden bei Programmende gespeichert."
		ui(() -> waehle(((Menu) feld(gui, "configMenu")).getItem(index)));
	}

	@Test
	public void filtereinstellungenUndFenstergroesseGeltenBeimNaechstenStart() throws Exception {
		// Both options make the next start apply what einstellung stores.
		config.loadFiltersAtStart = true;
		config.loadWindowSize = true;
		starteMitListe();
		waehleEintrag("comboPrio", 3);
		waehleEintrag("comboCategory", 1);
		einstellung(0);
		// Only the size is checked after the restart, not the position.
		ui(() -> ((Shell) feld(gui, "shell")).setBounds(20, 30, 700, 420));
		ui(() -> ((TableColumn[]) feld(gui, "column"))[GUI.TITLE].setWidth(250));
		einstellung(1);
		neustart();
		assertEquals(Arrays.asList("Steuer"), zeilen());
		assertEquals("Beruf", ui(() -> ((Combo) feld(gui, "comboCategory")).getText()));
		// Both filters are restored: priority entry 3 and category Beruf leave only Steuer.
		assertEquals(3, (int) ui(() -> ((Combo) feld(gui, "comboPrio")).getSelectionIndex()));
		assertEquals(new Point(700, 420), ui(() -> ((Shell) feld(gui, "shell")).getSize()));
		assertEquals(250, (int) ui(() -> ((TableColumn[]) feld(gui, "column"))[GUI.TITLE].getWidth()));
	}

	private GuiPreferences oeffneKonfiguration() {
		klicke("configurationItem");
		// The open dialog is held in a private static field of GuiPreferences.
		return statisch(GuiPreferences.class, "active");
	}

	@Test
	public void konfigurationUebernehmenUndAbbrechen() throws Exception {
		starteMitListe();
		GuiPreferences dialog = oeffneKonfiguration();
		ui(() -> {
			// Flips all nine check boxes. The assertions below show which configuration field each
			// one sets; for example, buttonNewTaskInEditor sets addTaskDialog and
			// buttonSaveFiltersAtExit sets loadFiltersAtStart.
			for (String knopf : new String[] { "buttonLoadAtStart", "buttonSaveAtExit", "buttonNewTaskInEditor",
					"buttonColorTableEntries", "buttonSaveWindowSize", "buttonConfirmDelete", "buttonSaveFiltersAtExit",
					"buttonLaunchBrowserAfterHtmlExport", "buttonShowCalendarWeek" }) {
				Button b = feld(dialog, knopf);
				b.setSelection(!b.getSelection());
			}
		});
		File andere = tmp.newFile("andere.nm");
		schreibe(andere.getPath());
		ui(() -> waehle((Button) feld(dialog, "buttonFile")));
		assertEquals(andere.getPath(), ui(() -> dialog.textFilename.getText()));
		ui(() -> waehle((Button) feld(dialog, "buttonOk")));
		Configuration c = machdas.getConfiguration();
		// Was true from starteMitListe and is now inverted, like the other flags.
		assertFalse(c.loadAtStart);
		assertEquals(andere.getPath(), c.filename);
		assertTrue(c.saveAtExit);
		assertFalse(c.addTaskDialog);
		assertFalse(c.colorTableEntries);
		assertTrue(c.loadWindowSize);
		assertFalse(c.confirmDelete);
		assertTrue(c.loadFiltersAtStart);
		assertFalse(c.launchBrowserAfterHtmlExport);
		assertTrue(c.displayCalendarWeek);
		assertTrue(c.needsSave);
		// OK clears the static reference to the dialog.
		assertNull(statisch(GuiPreferences.class, "active"));

		c.needsSave = false;
		GuiPreferences zweiter = oeffneKonfiguration();
		ui(() -> ((Button) feld(zweiter, "buttonSaveAtExit")).setSelection(false));
		// Cancel discards the change and leaves needsSave unset.
		ui(() -> waehle((Button) feld(zweiter, "buttonCancel")));
		assertTrue(c.saveAtExit);
		assertFalse(c.needsSave);
	}

	@Test
	public void konfigurationsdateiImArbeitsordnerOderImHomeOrdner() throws Exception {
		// Written to the working folder before starting; after a save, the file appears there and
		// not in the home folder.
		File imArbeitsordner = new File("machdas.conf");
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(imArbeitsordner));
		out.writeObject(config);
		out.close();
		// starteOhneWarten is used because starte would also write the configuration into the home
		// folder.
		starteOhneWarten();
		warteAufFenster();
		// Deleted after the start, so the file can only reappear through saveConfiguration.
		imArbeitsordner.delete();
		ui(() -> machdas.getConfiguration().needsSave = true);
		ui(() -> gui.saveConfiguration());
		assertTrue(imArbeitsordner.exists());
		assertFalse(new File(home, ".machdas.conf").exists());

		GuiPreferences dialog = oeffneKonfiguration();
		// Choosing the home folder option and confirming makes the next save write .machdas.conf
		// in the home folder.
		ui(() -> ((Button) feld(dialog, "buttonConfigurationInHomeDir")).setSelection(true));
		ui(() -> waehle((Button) feld(dialog, "buttonOk")));
		ui(() -> gui.saveConfiguration());
		assertTrue(new File(home, ".machdas.conf").exists());
	}

	@Test
	public void lizenzUndUeberMachdas() throws Exception {
		starte();
		antworte(OK);
		klicke("helpLicenceItem");
		klicke("helpAboutItem");
		Shell about = fenster().get(0);
		assertEquals("über Machdas ", ui(() -> about.getText()));
		assertNotNull(ui(() -> ((Label) about.getChildren()[0]).getImage()));
		klicke("helpAboutItem");
		// A second click opens no second window but reports in the info line.
		assertEquals("Das Informationsfenster ist bereits geöffnet.", infozeile());
		// The fifth child of the about window is a button that closes it.
		ui(() -> waehle((Button) about.getChildren()[4]));
		assertTrue(fenster().isEmpty());
	}
}
