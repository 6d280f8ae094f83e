/*
 * The library's example: a text area with a few misspelled words, underlined while typing, and a
 * button that opens the check dialog. It uses the English dictionary that the build puts on the
 * class path.
 */
package obnotor.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class SpellExample {
	
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				final JTextArea area = new JTextArea(
					"This is a smal example of a text with a fiew mistakes.\n"
					+ "A smal text, a fiew wrds: type mroe here, or press the button.\n", 10, 50);
				JButton check = new JButton("Check spelling");
				check.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						try {
							JSpellDialog.check(area, null, false);
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
				JFrame frame = new JFrame("Spelling example");
				frame.getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
				frame.getContentPane().add(check, BorderLayout.SOUTH);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.pack();
				frame.setVisible(true);
				try {
					JSpellDialog.enableAutoCheck(area, null);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}
}
