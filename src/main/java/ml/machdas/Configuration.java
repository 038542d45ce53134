package ml.machdas;

import java.io.Serializable;

/** Diese Klasse speichert die Configuration ab
 *
 */
public class Configuration implements Serializable {
	/**
	 * Saved along with the object; checkAndUpdate compares it against the thresholds at which
	 * fields were added and then raises it to 2.0.
	 */
	private static final long serialVersionUID = -3246281396362904312L;
	protected float version = 2.0F;

	/** soll beim Start die Datei automatisch laden? */
	protected boolean loadAtStart = false;

	/** soll bei beenden automatisch Datei speichern? */
	protected boolean saveAtExit = false;

	/** name der Datei */
	protected String filename;

	/** beim start der Anwendung angezeigte Aufgaben */
	protected int showTasks;

	/** beim Start der Anwendung angezeigter Filter */
	protected boolean loadFiltersAtStart = false;

	/** minimale Prio */
	protected int filterPriority;

	/** Status */
	protected int filterType;

	/** Kategorie */
	protected String filterCategory;

	/** wenn eine neue Aufgabe erzeugt wird, soll man nach Datum gefragt werden */
	protected boolean addTaskDialog = true;

	/** beim Start die Fenstergroesse wieder einstellen */
	protected boolean loadWindowSize = false;

	/** bestimmt die Breite der Spalten der Tabelle */
	protected int[] tableColumnWidth;

	/** waagerechte Groesse des Hauptfensters */
	protected int mainWindowWidth;

	/** senkrechte Groesse des Hauptfensters */
	protected int mainWindowHeight;

	/** X-Position des Hauptfensters */
	protected int mainWindowXPos;

	/** Y-Position des Hauptfensters */
	protected int mainWindowYPos;

	/** farbliche Hervorhebung der Eintraege in der Tabelle */
	protected boolean colorTableEntries;

	/** Kalenderwochen anzeigen */
	protected boolean displayCalendarWeek;

	/** Bevor eine Aufgabe geloescht wird, soll gefragt werden */
	protected boolean confirmDelete;

	/** Nach Html-Export automatisch Browser mit Ergebnis starten */
	protected boolean launchBrowserAfterHtmlExport;

	/** Drucker Einstellungen */
	protected PrinterConfiguration printerConfiguration;

	/**
	 * Transient fields are not saved, so after loading they are false until set again.
	 */
	protected transient boolean saveConfigurationInHomeDir;
	/**
	 * Only setConfigurationInHomeDir changes this, and only to true; nothing here clears it.
	 */
	private transient boolean isConfigurationInHomeDir;

	/** gibt an, ob die Konfiguration gespeichert werden muss */
	protected transient boolean needsSave;

	/** konstruktor; setzt die Defaultwerte */
	protected Configuration() {
		// Deserialization does not run this constructor, so these defaults apply only to new
		// objects. Loaded objects are repaired in checkAndUpdate.
		this.filename = "";
		this.filterPriority = 0;
		this.filterType = 0;
		this.filterCategory = null;
		this.confirmDelete = true;
		this.colorTableEntries = true;
		this.loadWindowSize = false;
		this.mainWindowWidth = 780;
		this.mainWindowHeight = 500;
		// Nine columns; checkAndUpdate reads indices 7 and 8, so the array needs at least nine
		// entries.
		this.tableColumnWidth = new int[] { 20, 380, 93, 58, 58, 74, 58, 58,
				58 };
		this.launchBrowserAfterHtmlExport = true;
		this.displayCalendarWeek = false;
		this.printerConfiguration = new PrinterConfiguration();
	}

	/** ueberprueft, ob der Konfig-Eintrag richtig ist;
	 *  ist dies nicht der Fall, wird auf Defaultwerte zurueckgesetzt
	 *
	 */
	protected void checkAndUpdate() {
		// The thresholds add up: a version below 0.7 also passes every later branch, so each step
		// can rely on the earlier ones.
		if (this.version < 0.7F) {
			// Status zu alt; standardwerte benutzen
			this.mainWindowWidth = 780;
			this.mainWindowHeight = 500;
			this.tableColumnWidth = new int[] { 20, 380, 93, 58, 58, 74, 58,
					58, 58 };
			this.confirmDelete = true;
			this.colorTableEntries = true;
		}
		if (this.version < 1.0F) {
			this.launchBrowserAfterHtmlExport = true;
			// Tabelleneintraege dnach/bis ggf. auf Standardwert setzen
			if (this.tableColumnWidth[7] == 0)
				this.tableColumnWidth[7] = 60;
			if (this.tableColumnWidth[8] == 0)
				this.tableColumnWidth[8] = 60;
		}
		if (this.version < 1.1F)
			this.displayCalendarWeek = false;
		if (this.version < 1.3F)
			this.printerConfiguration = new PrinterConfiguration();

		// Once raised to the current value, a later call changes nothing.
		this.version = 2.0F; // aktuelle Version
	}

	/** Gibt an, ob die Konfig (zuletzt) im Home-Verzeichnis abgespeichert wurde
	 *
	 * @return true, wenn die Konfig-datei im Home-Dir liegt
	 */
	protected boolean isConfigurationInHomeDir() {
		return isConfigurationInHomeDir;
	}

	/** Setzt das Prop isConfigurationInHomeDir auf true
	 *
	 */
	protected void setConfigurationInHomeDir() {
		isConfigurationInHomeDir = true;
	}

}
