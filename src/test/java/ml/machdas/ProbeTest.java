package ml.machdas;

import static org.junit.Assert.*;
import org.junit.Test;

public class ProbeTest extends GuiTestBasis {
	@Test
	public void probe() throws Exception {
		starteOhneWarten();
		antworte(OK);
		warteAufFenster();
		antworte(JA);
		System.out.println("yesNo JA " + ui(() -> gui.yesNoBox("Frage?", "Titel")));
		antworte(NEIN_VON_ZWEI);
		System.out.println("yesNo NEIN " + ui(() -> gui.yesNoBox("Frage?", "Titel")));
		antworte(JA);
		System.out.println("msg JA " + ui(() -> gui.messageBox("Frage?", "Titel")));
		antworte(NEIN);
		System.out.println("msg NEIN " + ui(() -> gui.messageBox("Frage?", "Titel")));
	}
}
