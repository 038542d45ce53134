package ml.machdas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Startet Machdas wie main() in einem eigenen Thread unter dem Display aus DISPLAY, mit einem
 * leeren Home-Verzeichnis; die Tests bedienen die Widgets über display.syncExec.
 */
public abstract class GuiTestBasis {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected File home;
	protected Configuration config = new Configuration();
	protected Machdas machdas;
	protected GUI gui;
	private Thread thread;
	private static volatile Machdas gestartet;

	@Before
	public void neuesHome() throws Exception {
		home = tmp.newFolder("home");
		System.setProperty("user.home", home.getPath());
	}

	/** schreibt die Konfiguration nach ~/.machdas.conf */
	protected void speichereKonfiguration() throws Exception {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(home, ".machdas.conf")));
		out.writeObject(config);
		out.close();
	}

	/** startet das Programm mit Konfiguration und wartet, bis das Fenster steht */
	protected void starte(String... args) throws Exception {
		speichereKonfiguration();
		starteOhneWarten(args);
		warteAufFenster();
	}

	protected void starteOhneWarten(final String... args) {
		gestartet = null;
		thread = new Thread(() -> new Machdas(args) {
			protected void guiChangeTasks() {
				gestartet = this;
				super.guiChangeTasks();
			}
		});
		thread.start();
	}

	protected void warteAufFenster() throws Exception {
		for (int i = 0; gestartet == null; i++) {
			if (i > 400) throw new AssertionError("Fenster nicht geöffnet");
			Thread.sleep(50);
		}
		machdas = gestartet;
		gui = machdas.getGui();
	}

	protected void ui(Runnable r) {
		gui.display.syncExec(r);
	}

	protected <T> T ui(Supplier<T> s) {
		AtomicReference<T> ergebnis = new AtomicReference<T>();
		gui.display.syncExec(() -> ergebnis.set(s.get()));
		return ergebnis.get();
	}

	public static final int JA = 92, NEIN = 50, NEIN_VON_ZWEI = 25, OK = 50;

	/**
	 * klickt im nächsten nativen Dialog (ein Fenster ohne Titel) auf den Knopf, der bei prozent
	 * der Breite in der Knopfzeile liegt (xdotool); JA ist der rechte, NEIN der mittlere von dreien
	 */
	protected static void antworte(final int prozent) {
		new Thread(() -> {
			try {
				new ProcessBuilder("bash", "-c", "for i in $(seq 150); do for w in $(xdotool search --onlyvisible --name '^$'); do"
						+ " eval $(xdotool getwindowgeometry --shell $w); if [ $WIDTH -gt 20 ] && [ $WIDTH -lt 1000 ]; then sleep 0.3;"
						+ " xdotool mousemove $((X+WIDTH*" + prozent + "/100)) $((Y+HEIGHT-15)) click 1; exit; fi; done; sleep 0.2; done")
						.inheritIO().start().waitFor();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
	}

	@After
	public void beende() throws Exception {
		if (gui == null) return;
		// ausstehende Infozeilen-Timer abwarten, dann das Display schließen
		Thread.sleep(2100);
		ui(() -> gui.dispose());
		thread.join(10000);
	}
}
