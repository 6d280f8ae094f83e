/*
 * Swing panel that drives an interactive spelling check over a TextSource. check() asks the
 * SpellControl for the next problem, then fills the status line, the offending word, the
 * replacement field and the suggestion list, and enables buttons according to the returned code.
 * Button and combo-box commands arrive in actionPerformed; most of them ignore, replace or learn
 * the current word and then call check() again to move on. checkStatus_ holds the last result, and
 * both the ban button and the decision to restart checking after a dictionary change read it.
 * close() and the done button stop the checker and send "spell_done" to registered listeners,
 * while preferences and the personal dictionary live in a per-user directory that setSpelllDir
 * finds lazily.
 */
package obnotor.ui;

import obnotor.engine.DictionaryManagerItem;
import obnotor.engine.SpellChecker;
import obnotor.engine.SpellException;
import obnotor.engine.Suggestions;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class JSpellComponent 
		extends JComponent 
		implements ActionListener, ListSelectionListener, DocumentListener {

	/**
	 * Preference-Verzeichnis
	 */
	private File spellDir = null; 
	/**
	 * Options shared with the checker: loadPrefs fills it from the preferences file and then hands
	 * it to the checker, and savePrefs lets the checker write into it before storing it.
	 */
	public Properties prop = new Properties();
	/**
	 * Path of the preferences file; only loadPrefs assigns it, and savePrefs writes to whatever
	 * path it holds, so loadPrefs must run before savePrefs.
	 */
	String rcFileName=null;
	
	private JTextField status_;
	private JTextField faultyWord_;
	private JTextField inputWord_;
	private JList suggestionList_;
	private JViewport suggestionPort_;
	private JComboBox dictionaryBox_;
	
	private JButton[] buttons_;
	
	private JLabel copyrightLabel_;
	
	private SpellControl checker_;
	/**
	 * Code returned by the latest check(), or ERR_NONE after done(); enableReplace and
	 * selectedDictionary read it.
	 */
	private int checkStatus_;
	private TextSource source_;
	/**
	 * languages_ and dictCodes_ are parallel to the combo box entries, so combo index i maps to
	 * languages_[i] and dictCodes_[i].
	 */
	private DictionaryManagerItem[] languages_;
	private String[] dictCodes_;
	
	/**
	 * When true, check() calls close() as soon as no problem remains.
	 */
	private boolean autoDismiss;
	private boolean doneButtonClicked = false;

	/**
	 * Receive the "spell_done" and "spell_language" events from fireSpellEvent, in registration
	 * order.
	 */
	private Vector actionListeners_ = new Vector();

	private static ResourceBundle resources = null;

	static {
		try {
			// If the bundle is missing, resources stays null and lmsg falls back to the key
			// itself.
			resources = ResourceBundle.getBundle("obnotor.ui.JSpellComponent");
		} catch (MissingResourceException e) {
		}
	}

	/**
	 * createInterface needs checker_ to be set first because it asks the checker for the language
	 * list.
	 */
	public JSpellComponent(TextSource source, String dictionaryPath)
        throws SpellException, IOException
    {
	    source_ = source;
	    checker_ = new SpellControl(dictionaryPath);
	    createInterface();
    }
	
	/**
	 * Same as the other constructor, but with a checker supplied by the caller, which may already
	 * be configured.
	 */
	public JSpellComponent(TextSource source, SpellControl checker)
		throws SpellException
	{
		source_ = source;
		checker_ = checker;
		createInterface();
	}

	public TextSource getSource() {
		return source_;
	}

	public void setSource(TextSource source) {
		source_ = source;
	}

	public SpellControl getChecker() {
		return checker_;
	}
	
	
	/**
	 * Runs the checker to the next problem and sets the UI to match. ERR_NONE means no problem is
	 * left; the other SpellChecker.ERR_* codes pick the message and which buttons are on. Any other
	 * value leaves the cleared fields and the ignore button enabled.
	 */
	public int check() throws SpellException {
		status("");
		clearText(faultyWord_);
		clearText(inputWord_);
		suggestionList_.setListData(new String[0]);
		getButton("ignore").setEnabled(true);

		checkStatus_ = checker_.check(source_);
		switch (checkStatus_) {
			case SpellChecker.ERR_NONE:
				// done() also resets checkStatus_ to ERR_NONE, so the value returned below is
				// ERR_NONE in this case as well.
				done();
				enableReplace(false);
				enableLearning(false);
				getButton("ignore").setEnabled(false);
				status(lmsg("finished"));
				if (isAutoDismiss()) {
					close();
				}
				break;
			// A null word makes showSuggestions use the checker's current failing word rather than
			// a typed one.
			case SpellChecker.ERR_UNKNOWN_WORD:
				showSuggestions("unrecognized_word", null);
				enableLearning(true);
				break;
			case SpellChecker.ERR_WRONG_CAP:
				showSuggestions("word_should_be_capitalized", null);
				enableLearning(true);
				break;
			// Duplicates get no suggestion list; the status shows the repeated word, and replace
			// is enabled while ignore-all and learn are not.
			case SpellChecker.ERR_DUPLICATE:
				status(lmsg("duplicate_word"), checker_.failingWord());
				enableReplace(true);
				enableLearning(false);
				break;
			case SpellChecker.ERR_PUNCTUATION:
				showSuggestions("punctuation_problem", null);
				enableLearning(false);
				break;
		}
		// Focus goes to the replacement field, where pressing Enter runs simpleReplace through the
		// field's own action listener.
		inputWord_.requestFocus();
		return checkStatus_;
	}

	
	/**
	 * Uses the HOME property and falls back to user.home; if neither names an existing directory,
	 * or reading them throws, spellDir stays null. Otherwise it uses a fixed spell subdirectory
	 * under home. mkdir creates only the last level of that path, and if mkdir fails spellDir
	 * falls back to the home directory itself.
	 */
	public void setSpelllDir() {
		String home;
		try {
			home = System.getProperty("HOME");
			if (home == null || home.length() == 0) {
				home = System.getProperty("user.home");
			}
			if (!(new File(home)).isDirectory()) {
				return;
			}
		} catch (Exception pe) {
			return;
		}
		spellDir = new File(home + File.separatorChar + ".novell"
			+ File.separatorChar + "groupwise" + File.separatorChar + "spell");
		if (!spellDir.isDirectory()) {
			if (!spellDir.mkdir()) {
				spellDir = new File(home);
			}
		}
	}
	
	public void loadPrefs() {
		String appName = "prefrences"; 
		
		if (spellDir == null) {
			setSpelllDir();
		}
		try {
			InputStream in = null;
			// A ';' path separator marks Windows, where the file gets an ".ini" suffix; for
			// example, spellDir /x on a Unix-like system gives /x/prefrences.
			if ((File.pathSeparatorChar) == ';') {
				rcFileName = spellDir.getAbsolutePath() + File.separatorChar
						+ appName + ".ini";
			} else {
				rcFileName = spellDir.getAbsolutePath() + File.separatorChar
						+ appName;
			}
			// A missing file returns silently, leaving prop and the checker's options untouched.
			if (!(new File(rcFileName)).isFile()) {
				return;
			}
			in = new FileInputStream(rcFileName);
			prop.load(in);
			in.close();
			checker_.loadOptions(prop);
		} catch (Exception e) {
			System.err.println(appName + ": cannot load Preferences: "
				+ e.getMessage());
		}
	}	
	
	public void savePrefs() {
		String appName = "prefrences"; 
		
		if (spellDir == null) {
			setSpelllDir();
		}
		try {
			// The checker writes its current options into prop first, so the stored file reflects
			// the settings in use.
			checker_.saveOptions(prop);
			OutputStream out = new FileOutputStream(rcFileName);
			prop.store(out, appName);
			out.close();
		} catch (Exception e) {
			System.err.println(appName + ": cannot save Preferences: "
				+ e.getMessage());
		}
	}
	
	
	public void setPersonalDictionary(String appName) {
		if (spellDir == null) {
			setSpelllDir();
		}
		// The personal dictionary file is named appName and lives directly inside spellDir.
		checker_
			.setPersonalDictionaryPath(spellDir.getAbsolutePath()
				+ File.separatorChar + appName);
	}	
	
	/**
	 * The checker switches first, then a backward search over languages_ syncs the combo box; an
	 * unknown code leaves the box as it was. setSelectedIndex makes the combo box fire its action
	 * event, so selectedDictionary also runs through actionPerformed.
	 */
	public void selectDictionary(String maybeCode) 
			throws IOException, SpellException {
		checker_.selectDictionary(maybeCode);
		for (int i = languages_.length; --i >= 0;) {
			DictionaryManagerItem dmi = languages_[i];
			if (dmi.name.equals(maybeCode)) {
				dictionaryBox_.setSelectedIndex(i);
				break;
			}
		}
	}
	
	public void selectDictionary() 
			throws IOException, SpellException {
		
		// Falls back to "en-US" when the checker has no preferred language.
		String prefsLang = checker_.getPrefsLang_();
		if (prefsLang != null)
			selectDictionary(prefsLang);
		else		
			selectDictionary("en-US");
	}
	
	/**
	 * Resetting checkStatus_ keeps a later dictionary change from restarting the check. This
	 * method fires no event itself.
	 */
	public void done() {
		checker_.stop();
		checkStatus_ = SpellChecker.ERR_NONE;
	}

	public void addActionListener(ActionListener al) {
		actionListeners_.add(al);
	}

	public void removeActionListener(ActionListener al) {
		actionListeners_.remove(al);
	}

	private void fireSpellEvent(String actionCommand) {
		// Listeners are called one by one on the calling thread, each with id 0 and this component
		// as the source.
		ActionEvent ae = new ActionEvent(this, 0, actionCommand);
		for (int i = 0; i < actionListeners_.size(); i++) {
			((ActionListener) actionListeners_.get(i)).actionPerformed(ae);
		}
	}

	void status(String s) {
		status_.setText(s);
	}

	private void status(String part1, String part2) {
		status_.setText(part1 + " : " + part2);
	}

	/**
	 * A null wordToCheck takes suggestions for the checker's current problem; otherwise the
	 * suggestions are for the given typed word. The first suggestion is prefilled into the field
	 * and the list is scrolled back to the top. Replace becomes the root pane's default button so
	 * Enter triggers it, which requires this component to be inside a root pane.
	 */
	private void showSuggestions(String msgKey, String wordToCheck)
			throws SpellException {

		status(lmsg(msgKey));
		Suggestions suggestions;
		if (wordToCheck == null) {
			suggestions = checker_.getSuggestions();
		} else {
			suggestions = checker_.getSuggestions(wordToCheck);
		}

		suggestionList_.setListData(suggestions.toArray());
		suggestionPort_.setViewPosition(new Point(0, 0));

		clearText(faultyWord_);
		faultyWord_.setText(suggestions.getWord());

		clearText(inputWord_);
		inputWord_.setText(suggestions.getSuggestion(0));

		getRootPane().setDefaultButton(getButton("replace"));
	}

	/**
	 * Dispatches on the command string set on each button and on the combo box. Ban and check do
	 * not advance to the next problem, while ignore, ignore_all, replace_all and learn all re-run
	 * check(). Every failure is shown in the status line and printed.
	 */
	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		try {
			if (cmd.equals("ignore")) {
				check();
			} else if (cmd.equals("ignore_all")) {
				checker_.ignoreAll(faultyWord_.getText());
				check();
			} else if (cmd.equals("replace")) {
				simpleReplace();
			} else if (cmd.equals("replace_all")) {
				// The true flag is the only difference from the single replacement that
				// simpleReplace makes.
				checker_.replace(inputWord_.getText(), true);
				check();
			} else if (cmd.equals("learn")) {
				checker_.add(faultyWord_.getText());
				check();
			} else if (cmd.equals("ban")) {
				checker_.learnBannedWord(faultyWord_.getText(), SpellChecker.PERSONAL_DICT);
			} else if (cmd.equals("check")) {
				checkTypedWord();
			} else if (cmd.equals("done")) {
				// Records that the session ended through the done button; close() leaves this flag
				// unchanged.
				setDoneButtonClicked(true);
				done();
				fireSpellEvent("spell_done");
			} else if (cmd.equals("options")) {
				options();
			} else if (cmd.equals("dictionaries")) {
				dictionaries();
			}  else if (cmd.equals("select_language")) {
				selectedDictionary();
			}
		} catch (SpellException e) {
			status("Error: " + e);
			e.printStackTrace();
		} catch (Exception e) {
			status("Error: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Called by CloseAction and by check() when autoDismiss is set.
	 */
	public void close() {
		done();
		fireSpellEvent("spell_done");
	}

	public boolean isAutoDismiss() {
		return autoDismiss;
	}

	public void setAutoDismiss(boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
	}

	public boolean isDoneButtonClicked() {
		return doneButtonClicked;
	}

	public void setDoneButtonClicked(boolean doneButtonClicked) {
		this.doneButtonClicked = doneButtonClicked;
	}
	
	public void valueChanged(ListSelectionEvent lse) {
		// setText fires the document listener, which turns learning on, so learning is turned off
		// again afterwards because a chosen suggestion is not a new word.
		inputWord_.setText((String) suggestionList_.getSelectedValue());
		enableReplace(true);
		enableLearning(false);
	}

	/**
	 * Any edit to the replacement field enables replace and learning. Programmatic fills by check
	 * and showSuggestions trigger this too, which is why check sets the button states after
	 * filling the field.
	 */
	public void insertUpdate(DocumentEvent de) {
		enableReplace(true);
		enableLearning(true);
	}

	public void removeUpdate(DocumentEvent de) {
		enableReplace(true);
		enableLearning(true);
	}

	public void changedUpdate(DocumentEvent de) {
		enableReplace(true);
		enableLearning(true);
	}

	private void enableReplace(boolean flag) {
		getButton("replace").setEnabled(flag);
		getButton("replace_all").setEnabled(flag);
		JButton btn = getButton("check");
		if (btn != null)
			btn.setEnabled(flag);
		btn = getButton("ban");
		// Ban is offered only for unrecognized words. The check and ban buttons are not
		// in the button list created below, so getButton may return null for them.
		if (btn != null)
			btn.setEnabled(flag && checkStatus_ == SpellChecker.ERR_UNKNOWN_WORD);
	}

	/**
	 * Ignore-all and learn both act on the offending word, so they are switched together.
	 */
	private void enableLearning(boolean flag) {
		getButton("ignore_all").setEnabled(flag);
		getButton("learn").setEnabled(flag);
	}

	private void simpleReplace() {
		try {
			// The false flag replaces only the current occurrence. highlight(-1, 0) then clears
			// the source's highlight before check() moves on to the next problem.
			checker_.replace(inputWord_.getText(), false);
			if (source_ != null) {
				source_.highlight(-1, 0);
			}
			check();
		} catch (SpellException e) {
			status("Error: " + e.getMessage());
		}
	}

	/**
	 * Checks the trimmed typed word on its own without advancing through the source. Codes other
	 * than the three handled leave the UI unchanged, and 0 is returned after an exception.
	 */
	private int checkTypedWord() {
		int checkValue = 0;
		try {
			String word = inputWord_.getText().trim();
			checkValue = checker_.checkWord(word);
			switch (checkValue) {
				case SpellChecker.ERR_NONE:
					status(lmsg("finished"));
					break;
				case SpellChecker.ERR_UNKNOWN_WORD:
					showSuggestions("unrecognized_word", word);
					break;
				case SpellChecker.ERR_WRONG_CAP:
					showSuggestions("word_should_be_capitalized", word);
					break;
			}

		} catch (SpellException e) {
			status("Error: " + e.getMessage());
		}
		return checkValue;
	}

	private void options() {
		// The dialog owner is the nearest JFrame ancestor, which can be null when the panel sits
		// inside a dialog.
		JFrame frame = 
			(JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this);
		JSpellOptions opts = new JSpellOptions(frame, checker_);
		showDialog(opts);
	}

	private void dictionaries() {
		JFrame frame = 
			(JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this);
		showDialog(new JSpellDictEdit(frame, checker_));
	}

	private void showDialog(JDialog dialog) {
		Window parent = 
			(Window) SwingUtilities.getAncestorOfClass(Window.class, this);
		JSpellDialog.place(dialog, parent, JSpellDialog.CENTER, JSpellDialog.BOTTOM_OUT);
		dialog.setVisible(true);
	}

	private void selectedDictionary() {
		// The selected combo index picks the matching code from dictCodes_.
		String selectedLanguage = dictCodes_[dictionaryBox_.getSelectedIndex()];
		try {
			checker_.selectDictionary(selectedLanguage);
			status("");

			String copyright = checker_.getCopyright();
			if (copyright != null && copyright.length() > 0) {
				copyright = lmsg("Dictionary_copyright_") + copyright;
			} else {
				copyright = "";
			}

			copyrightLabel_.setText(copyright);

			if (source_ != null) {
				source_.highlight(-1, 0);
			}

			fireSpellEvent("spell_language");
			// Checking restarts only while a session is active, meaning the last check() found a
			// problem and done() has not run since.
			if (checkStatus_ != SpellChecker.ERR_NONE) {
				check();
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Error for dictionary "
				+ lmsg(selectedLanguage) + ": " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Searches backward by action command and skips the null slots left for spacers. It returns
	 * null for any name that has no button.
	 */
	private JButton getButton(String name) {
		for (int i = buttons_.length; --i >= 0;) {
			JButton btn = buttons_[i];
			if (btn != null) {
				if (name.equals(btn.getActionCommand())) {
					return btn;
				}
			}
		}
		return null;
	}

	private void createInterface() {

		setLayout(new GridBagLayout());

		GridBagConstraints cons = new GridBagConstraints();
		// cons and its Insets are mutated and reused for each add; GridBagLayout copies
		// constraints when a component is added, so later changes do not affect components already
		// placed.
		cons.insets = new Insets(4, 8, 0, 8);
		cons.gridy = 0;
		cons.gridx = 0;

		status_ = new JTextField(20);
		status_.setBorder(null);
		status_.setEditable(false);
		// A dark red for status messages.
		status_.setForeground(new Color(0xD00000));
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.anchor = GridBagConstraints.WEST;
		cons.gridwidth = 2;
		add(status_, cons);
		cons.gridy++;

		faultyWord_ = new JTextField(20);
		ThinBorder thinBorder = new ThinBorder(status_.getBackground(), false);
		faultyWord_.setEditable(false);
		faultyWord_.setBackground(status_.getBackground());
		faultyWord_.setBorder(thinBorder);
		faultyWord_.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				inputWord_.setText(faultyWord_.getText());
			}
		});
		cons.weightx = 1.0;
		add(faultyWord_, cons);
		cons.gridy++;

		JLabel label = new JLabel(lmsg("Replace_by") + ":");
		cons.insets.bottom = 0;
		add(label, cons);
		cons.gridy++;
		cons.insets.bottom = 4;

		inputWord_ = new JTextField(20);
		inputWord_.setBorder(BorderFactory.createLoweredBevelBorder());
		inputWord_.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				simpleReplace();
			}
		});
		inputWord_.getDocument().addDocumentListener(this);
		add(inputWord_, cons);
		cons.gridy++;

		label = new JLabel(lmsg("Suggestions") + ":");
		cons.insets.bottom = 0;
		add(label, cons);
		cons.gridy++;

		// Ten placeholder rows give the list a preferred height of ten entries, which is then
		// fixed as its minimum size before any real data arrives.
		String[] data = new String[10];
		for (int i = 0; i < 10; i++) {
			data[i] = "\ufffd";
		}
		suggestionList_ = new JList(data);
		suggestionList_.setBorder(BorderFactory.createLoweredBevelBorder());
		suggestionList_.addListSelectionListener(this);
		suggestionList_.setMinimumSize(suggestionList_.getPreferredSize());
		suggestionList_.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent event) {
				if (event.getClickCount() == 2) {
					simpleReplace();
				}
			}
		});
		JScrollPane scrollp = new JScrollPane(suggestionList_);
		suggestionPort_ = scrollp.getViewport();
		cons.fill  = GridBagConstraints.BOTH;
		cons.weighty = 2.0;
		add(scrollp, cons);
		cons.gridy++;
		
		cons.fill = GridBagConstraints.NONE;
		cons.weighty = 0.0;
		cons.gridwidth = 1;
		
		label = new JLabel(lmsg("select_dictionary"));
		add(label, cons);		
		
		try {
			// On failure the language list is empty, so the combo box starts with no entries.
			languages_ = checker_.listLanguages();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, 
				"Error on dictionary lookup: " + e.getMessage());
			languages_ = new DictionaryManagerItem[0];
		}
		
		int len = languages_.length;			
		String [] names = new String[len];		
		dictCodes_ = new String[len];		
		for (int i = 0; i < languages_.length; i++) {
			DictionaryManagerItem dmi = languages_[i];
			dictCodes_[i] = dmi.name;
			names[i] = dmi.local;
		}
		
		dictionaryBox_ = new JComboBox(names);	
		dictionaryBox_.setEditable(false);
		cons.gridx++;
		cons.fill = GridBagConstraints.HORIZONTAL;		
		
		// cons.insets is the same Insets object that is later reused for the button panel.
		cons.insets.bottom = 8;
		cons.insets.top = 8;
		add(dictionaryBox_, cons);
		dictionaryBox_.setActionCommand("select_language");
		dictionaryBox_.addActionListener(this);
		cons.gridy++;		

		copyrightLabel_ = new JLabel("");
		Font f = inputWord_.getFont();
		copyrightLabel_.setFont(f.deriveFont(f.getSize() - 2f));
		cons.gridwidth = 2;		

		// Null entries become stretchable spacers that split the buttons into three groups, and
		// their slots in buttons_ stay null.
		String[] buttonLabels = new String[] {
			"replace", "replace_all", "ignore", "ignore_all", "learn", null,
			"options", "dictionaries", null, "done"
		};

		cons.gridx = 0;
		add(copyrightLabel_, cons);
		
		GridBagLayout gridbag = new GridBagLayout();
		JPanel buttonPanel = new JPanel(gridbag);
		cons.gridwidth = 1;
		cons.gridx = 2;		
		cons.gridy = 0;
		cons.insets.left = 15;
		cons.insets.top = 4;
		cons.fill = GridBagConstraints.VERTICAL;
		// A gridheight of 0 is GridBagConstraints.REMAINDER, so the panel extends through the last
		// row.
		cons.gridheight = 0;
		add(buttonPanel, cons);

		buttons_ = new JButton[buttonLabels.length];

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.ipady = 1;
		gbc.weightx = 1.0;		
		gbc.gridwidth = 1;		

		for (int i = 0; i < buttonLabels.length; i++) {
			String buttonLabel = buttonLabels[i];
			
			if (buttonLabel == null) {
				JLabel spacer = new JLabel(" ");
				gbc.fill = GridBagConstraints.BOTH;
				gbc.weighty = 1;
				buttonPanel.add(spacer, gbc);	
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.weighty = 0;
				
			} else {
				JButton button = new JButton(lmsg(buttonLabel));
				button.setActionCommand(buttonLabel);
				button.addActionListener(this);
				buttonPanel.add(button, gbc);
				buttons_[i] = button;
				
			}
			// Every row after the first, spacers included, gets a 3-pixel top inset.
			gbc.insets.top = 3;
			gbc.gridy++;
			
		}

	}

	/**
	 * Removing through the Document notifies the field's document listeners; a failed removal is
	 * ignored.
	 */
	private void clearText(JTextComponent comp) {
		try {
			Document doc = comp.getDocument();
			doc.remove(0, doc.getLength());
		} catch (Exception e) {
			// silently ignore
		}
	}

	/**
	 * When the key is missing, or no bundle was loaded, the key is shown with underscores as
	 * spaces; for example, "select_dictionary" becomes "select dictionary".
	 */
	static String lmsg(String msgKey) {
		try {
			return resources.getString(msgKey);
		} catch (Exception ex) {
			System.err.println("JSpellComponet: Could not find string for: " + msgKey);
			ex.printStackTrace();
			return msgKey.replace('_', ' ');
		}
	}

}
