/*
 * Exports the shown tasks through the four export menu items and checks the written files and the
 * browser start. A browser stub writes the opened address to browser.log, which is deleted before
 * each test, so the file's presence shows a launch.
 */
package ml.machdas;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

/** Auswahl exportieren: die vier Vorlagen unter export/ und der Browser nach dem HTML-Export */
public class ExportTest extends GuiTestBasis {

	private final File browserLog = new File("browser.log"); // BROWSER_STUB_LOG, siehe pom.xml

	@Before
	public void liste() throws Exception {
		browserLog.delete();
		Task wiederholt = aufgabe("Blumen gießen", "Garten", 3, -1, 0);
		wiederholt.setRepeat(alleXTage(3));
		// The description contains characters that need escaping in HTML, and a line break.
		wiederholt.setDescription("Balkon < Küche & Flur\nzweite Zeile");
		starte(liste("export.nm", Arrays.asList(aufgabe("Steuer", "Beruf", 4, -3, 2), wiederholt),
				Collections.<Task>emptyList(), "Beruf", "Garten").getPath());
	}

	/** exportiert über den Menüpunkt und gibt die geschriebene Datei zurück */
	private String exportiere(String menuepunkt, String name) throws Exception {
		File datei = new File(tmp.getRoot(), name);
		schreibe(datei.getPath());
		klicke(menuepunkt);
		assertTrue(datei.exists());
		String text = new String(Files.readAllBytes(datei.toPath()), "UTF-8");
		// No template placeholder of the form #NAME# may remain; (?s) lets the dot match across
		// line breaks.
		assertFalse(text, text.matches("(?s).*#[A-Z]+#.*"));
		assertTrue(text.contains("Steuer"));
		assertTrue(text.contains("Blumen gießen"));
		// The until date of Steuer.
		assertTrue(text.contains(tag(2).toString()));
		return text;
	}

	private String browser() throws Exception {
		return browserLog.exists() ? new String(Files.readAllBytes(browserLog.toPath()), "UTF-8") : "";
	}

	@Test
	public void htmlUebersichtDerAuswahlStartetDenBrowser() throws Exception {
		markiere("Steuer", "Blumen gießen");
		String html = exportiere("exportHtmlOverviewItem", "uebersicht.html");
		// Priority 4 appears by its name.
		assertTrue(html.contains("<td>sehr hoch</td>"));
		assertTrue(html.contains("</html>"));
		warteBis(() -> browserLog.exists());
		assertTrue(browser().contains(new File(tmp.getRoot(), "uebersicht.html").getPath()));
	}

	@Test
	public void htmlDetailAllerAngezeigtenNachJa() throws Exception {
		// Nothing is selected, so the export asks whether to use all shown tasks.
		antworte(JA); // "Sollen alle angezeigten Tätigkeiten exportiert werden?"
		String html = exportiere("contextExportHtmlDetail", "detail.html");
		// < becomes &lt;, & becomes &amp; and the newline becomes <br>.
		assertTrue(html.contains("Balkon &lt; Küche &amp; Flur<br>zweite Zeile"));
		assertTrue(html.contains("alle 3 Tage"));
		assertTrue(html.contains("Beruf"));
	}

	@Test
	public void textUebersicht() throws Exception {
		markiere("Steuer", "Blumen gießen");
		String text = exportiere("exportTextOverviewItem", "uebersicht.txt");
		// One line per task, with fields separated by " | " and "-" where no last completion
		// exists.
		assertTrue(text.contains("Steuer | Beruf | ab " + tag(-3) + " | bis zum " + tag(2) + " | sehr hoch | zuletzt durchgeführt: -"));
	}

	@Test
	public void textDetail() throws Exception {
		markiere("Steuer", "Blumen gießen");
		String text = exportiere("contextExportTextDetail", "detail.txt");
		// Plain text keeps the description unescaped.
		assertTrue(text.contains("Balkon < Küche & Flur\nzweite Zeile"));
		assertTrue(text.contains("Wiederholung: alle 3 Tage"));
		assertTrue(text.contains("Tage vorher anzeigen: 1"));
	}

	@Test
	public void ohneBrowserOptionKeinBrowserAberHomepageStartetIhn() throws Exception {
		ui(() -> machdas.getConfiguration().launchBrowserAfterHtmlExport = false);
		markiere("Steuer", "Blumen gießen");
		exportiere("exportHtmlOverviewItem", "ohne.html");
		klicke("helpHomepageItem");
		warteBis(() -> browserLog.exists());
		// Gives any late write from the export time to reach the log before it is compared.
		Thread.sleep(500);
		// The log holds only the homepage address, so the export did not launch the browser.
		assertEquals("http://planer-home.example/machdas.html\n", browser());
	}
}
