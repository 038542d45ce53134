package ml.machdas;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Allows only one About window at a time through the static active. It is set in the constructor
 * and cleared when the shell is disposed.
 */
public class GuiAbout {

	/** Variable zum beobachten, ob bereits ein <code>GuiAbout</code>-Objekt
	 * instanziiert ist; bei nicht-null befindet sich hier das <code>this</code>
	 * des aktiven <code>GuiAbout</code> Objektes
	 */
	private static GuiAbout active = null;

	/** Das Shell-Fenster */
	Shell shell;

	/** Das Display */
	private Display display;

	/** Das Logo; es wird mit dem Fenster freigegeben */
	private Image img;

	/** konstruktor; erzeugt das Fenster
	 *
	 * @param owner das Hauptfenster, dessen Display verwendet wird
	 */
	public GuiAbout( GUI owner ) {
		// verhindern, dass mehr als ein Fenster dieser Art geoeffnet wird
		if (GuiAbout.active == null) {
			// Set before any widget is built. The dispose listener clears it, which allows the
			// window to be opened again.
			GuiAbout.active = this;
			this.display = owner.display;

			// erzeuge Gui
			shell =  new Shell(display, SWT.BORDER | SWT.TITLE);

			// Bild laden
			java.io.InputStream logo = GuiAbout.class.getResourceAsStream("images/MachdasLogo150.png");
			img = new Image(display, logo);
			try { logo.close(); } catch (java.io.IOException e) {}

			// alle anderen Ressourcen
			shell.setImage(owner.icon);
			shell.setText("\u00fcber Machdas ");
			shell.setBackground(display.getSystemColor (SWT.COLOR_WHITE));

			// erzeuge Layout
			FormLayout f = new FormLayout();
			shell.setLayout(f);
			FormData data;

			// Listener hinzufuegen
			shell.addDisposeListener(new GuiAboutDisposeListener(this));

			// Bild
			Label absLabel = new Label(shell, 262144);
			absLabel.setBackground(display.getSystemColor (SWT.COLOR_WHITE));
			absLabel.setImage(img);

			// Label - Version
			Label versionLabel = new Label(shell, SWT.NONE);
			versionLabel.setBackground(display.getSystemColor (SWT.COLOR_WHITE));
			versionLabel.setText("Version " + Machdas.version);

			// Label - Ein Programm von
			Label einLabel = new Label(shell, SWT.NONE);
			einLabel.setBackground(display.getSystemColor (SWT.COLOR_WHITE));
			einLabel.setText("Ein Programm von");

			// Label - Einmachdas
			Label machdasLabel = new Label(shell, SWT.NONE);
			machdasLabel.setBackground(display.getSystemColor (SWT.COLOR_WHITE));
			machdasLabel.setText("Erika Beispiel");

			// ok button
			Button okButton = new Button(shell, SWT.PUSH | SWT.CENTER);
			okButton.setText("OK");
			// Listener
			okButton.addSelectionListener(new GuiAboutOkListener(this));

			// erzeuge Gui Elemente
			// versionLabel
			data = new FormData();
			data.top = new FormAttachment(absLabel, 0);
			data.left = new FormAttachment(0, 5);
			data.right =  new FormAttachment(100, 5);
			versionLabel.setLayoutData(data);
			versionLabel.setAlignment (SWT.CENTER);
			// einLabel
			data = new FormData();
			data.top = new FormAttachment(versionLabel, 5);
			data.left = new FormAttachment(0, 5);
			einLabel.setLayoutData(data);
			// machdasLabel
			data = new FormData();
			data.top = new FormAttachment(einLabel, 0);
			data.left = new FormAttachment(0, 5);
			data.right = new FormAttachment(100, 5);
			machdasLabel.setLayoutData(data);
			machdasLabel.setAlignment (SWT.CENTER);
			// okButton
			data = new FormData();
			data.top = new FormAttachment(machdasLabel, 0);
			data.right = new FormAttachment(100, 0);
			okButton.setLayoutData(data);

			// Packing after all layout data is set sizes the shell to fit its contents.
			shell.pack();
			shell.open();
		} else {
			owner.infoMessage("Das Informationsfenster ist bereits ge\u00f6ffnet.", true);
			active.setFocus();
		}
	}

	/** Bringt das Fenster in den Vordergrund
	 *
	 */
	private void setFocus() {
		// deminimiere das Fenster
		shell.setMinimized(false);
		// Un-minimizing comes first so the focused window is actually visible.
		shell.setFocus();
	}

	/** Diese Methode wird von dem <code>DisposeListener</code> aufgerufen
	 * und setzt die Variable <code>active</code>
	 * zurueck und gibt das Logo frei
	 *
	 * @see GuiAbout#active
	 */
	final void disposeThis() {
		// Runs on every dispose, whether from OK or any other close, so the guard is always
		// released.
		GuiAbout.active = null;
		img.dispose();
	}
}
