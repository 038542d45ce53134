/*
 * Changes the list, exits, answers yes to the save prompt, and checks that both the task list and
 * the configuration were written.
 */
package ml.machdas;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** Beenden fragt nach dem Speichern einer geänderten Liste und speichert die Konfiguration */
public class BeendenTest extends GuiTestBasis {

	@Test
	@SuppressWarnings("unchecked")
	public void beendenSpeichertNachJa() throws Exception {
		File datei = liste("ende.nm", Arrays.asList(aufgabe("Steuer", "Beruf", 4, -3, 2)), Arrays.<Task>asList(), "Beruf");
		starte(datei.getPath());
		ui(() -> gui.handleAddTaskRequest(new Task("Neu", "Beruf")));
		ui(() -> machdas.getConfiguration().needsSave = true);
		// Deleted so that, if the file exists afterwards, exit must have written it.
		new File(home, ".machdas.conf").delete();
		// Started before the click, because the click blocks in the UI thread until the dialog is
		// answered.
		antworte(JA); // "Veränderte Tätigkeitsliste vor dem Beenden speichern?"
		klicke("fileExitItem");
		assertTrue(gui.display.isDisposed());
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(datei));
		// Steuer plus the added task.
		assertEquals(2, ((Vector<Task>) in.readObject()).size());
		in.close();
		assertTrue(new File(home, ".machdas.conf").exists());
	}
}
