/*
 * When a Timer runs this task, it calls clearInfoMessage on the owning GUI.
 */
package ml.machdas;

import java.util.TimerTask;

final class GuiClearInfoMessageTask extends TimerTask {
	/** Enclosing instance */
	private final GUI owner;

	GuiClearInfoMessageTask(GUI owner) {
		this.owner = owner;
	}

	public void run() {
		owner.clearInfoMessage();
	}
}
