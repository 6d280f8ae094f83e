/*
 * Drives the Swing spelling component and its dialogs through their action commands and buttons,
 * running Swing work on the event thread through SwingSupport's onEdt. Each test points user.home
 * at a temporary folder, so preferences and the personal dictionary written there come back in a
 * later component. Tests that raise a modal message post their work with invokeLater and close the
 * message from the test thread.
 */
package obnotor.ui;

import static obnotor.engine.SpellChecker.*;
import static obnotor.ui.SwingSupport.*;
import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import obnotor.engine.CharChecker;
import obnotor.engine.DictionaryManager;
import obnotor.engine.DictionaryManagerItem;
import obnotor.engine.EditableWord;
import obnotor.util.StringCharSeq;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A JSpellComponent of a host's own, on the English dictionary the build ships.
 */
public class JSpellComponentTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/** A host's own text: a buffer handed out from the end of the last highlight. */
	static class BufferSource implements TextSource {
		StringBuffer text;
		/**
		 * base is where the block last handed out starts; next is where the following block will
		 * start.
		 */
		int base, next;
		String highlighted;

		BufferSource(String text) {
			this.text = new StringBuffer(text);
		}

		public obnotor.util.CharSequence getText(CharChecker checker) {
			// Each block runs from next to the end of the text, so offsets from the checker are
			// relative to base.
			base = next;
			return base < text.length() ? new StringCharSeq(text.substring(base)) : null;
		}

		public void highlight(int offset, int length) {
			// A negative offset leaves the source unchanged. With base 0 in "A tset here.",
			// highlight(2, 4) records tset and sets next to 6, so the next block starts after it.
			if (offset >= 0) {
				next = base + offset + length;
				highlighted = text.substring(base + offset, next);
			}
		}

		public void replace(int offset, int length, String replacement) {
			text.replace(base + offset, base + offset + length, replacement);
			// The next block starts just past the replacement, so the replacement is not checked
			// again.
			next = base + offset + replacement.length();
		}
	}

	JFrame frame;
	JSpellComponent component;
	SpellControl checker;

	@Before
	public void setUp() throws Exception {
		// Preferences and %L%.tdi files are written under this folder.
		System.setProperty("user.home", home.getRoot().getPath());
		onEdt(new Action() {
			public void run() throws Exception {
				component = newComponent(new BufferSource("A tset here."));
				frame = new JFrame();
				frame.getContentPane().add(component);
			}
		});
		checker = component.getChecker();
	}

	static JSpellComponent newComponent(TextSource source) throws Exception {
		// A null dictionary path still offers the class-path dictionaries, so en can be selected.
		JSpellComponent component = new JSpellComponent(source, (String) null);
		component.setPersonalDictionary("%L%.tdi");
		component.loadPrefs();
		component.selectDictionary("en");
		return component;
	}

	@Test
	public void dialogOnOwnTextSource() throws Exception {
		final BufferSource source = new BufferSource("A tset of the words.");
		final JFrame owner = new JFrame();
		final JSpellDialog[] dialog = new JSpellDialog[1];
		onEdt(new Action() {
			public void run() throws Exception {
				dialog[0] = new JSpellDialog(owner, source, null, "en", false);
				// popup finds and highlights the first error, tset, before returning.
				dialog[0].popup(true, true);
			}
		});
		assertTrue(dialog[0].isVisible());
		assertEquals("tset", source.highlighted);
		// replace takes the suggested test; with no errors left, the dialog closes.
		send(dialog[0].getComponent(), "replace");
		assertEquals("A test of the words.", source.text.toString());
		assertFalse(dialog[0].isVisible());

		// RIGHTS_OUT with TOP_IN puts the dialog's left at the frame's right edge, 10 + 100 = 110,
		// and its top at the frame's top, 20. BOTTOM_OUT puts its top at the frame's bottom, 20 +
		// 80 = 100.
		assertPlaced(JSpellDialog.RIGHTS_OUT, JSpellDialog.TOP_IN, new Point(110, 20));
		assertPlaced(JSpellDialog.LEFTS_OUT, JSpellDialog.BOTTOM_OUT, new Point(0, 100));
	}

	/** Places a 50 x 30 dialog beside a frame at 10, 20, 100 x 80. */
	static void assertPlaced(final int h, final int v, Point expected) throws Exception {
		final JFrame owner = new JFrame();
		owner.setUndecorated(true);
		owner.setBounds(10, 20, 100, 80);
		final JDialog small = new JDialog(owner);
		small.setUndecorated(true);
		small.getContentPane().setPreferredSize(new Dimension(50, 30));
		onEdt(new Action() {
			public void run() {
				JSpellDialog.place(small, owner, h, v);
			}
		});
		assertEquals(expected, small.getLocation());
	}

	@Test
	public void optionsReachTheCheckerOnOkOnly() throws Exception {
		// Cancel runs first, so the OK pass starts with ignore case still off.
		for (final String button : new String[] { "Cancel", "OK" }) {
			final JSpellOptions options = open(component, "options", JSpellOptions.class);
			assertEquals("Spelling options", options.getTitle());
			onEdt(new Action() {
				public void run() {
					click(options, "Ignore case");
					click(options, button);
				}
			});
			// Only OK copies the toggled box into the checker.
			assertEquals(button.equals("OK"), checker.getIgnoreCase());
		}
	}

	@Test
	public void dictionaryManagementRemovesWords() throws Exception {
		checker.learnWord("zorglub", PERSONAL_DICT);
		checker.learnAutoReplacement("gonna", "going to", PERSONAL_DICT);
		final JSpellDictEdit edit = open(component, "dictionaries", JSpellDictEdit.class);
		onEdt(new Action() {
			public void run() {
				List<JList> lists = find(edit, JList.class);
				JList dicts = lists.get(0);
				// Starting from the temporary dictionary, selectNextRow moves to the personal one,
				// whose words fill the second list.
				dicts.setSelectedValue(TEMPORARY_DICT, false);
				dicts.getActionMap().get("selectNextRow").actionPerformed(new ActionEvent(dicts, 0, null));
				assertEquals(PERSONAL_DICT, dicts.getSelectedValue());
				JList words = lists.get(1);
				assertEquals(2, words.getModel().getSize());
				// Entries are listed sorted, each with its kind in parentheses.
				assertEquals("gonna (replacement: going to)", words.getModel().getElementAt(0));
				assertEquals("zorglub (plain word)", words.getModel().getElementAt(1));
				words.setSelectedIndex(1);
				click(edit, "Remove word");
				assertEquals(1, words.getModel().getSize());
				// With no dictionary selected, removing gonna is expected to have no effect: its
				// replacement survives OK.
				dicts.clearSelection();
				words.setSelectedIndex(0);
				click(edit, "Remove word");
				click(edit, "OK");
			}
		});
		assertFalse(edit.isVisible());
		assertEquals(ERR_UNKNOWN_WORD, checker.checkWord("zorglub"));
		assertEquals("going to", checker.getReplacement("gonna"));
	}

	/** Waits for an error message box and closes it. */
	static void closeMessage() throws Exception {
		// Waits for a window that holds a JOptionPane.
		final Window message = waitFor(Window.class, JOptionPane.class);
		onEdt(new Action() {
			public void run() {
				click(message, "OK");
			}
		});
	}

	@Test
	public void unlistedLanguagesStillBuildTheDialogs() throws Exception {
		final SpellControl failing = new SpellControl((String) null);
		// Listing languages always fails here, so the component and the dictionary dialog each
		// raise a message but must still be built.
		failing.setDictionaryManager(new DictionaryManager() {
			public DictionaryManagerItem[] listLanguages() throws IOException {
				throw new IOException("no list");
			}
		});
		final JSpellComponent[] built = new JSpellComponent[1];
		// invokeLater is used, not onEdt, so this thread stays free to close the modal message.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					built[0] = new JSpellComponent(null, failing);
					new JFrame().getContentPane().add(built[0]);
				}
				catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		// The message must be closed before the component can be inspected on the event thread.
		closeMessage();
		onEdt(new Action() {
			public void run() {
				assertNotNull(built[0]);
			}
		});
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The dictionaries command shows a second message before the dictionary editor
				// opens.
				built[0].actionPerformed(new ActionEvent(built[0], 0, "dictionaries"));
			}
		});
		closeMessage();
		final JSpellDictEdit edit = waitFor(JSpellDictEdit.class);
		onEdt(new Action() {
			public void run() {
				click(edit, "OK");
			}
		});
	}

	@Test
	public void dictionaryBoxSwitchesAndShowsCopyright() throws Exception {
		onEdt(new Action() {
			public void run() {
				// Choosing the English name in the box switches the checker's language code.
				find(component, JComboBox.class).get(0).setSelectedItem("English (US)");
			}
		});
		assertEquals("en-US", checker.getSelectedLanguage());
		String copyright = null;
		for (JLabel label : find(component, JLabel.class))
			if (label.getText().startsWith("Dictionary copyright: "))
				copyright = label.getText();
		assertTrue(copyright, copyright.contains("Kevin Atkinson"));
	}

	@Test
	public void preferencesAndPersonalDictionaryInTheUsersFolder() throws Exception {
		checker.setIgnoreDigits(false);
		checker.learnWord("zorglub", PERSONAL_DICT);
		// After done and savePrefs, user.home holds the prefrences file and en.tdi.
		component.done();
		component.savePrefs();
		assertTrue(new File(home.getRoot(), "prefrences").isFile());
		assertTrue(new File(home.getRoot(), "en.tdi").isFile());

		// A new component reads both back: the option and the learned word.
		JSpellComponent again = newComponent(null);
		again.loadPrefs();
		assertFalse(again.getChecker().getIgnoreDigits());
		assertEquals(ERR_NONE, again.getChecker().checkWord("zorglub"));
	}

	@Test
	public void banAndCheckCommands() throws Exception {
		final List<JTextField> fields = find(component, JTextField.class);
		onEdt(new Action() {
			public void run() throws Exception {
				// check runs on the event thread and stops at tset.
				assertEquals(ERR_UNKNOWN_WORD, component.check());
			}
		});
		// ban puts the current word into the personal dictionary as a banned entry, type 3.
		send(component, "ban");
		checker.manageEditableDictionary(PERSONAL_DICT, SELECT);
		EditableWord banned = checker.getEditableWords()[0];
		assertEquals(Arrays.asList("tset", 3), Arrays.asList(banned.word, banned.type));

		// The third field holds an editable word. check tests the typed tst and shows it in the
		// second field, with its first suggestion in the third.
		fields.get(2).setText("tst");
		send(component, "check");
		assertEquals(Arrays.asList("Unrecognized word", "tst", "test"),
			Arrays.asList(fields.get(0).getText(), fields.get(1).getText(), fields.get(2).getText()));
		// The next check finds no more errors.
		send(component, "check");
		assertEquals("Spell-check finished", fields.get(0).getText());
	}
}
