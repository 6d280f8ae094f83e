/*
 * Swing action that ends a spelling session by calling close on the component it was given.
 */
package obnotor.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CloseAction extends AbstractAction {
	private final JSpellComponent component;
	
	CloseAction(JSpellComponent comp) {
		component = comp;
	}

	public void actionPerformed(ActionEvent e) {
		component.close();
	}

}
