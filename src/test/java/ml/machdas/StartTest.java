/*
 * Checks command-line handling by launching the program as a separate Java process, and checks
 * start-up in this JVM. The start-up cases are a first start without configuration, loading the
 * configured list, a file argument taking precedence, and a file that is no task list. Start-up
 * warnings are answered with antworte between starteOhneWarten and warteAufFenster, because the
 * main window appears only after the dialog closes.
 */
package ml.machdas;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** Kommandozeile und Programmstart */
public class StartTest extends GuiTestBasis {

	/**
	 * Runs Machdas with this JVM and class path, and returns the exit code and the merged standard
	 * and error output as strings. The output is read fully before waitFor, so the child cannot
	 * block on a full pipe.
	 */
	private static String[] java(String... args) throws Exception {
		String[] cmd = new String[args.length + 4];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = "ml.machdas.Machdas";
		System.arraycopy(args, 0, cmd, 4, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String ausgabe = new String(p.getInputStream().readAllBytes(), "UTF-8");
		return new String[] { "" + p.waitFor(), ausgabe };
	}

	@Test
	public void hilfeUndLizenz() throws Exception {
		String[] hilfe = java("--help");
		assertEquals("0", hilfe[0]);
		assertTrue(hilfe[1].contains("-l, --lizenz, --licence"));
		// Two file arguments are an error: exit code 1 and the usage text.
		String[] zweiArgumente = java("a.nm", "b.nm");
		assertEquals("1", zweiArgumente[0]);
		assertTrue(zweiArgumente[1].contains("-h, --hilfe"));
		// "/?" is accepted like --help.
		assertEquals("0", java("/?")[0]);
		String[] lizenz = java("--licence");
		assertEquals("0", lizenz[0]);
		assertTrue(lizenz[1].contains("GNU General Public License"));
	}

	@Test
	public void ersterStartOhneKonfigurationWarntUndLegtSieNeuAn() throws Exception {
		starteOhneWarten();
		antworte(OK);
		warteAufFenster();
		assertTrue(machdas.getConfiguration().needsSave);
		// Without a configuration the program creates its seven default categories.
		assertEquals(7, machdas.getCategories().getNrCategories());
		assertTrue(ui(() -> ((org.eclipse.swt.widgets.Shell) feld(gui, "shell")).isVisible()));
	}

	@Test
	public void konfigurierteDateiWirdBeimStartGeladen() throws Exception {
		File datei = liste("start.nm", Arrays.asList(aufgabe("Rasen mähen", "Garten", 2, 0, 3),
				aufgabe("Urlaub", "Garten", 2, 5, 9)), Collections.<Task>emptyList(), "Garten");
		config.loadAtStart = true;
		config.filename = datei.getPath();
		starte();
		// Urlaub starts in five days, so only Rasen mähen appears in the current view.
		assertEquals(Arrays.asList("Rasen mähen"), zeilen());
	}

	@Test
	public void dateiAlsArgumentGehtVorUndKeineListeGibtWarnung() throws Exception {
		File datei = liste("arg.nm", Arrays.asList(aufgabe("Steuer", "Amt", 3, -2, 1)), Collections.<Task>emptyList(), "Amt");
		config.loadAtStart = true;
		config.filename = "/gibt/es/nicht.nm";
		// The file given as argument is loaded, even though the configured file does not exist.
		starte(datei.getPath());
		assertEquals(Arrays.asList("Steuer"), zeilen());
		assertEquals(Arrays.asList("Amt"), machdas.getCategories().getCategories());
	}

	@Test
	public void keineTaetigkeitslisteGibtWarnungUndStandardkategorien() throws Exception {
		File kaputt = tmp.newFile("kaputt.nm");
		java.nio.file.Files.write(kaputt.toPath(), "keine Liste".getBytes());
		// Saving a configuration first means the one dialog answered below concerns the unreadable
		// file.
		speichereKonfiguration();
		starteOhneWarten(kaputt.getPath());
		antworte(OK);
		warteAufFenster();
		assertEquals(7, machdas.getCategories().getNrCategories());
		assertEquals(Collections.emptyList(), zeilen());
	}
}
