/*
 * Tests the static entry points of JSpellDialog against the shipped English dictionary: a modal
 * check walked error by error, auto-dismiss on clean text, and underlining while typing.
 * startCheck runs check on the event thread and stores its result in done, which awaitCheck polls
 * from the test thread. SwingSupport helpers find the dialog and send its commands on the event
 * thread.
 */
package obnotor.ui;

import static obnotor.engine.TestDicts.read;
import static obnotor.ui.SwingSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.Highlighter;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The static helpers of JSpellDialog, on the English dictionary the build ships.
 */
public class JSpellDialogTest {

	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void setHome() {
		// Set once before any test so the dictionary and preferences files the dialog writes land
		// in the temporary folder, where the first test reads them back.
		System.setProperty("user.home", home.getRoot().getPath());
	}

	static JTextArea area(String text) {
		JTextArea area = new JTextArea(text);
		new JFrame().getContentPane().add(area);
		return area;
	}

	/**
	 * Written on the event thread and read by the test thread, hence volatile; null means check
	 * has not returned yet.
	 */
	volatile Boolean done;

	/** Starts JSpellDialog.check on the event thread, as a host's button does. */
	void startCheck(final JTextArea area, final boolean autoDismiss) {
		// Cleared first so a result left over from an earlier test cannot satisfy awaitCheck.
		done = null;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					done = JSpellDialog.check(area, null, autoDismiss);
				}
				catch (Exception e) {
					// Runnable.run cannot throw checked exceptions, so they are wrapped.
					throw new RuntimeException(e);
				}
			}
		});
	}

	Boolean awaitCheck() throws InterruptedException {
		// Polls at most 200 times at 50 ms, about ten seconds, then returns whatever done holds,
		// possibly null.
		for (int i = 0; i < 200 && done == null; i++)
			Thread.sleep(50);
		return done;
	}

	@Test
	public void checkDialogWalksTheErrors() throws Exception {
		JTextArea area = area("This is a tset of the the text with smal wrods, smal and tset by zorglub. Thsi ends.");
		startCheck(area, false);
		JSpellComponent component = waitFor(JSpellDialog.class).getComponent();
		// Each pair is the word the dialog should have selected and the command sent for it.
		// replace_all on "tset" also fixes the later "tset", and ignore_all on "smal" skips the
		// second one, so neither comes up again.
		String[][] steps = { { "tset", "replace_all" }, { "the", "replace" }, { "smal", "ignore_all" },
			{ "wrods", "replace" }, { "zorglub", "learn" }, { "Thsi", "ignore" } };
		for (String[] step : steps) {
			assertEquals(step[0], area.getSelectedText());
			send(component, step[1]);
		}
		// The dialog stays open after the last error until "done" is sent.
		assertTrue(JSpellDialog.getStaticDialog().isVisible());
		send(component, "done");
		assertEquals(Boolean.TRUE, awaitCheck());
		assertFalse(JSpellDialog.getStaticDialog().isVisible());
		assertEquals("This is a test of the text with smal words, smal and test by zorglub. Thsi ends.",
			area.getText());
		assertTrue(read(new File(home.getRoot(), "en-US.tdi")).contains("zorglub"));
		assertTrue(read(new File(home.getRoot(), "prefrences")).contains("obnotor.Language=en-US"));
	}

	@Test
	public void autoDismissWithoutErrors() throws Exception {
		JTextArea area = area("All is well here.");
		startCheck(area, true);
		// With no errors and autoDismiss set, check returns FALSE and leaves no dialog visible.
		assertEquals(Boolean.FALSE, awaitCheck());
		assertFalse(JSpellDialog.getStaticDialog().isVisible());
	}

	static List<String> underlined(JTextArea area) throws Exception {
		List<String> words = new ArrayList<String>();
		// Only highlights drawn by the spell painter count. Sorting makes the comparison
		// independent of highlight order.
		for (Highlighter.Highlight h : area.getHighlighter().getHighlights())
			if (h.getPainter() instanceof JTextAutoSpellCheck.SpellHiliter)
				words.add(area.getText(h.getStartOffset(), h.getEndOffset() - h.getStartOffset()));
		Collections.sort(words);
		return words;
	}

	static void type(final JTextArea area, final String text) throws Exception {
		// One replaceSelection per character on the event thread, so each character arrives as a
		// separate edit, as with keystrokes.
		for (final char c : text.toCharArray())
			onEdt(new Action() {
				public void run() {
					area.replaceSelection(String.valueOf(c));
				}
			});
	}

	@Test
	public void autoCheckUnderlinesWhileTyping() throws Exception {
		final JTextArea area = area("A smal text with wrods");
		onEdt(new Action() {
			public void run() throws Exception {
				JSpellDialog.enableAutoCheck(area, null);
				// Caret moved to the end so typed text is appended.
				area.setCaretPosition(area.getDocument().getLength());
			}
		});
		assertEquals(asList("smal", "wrods"), underlined(area));
		type(area, " and fiew ");
		assertEquals(asList("fiew", "smal", "wrods"), underlined(area));
		onEdt(new Action() {
			public void run() {
				JSpellDialog.disableAutoCheck(area);
			}
		});
		// After disabling, the new misspelling is not marked and the earlier underlines are gone
		// as well.
		type(area, "mroe ");
		assertEquals(asList(), underlined(area));
	}

	static List<String> asList(String... words) {
		return java.util.Arrays.asList(words);
	}
}
