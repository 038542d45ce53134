/*
 * Drives the file menu through its native dialogs and checks the saved files and the reloaded
 * lists. Each test starts on haus.nm, which has two current tasks, one completed task and the
 * categories Beruf and Garten. File names are typed by a background script, which must start
 * before the menu click because the click blocks until the dialog closes.
 */
package ml.machdas;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.eclipse.swt.widgets.Shell;
import org.junit.Before;
import org.junit.Test;

/** Menü Datei: Neu, Laden, Speichern, Speichern unter, weitere Tätigkeiten laden, Auswahl speichern */
public class DateiTest extends GuiTestBasis {

	private File datei;

	@Before
	public void liste() throws Exception {
		Task erledigt = aufgabe("Zaun streichen", "Garten", 2, -9, -5);
		erledigt.setCompleted(tag(-4));
		datei = liste("haus.nm", Arrays.asList(aufgabe("Steuer", "Beruf", 4, -3, 2), aufgabe("Rasen mähen", "Garten", 2, 0, 1)),
				Arrays.asList(erledigt), "Beruf", "Garten");
		starte(datei.getPath());
	}

	private String titel() {
		// Window title, read from the private shell field; after saving or loading it carries the
		// file path.
		return ui(() -> ((Shell) feld(gui, "shell")).getText());
	}

	@Test
	public void speichernUndBeimNaechstenStartWiederLaden() throws Exception {
		ui(() -> gui.handleAddTaskRequest(new Task("Neu", "Garten")));
		ui(() -> machdas.getCategories().addCategory("Keller"));
		klicke("fileSaveItem");
		assertEquals("Tätigkeiten gespeichert", infozeile());
		assertEquals("Machdas 2.0 " + datei.getPath(), titel());
		beende();
		starte(datei.getPath());
		// Sorted because only the set of rows is checked, not their table order.
		assertEquals(Arrays.asList("Neu", "Rasen mähen", "Steuer"), zeilen().stream().sorted().collect(java.util.stream.Collectors.toList()));
		assertEquals(Arrays.asList("Beruf", "Garten", "Keller"), machdas.getCategories().getCategories());
		ui(() -> waehle(gui.listChoices[2]));
		assertEquals(Arrays.asList("Zaun streichen"), zeilen());
	}

	@Test
	public void speichernUnterSchreibtDieNeueDatei() throws Exception {
		File neu = new File(tmp.getRoot(), "kopie.nm");
		schreibe(neu.getPath());
		klicke("fileSaveAsItem");
		assertTrue(neu.length() > 0);
		assertEquals("Machdas 2.0 " + neu.getPath(), titel());
	}

	@Test
	public void neuLeertDieListe() throws Exception {
		klicke("fileNewItem");
		assertEquals(0, zeilen().size());
		// Seven is the size of the category set after New, not the two categories of the loaded
		// file.
		assertEquals(7, machdas.getCategories().getNrCategories());
		assertEquals("Machdas 2.0", titel());
	}

	@Test
	public void ladenUndLadenFehlgeschlagen() throws Exception {
		File andere = liste("andere.nm", Arrays.asList(aufgabe("Arzt", "privat", 2, 0, 0)), Arrays.<Task>asList(), "privat");
		klicke("fileNewItem");
		schreibe(andere.getPath());
		klicke("fileLoadItem");
		assertEquals(Arrays.asList("Arzt"), zeilen());
		assertEquals("Machdas 2.0 " + andere.getPath(), titel());
		File kaputt = tmp.newFile("kaputt.nm");
		Files.write(kaputt.toPath(), "kein Objektstrom".getBytes());
		// OK dismisses the error message, and the list shown before must stay.
		schreibe(kaputt.getPath(), OK); // "Laden fehlgeschlagen!"
		klicke("fileLoadItem");
		assertEquals(Arrays.asList("Arzt"), zeilen());

		// eine Liste mit einem Objekt, das keine Tätigkeit ist, wird nicht gelesen
		File fremd = new File(tmp.getRoot(), "fremd.nm");
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fremd));
		// The first vector holds an ArrayList instead of a task, so loading fails even though the
		// stream itself is readable; no version float follows the categories.
		out.writeObject(new Vector<Object>(Arrays.asList(new java.util.ArrayList<String>())));
		out.writeObject(new Vector<Task>());
		out.writeObject(new TaskCategories());
		out.close();
		schreibe(fremd.getPath(), OK); // "Laden fehlgeschlagen!"
		klicke("fileLoadItem");
		assertEquals(Arrays.asList("Arzt"), zeilen());
	}

	@Test
	public void weitereTaetigkeitenLadenFuegtHinzu() throws Exception {
		Task alt = aufgabe("Keller", "Haus", 2, -5, -5);
		alt.setCompleted(tag(-1));
		File andere = liste("andere.nm", Arrays.asList(aufgabe("Arzt", "privat", 2, 0, 0)), Arrays.asList(alt), "privat", "Haus");
		schreibe(andere.getPath());
		klicke("importTasksListItem");
		// Both tasks of the other file count: Arzt as current and Keller as completed.
		assertEquals("2 Tätigkeiten wurden importiert.", infozeile());
		// Steuer, Rasen mähen and Arzt.
		assertEquals(3, zeilen().size());
		assertTrue(zeilen().contains("Arzt"));
		// New categories are added after the existing ones, in file order.
		assertEquals(Arrays.asList("Beruf", "Garten", "privat", "Haus"), machdas.getCategories().getCategories());
		ui(() -> waehle(gui.listChoices[2]));
		// Zaun streichen plus the imported Keller.
		assertEquals(2, zeilen().size());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void auswahlSpeichernUnter() throws Exception {
		File auswahl = new File(tmp.getRoot(), "auswahl.nm");
		markiere("Steuer");
		schreibe(auswahl.getPath());
		klicke("fileSaveSelectionItem");
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(auswahl));
		Vector<Task> aktuelle = (Vector<Task>) in.readObject();
		Vector<Task> alte = (Vector<Task>) in.readObject();
		// Only the category of the selected task is written, as the assertion on Beruf shows.
		TaskCategories kategorien = (TaskCategories) in.readObject();
		in.close();
		assertEquals(1, aktuelle.size());
		assertEquals("Steuer", aktuelle.get(0).getTitle());
		assertEquals(0, alte.size());
		assertEquals(Arrays.asList("Beruf"), kategorien.getCategories());
	}

	/** setzt ein privates Feld der Tätigkeit, wie es eine alte Dateiversion enthielt */
	private static void alt(Task t, String name, Object wert) throws Exception {
		// Reflection writes the private field directly, without going through the setters.
		java.lang.reflect.Field f = Task.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(t, wert);
	}

	@Test
	public void alteDateiversionenWerdenBeimLadenUmgewandelt() throws Exception {
		Task alteTaetigkeit = new Task("Alt", "-");
		alt(alteTaetigkeit, "description", "Zeile 1\r\nZeile 2");
		// From and until are stored as java.util.Date values from toDate(), and the file below
		// ends without a version float; the assertions then check the values of the loaded task.
		alt(alteTaetigkeit, "from", tag(-1).toDate());
		alt(alteTaetigkeit, "until", tag(5).toDate());
		File ohneVersion = new File(tmp.getRoot(), "v1.nm");
		java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(new java.io.FileOutputStream(ohneVersion));
		out.writeObject(new Vector<Task>(Arrays.asList(alteTaetigkeit)));
		out.writeObject(new Vector<Task>());
		out.writeObject(new TaskCategories());
		out.close();
		klicke("fileNewItem");
		schreibe(ohneVersion.getPath());
		klicke("fileLoadItem");
		Task geladen = (Task) gui.taskList.getTasks().get(0);
		// Windows line ends become plain newlines on loading.
		assertEquals("Zeile 1\nZeile 2", geladen.getDescription());
		assertEquals(tag(5).toString(), geladen.getUntil().toString());
		// The completion date of the loaded task must lie at the end of the day.
		assertTrue(geladen.getCompleted().isAtEndOfDays());
	}
}
