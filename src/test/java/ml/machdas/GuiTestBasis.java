package ml.machdas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;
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
		new File("machdas.conf").delete(); // aus dem Arbeitsordner
		Task.resetChanged();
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

	/** speichert die Konfiguration wie beim Beenden und startet neu, ohne sie zu überschreiben */
	protected void neustart(String... args) throws Exception {
		ui(() -> gui.saveConfiguration());
		beende();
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
		ui(() -> {
			r.run();
			return null;
		});
	}

	/** führt s im UI-Thread aus; ein Fehler darin kommt im Testthread an, der UI-Thread läuft weiter */
	protected <T> T ui(Supplier<T> s) {
		AtomicReference<T> ergebnis = new AtomicReference<T>();
		AtomicReference<Throwable> fehler = new AtomicReference<Throwable>();
		gui.display.syncExec(() -> {
			try {
				ergebnis.set(s.get());
			} catch (Throwable t) {
				fehler.set(t);
			}
		});
		if (fehler.get() instanceof Error) throw (Error) fehler.get();
		if (fehler.get() != null) throw new RuntimeException(fehler.get());
		return ergebnis.get();
	}

	/** ein privates Feld, etwa ein Widget der GUI */
	@SuppressWarnings("unchecked")
	protected static <T> T feld(Object objekt, String name) {
		try {
			Field f = objekt.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(objekt);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** ein privates statisches Feld */
	@SuppressWarnings("unchecked")
	protected static <T> T statisch(Class<?> klasse, String name) {
		try {
			Field f = klasse.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** wählt das Widget aus wie ein Klick (im UI-Thread aufrufen) */
	protected static void waehle(Widget w) {
		if (w instanceof Button && (w.getStyle() & SWT.RADIO) != 0) {
			for (org.eclipse.swt.widgets.Control c : ((Button) w).getParent().getChildren())
				((Button) c).setSelection(c == w);
		}
		w.notifyListeners(SWT.Selection, new Event());
	}

	/** wählt den Menüpunkt oder Knopf der GUI mit diesem Feldnamen */
	protected void klicke(String feldname) {
		ui(() -> waehle((Widget) feld(gui, feldname)));
	}

	/** wählt im Combo der GUI den Eintrag index aus */
	protected void waehleEintrag(String combo, int index) {
		ui(() -> {
			Combo c = feld(gui, combo);
			c.select(index);
			waehle(c);
		});
	}

	/** die Titel der angezeigten Zeilen in Tabellenreihenfolge */
	protected List<String> zeilen() {
		return ui(() -> {
			List<String> titel = new ArrayList<String>();
			for (TableItem item : gui.tableViewer.getTable().getItems())
				titel.add(item.getText(GUI.TITLE));
			return titel;
		});
	}

	/** markiert die Zeilen mit diesen Titeln */
	protected void markiere(String... titel) {
		ui(() -> {
			List<Task> auswahl = new ArrayList<Task>();
			for (Object t : gui.taskList.getTasks())
				if (Arrays.asList(titel).contains(((Task) t).getTitle())) auswahl.add((Task) t);
			gui.tableViewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(auswahl), true);
		});
	}

	protected String infozeile() {
		return ui(() -> ((org.eclipse.swt.widgets.Label) feld(gui, "infoTextLabel")).getText());
	}

	/** offene Programmfenster außer dem Hauptfenster */
	protected List<Shell> fenster() {
		return ui(() -> {
			List<Shell> liste = new ArrayList<Shell>();
			for (Shell s : gui.display.getShells())
				if (s.isVisible() && s != feld(gui, "shell")) liste.add(s);
			return liste;
		});
	}

	/** ein Datum relativ zu heute */
	protected static Datum tag(int tage) {
		Datum d = Util.getTodayDatum();
		d.addDays(tage);
		return d;
	}

	protected static Task aufgabe(String titel, String kategorie, int prioritaet, int ab, int bis) {
		Task t = new Task(titel, kategorie);
		t.setPriority(prioritaet);
		t.setFrom(tag(ab));
		t.setUntil(tag(bis));
		return t;
	}

	/** Wiederholung alle tage Tage */
	protected static Repeat alleXTage(int tage) {
		Repeat r = new Repeat();
		r.setRepeatBase(Repeat.EVERYXDAY);
		r.setValue(tage);
		return r;
	}

	/** schreibt eine Tätigkeitsliste wie Machdas.saveDataFile */
	protected File liste(String name, List<Task> aktuelle, List<Task> alte, String... kategorien) throws Exception {
		File datei = new File(tmp.getRoot(), name);
		TaskCategories k = new TaskCategories();
		for (String s : kategorien) k.addCategory(s);
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(datei));
		out.writeObject(new Vector<Task>(aktuelle));
		out.writeObject(new Vector<Task>(alte));
		out.writeObject(k);
		out.writeFloat(2.0F);
		out.close();
		Task.resetChanged(); // das Anlegen der Tätigkeiten im Test ist keine Änderung der Liste
		return datei;
	}

	/**
	 * Knopfpositionen in nativen Dialogen, in Prozent der Breite: JA ist der rechte (auch von
	 * Abbrechen, Nein, Ja), NEIN_VON_ZWEI der linke von Nein und Ja
	 */
	public static final int JA = 92, NEIN_VON_ZWEI = 25, OK = 50;

	/** Shell-Befehl: wartet auf den nächsten nativen Dialog (ein Fenster ohne Titel) und klickt */
	private static String klickImDialog(int prozent) {
		return "for i in $(seq 150); do for w in $(xdotool search --onlyvisible --name '^$'); do"
				+ " eval $(xdotool getwindowgeometry --shell $w); if [ $WIDTH -gt 20 ] && [ $WIDTH -lt 1000 ]; then sleep 0.3;"
				+ " xdotool mousemove $((X+WIDTH*" + prozent + "/100)) $((Y+HEIGHT-15)) click 1; break 2; fi; done; sleep 0.2; done";
	}

	/** führt den Shell-Befehl im Hintergrund aus, während der Testthread im Dialog wartet */
	protected static void imHintergrund(final String befehl) {
		new Thread(() -> {
			try {
				new ProcessBuilder("bash", "-c", befehl).inheritIO().start().waitFor();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
	}

	/** klickt im nächsten nativen Dialog auf den Knopf bei prozent der Breite */
	protected static void antworte(int prozent) {
		imHintergrund(klickImDialog(prozent));
	}

	/** drückt nach einer Weile die Tasten im gerade offenen Dialog */
	protected static void tippe(String... tasten) {
		imHintergrund("sleep 2; xdotool key --delay 300 " + String.join(" ", tasten));
	}

	/**
	 * tippt nach einer Weile den Dateinamen in den gerade offenen Dateidialog, bestätigt ihn und
	 * klickt danach gegebenenfalls im folgenden Dialog
	 */
	protected static void schreibe(String datei, int... danach) {
		imHintergrund("sleep 2.5; xdotool key ctrl+l; sleep 0.5; xdotool key ctrl+a; xdotool type --delay 20 '" + datei + "'; sleep 0.5; xdotool key Return"
				+ (danach.length > 0 ? "; sleep 1; " + klickImDialog(danach[0]) : ""));
	}

	/** wartet, bis die Bedingung gilt (im Testthread, das Programm läuft weiter) */
	protected static void warteBis(Supplier<Boolean> bedingung) throws Exception {
		for (int i = 0; !bedingung.get(); i++) {
			if (i > 300) throw new AssertionError("Zeitüberschreitung");
			Thread.sleep(100);
		}
	}

	@After
	public void beende() throws Exception {
		if (gui == null || gui.display.isDisposed()) return;
		// ausstehende Infozeilen-Timer abwarten, dann das Display schließen
		Thread.sleep(2100);
		ui(() -> gui.dispose());
		thread.join(10000);
		gui = null;
	}
}
