/*
 * Prints through the file printer backend into a PDF and checks the extracted text. Setup points
 * the stored printer configuration at that backend and target file before starting, so printing
 * opens no dialog. The last test picks the printer in the dialog and checks that the choice
 * survives a restart.
 */
package ml.machdas;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

/** Drucken über GTKs Drucker "Print to File" in eine PDF-Datei */
public class DruckenTest extends GuiTestBasis {

	private File pdf, datei;

	@Before
	public void druckerUndListe() throws Exception {
		pdf = new File(tmp.getRoot(), "druck.pdf");
		PrinterConfiguration drucker = config.printerConfiguration;
		drucker.driver = "GtkPrintBackendFile";
		drucker.name = "Print to File";
		drucker.printToFile = true;
		drucker.fileName = pdf.getPath();
		drucker.scope = PrinterConfiguration.ALL_PAGES;
		Task wiederholt = aufgabe("Blumen gießen", "Garten", 3, -1, 0);
		wiederholt.setRepeat(alleXTage(3));
		wiederholt.setDescription("Balkon und Küche");
		datei = liste("druck.nm", Arrays.asList(aufgabe("Steuer", "Beruf", 4, -3, 2), wiederholt),
				Collections.<Task>emptyList(), "Beruf", "Garten");
		starte(datei.getPath());
	}

	private String gedruckt() throws Exception {
		// A non-empty file may still be being written, so one more second passes before extracting
		// its text.
		warteBis(() -> pdf.length() > 0);
		Thread.sleep(1000);
		// pdftotext with -layout writes the page text to standard output, which is read in full
		// before waiting for the process to exit.
		Process p = new ProcessBuilder("pdftotext", "-layout", pdf.getPath(), "-").start();
		String text = new String(p.getInputStream().readAllBytes(), "UTF-8");
		p.waitFor();
		return text;
	}

	@Test
	public void uebersichtDerAngezeigtenListe() throws Exception {
		klicke("printOverviewItem");
		String text = gedruckt();
		assertTrue(text, text.contains("Tätigkeiten im Überblick"));
		assertTrue(text.contains("Steuer"));
		assertTrue(text.contains("Blumen gießen"));
		assertTrue(text.contains("Seite 1 von 1"));
	}

	@Test
	public void detailansichtDerAuswahlAusDemKontextmenue() throws Exception {
		markiere("Blumen gießen");
		klicke("contextPrintDetailItem");
		String text = gedruckt();
		assertTrue(text, text.contains("Blumen gießen"));
		assertFalse(text.contains("Steuer"));
		assertTrue(text.contains("Garten"));
		// Priority 3 is shown by its name, entry 3 of the priority names.
		assertTrue(text.contains("hoch"));
		assertTrue(text.contains("alle 3 Tage"));
		assertTrue(text.contains("Balkon und Küche"));
		// Today is this task's until date.
		assertTrue(text.contains(tag(0).toString()));
		assertTrue(text.contains("Seite 1 von 1"));
	}

	@Test
	public void druckerEinrichtenMerktDruckerUndDateiFuerDenNaechstenDruck() throws Exception {
		File ausgabe = new File(tmp.getRoot(), "mein druck.pdf");
		// A fresh printer configuration, so the printer must come from the dialog.
		ui(() -> machdas.getConfiguration().printerConfiguration = new PrinterConfiguration());
		// ersten Drucker wählen, über den Knopf "File" die Ausgabedatei eintragen, "Print" drücken
		String dialog = "xdotool search --onlyvisible --name 'Drucker konfigurieren' mousemove --window %1 ";
		// Down picks the first printer; clicks at fixed window positions then enter the output
		// path and confirm, and the sleeps give the dialog time to react.
		imHintergrund("sleep 2; xdotool key Down; sleep 1; " + dialog + "128 273 click 1; sleep 1.5; xdotool key ctrl+a;"
				+ " xdotool type --delay 20 '" + ausgabe + "'; sleep 0.5; xdotool key Return; sleep 1.5; " + dialog + "553 486 click 1");
		klicke("printConfigurationItem");
		PrinterConfiguration gewaehlt = machdas.getConfiguration().printerConfiguration;
		assertEquals("Print to File", gewaehlt.name);
		assertTrue(machdas.getConfiguration().needsSave);
		klicke("printOverviewItem");
		pdf = ausgabe;
		assertTrue(gedruckt().contains("Steuer"));
		// nach einem Neustart mit der gespeicherten Konfiguration
		ausgabe.delete();
		neustart(datei.getPath());
		klicke("printOverviewItem");
		assertTrue(gedruckt().contains("Steuer"));
	}
}
