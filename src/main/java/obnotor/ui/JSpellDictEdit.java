/*
 * Shows a modal dialog for browsing and pruning the editable dictionaries of a SpellChecker. A
 * combo box picks the language; choosing one makes it the checker's selected language and refills
 * the dictionary list. Selecting a dictionary loads its words through manageEditableDictionary and
 * getEditableWords. Removing a word marks it and passes it to changeWord at once, then reloads the
 * list. Labels come from a resource bundle, with the key text as fallback.
 */
package obnotor.ui;

import obnotor.engine.DictionaryManagerItem;
import obnotor.engine.EditableWord;
import obnotor.engine.SpellChecker;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
   The JSpellDictEdit class is the dictionary manager dialog
   <P>
   @see SpellChecker
 */
public class JSpellDictEdit extends JDialog implements ActionListener,
					               ListSelectionListener {
    SpellChecker checker_;
    /**
     * Languages reported by the checker. Combo index i maps to languages_[i]: its local text is
     * displayed and its name is what the checker selects.
     */
    DictionaryManagerItem[] languages_;
    private JComboBox languageBox_;
    private JList dictList_;
    private JList wordList_;
    private JViewport wordPort_;
    /**
     * Words of the selected dictionary in row order, so the selected row index of wordList_
     * indexes this array directly.
     */
    private EditableWord[] ewords_;
    
    JSpellDictEdit(JFrame frame, SpellChecker checker) {
	super(frame, true);
	setTitle(lmsg("Dictionary_management"));

	// --- finish-up gui ------------------------------------
	checker_ = checker;
	Container pane = getContentPane();
	pane.setLayout(new GridBagLayout());	
	GridBagConstraints co = new GridBagConstraints();
	co.insets = new Insets(3,8,3,8);
	co.anchor = GridBagConstraints.WEST;
	co.gridy = 0;
	co.gridx = 0;

	pane.add(new JLabel(lmsg("dictionaries")), co);
	co.gridy++;
	// Placeholder rows give the list a preferred size of six rows and one wide line before real
	// data arrives; that size then becomes its minimum.
	String[] data = {" "," "," "," "," ",
			  "mmmmmmmmmmmmmm"};
	dictList_ = new JList(data);
	dictList_.addListSelectionListener(this);
	dictList_.setBorder(BorderFactory.createLoweredBevelBorder());
	dictList_.setMinimumSize(dictList_.getPreferredSize());
	co.fill =GridBagConstraints.BOTH;
	co.weightx = 1.0;
	co.weighty = 1.0;
	pane.add(dictList_, co);
	co.gridy++;
	co.fill =GridBagConstraints.NONE;
	
	String currentLang = checker_.getSelectedLanguage();
	pane.add(new JLabel(lmsg("current_language")), co);
	co.gridy++;
	// Stays -1 when the checker's current language is not in the list.
	int activeLangItem = -1;
	try {
	    languages_ = checker_.listLanguages();
	}
	catch (IOException ex) {
	    JOptionPane.showMessageDialog(this, "Error on dictionary lookup: " +
					  ex.getMessage());
	    languages_ = new DictionaryManagerItem[0];
	}
	String[] langData = new String[languages_.length];
	for (int i = 0; i < languages_.length; i++) {
	    langData[i] = languages_[i].local;
	    if (languages_[i].name.equals(currentLang) )
		activeLangItem = i;
	}

	languageBox_ = new JComboBox(langData);
	languageBox_.setEditable(false);
	languageBox_.setActionCommand("select_language");
	languageBox_.addActionListener(this);
	co.fill =GridBagConstraints.HORIZONTAL;
	pane.add(languageBox_, co);
	co.gridy++;
	// yy keeps the next free row of the left column. The right column restarts at row 0, and the
	// button row goes below whichever column is taller.
	int yy = co.gridy;
	co.gridx++;
	co.gridy = 0;

	pane.add(new JLabel(lmsg("words")), co);
	co.gridy++;
	String[] data2 = {" ", " "," "," "," ", " ",
			  "mmmmmmmmmmmmmmmmmmmmmmmmmmmmmm"};
	wordList_ = new JList(data2);
	wordList_.addListSelectionListener(this);
	wordList_.setBorder(BorderFactory.createLoweredBevelBorder());
	wordList_.setMinimumSize(wordList_.getPreferredSize());
	JScrollPane scroller = new JScrollPane(wordList_);
	wordPort_ = scroller.getViewport();
	scroller.setMinimumSize(scroller.getPreferredSize());
	co.fill =GridBagConstraints.BOTH;
	co.weighty = 1.0;
	pane.add(scroller, co);
	co.gridy++;
	co.fill =GridBagConstraints.NONE;
	
	JButton removeButton = new JButton(lmsg("remove_word"));
	removeButton.setActionCommand("remove_word");
	removeButton.addActionListener(this);
	pane.add(removeButton, co);
	co.gridy++;


	JPanel buttons = new JPanel(new GridLayout(1,2, 16,0));	
	co.insets.top = 20;
	co.anchor = GridBagConstraints.EAST;
	co.gridy = Math.max(yy, co.gridy);
	pane.add(buttons, co);

	JButton b = new JButton(lmsg("OK"));
	b.setActionCommand("ok");
	b.addActionListener(this);
	buttons.add(b);
	getRootPane().setDefaultButton(b);
	b = new JButton(lmsg("Cancel"));
	b.setActionCommand("cancel");
	b.addActionListener(this);
	buttons.add(b);

	pack();
	// Set again after pack so the scroller keeps its packed size as minimum.
	scroller.setMinimumSize(scroller.getPreferredSize());
	// Loads dictionaries and words for the current language; with -1 the combo is cleared and
	// nothing is loaded.
	setLanguage(activeLangItem);
    }

    public void valueChanged(ListSelectionEvent ev) {
	
	if (ev.getValueIsAdjusting())
	    return;

	if (ev.getSource() == dictList_) {
	    getWords();
	}
	else if (ev.getSource() == wordList_) {
	}
    }

    public void actionPerformed(ActionEvent ev) {
	String cmd = ev.getActionCommand();
	try {
	    if (cmd.equals("ok")) {
		ok();
	    }
	    else if (cmd.equals("cancel")) {
		cancel();
	    }
	    else if (cmd.equals("select_language")) {
		setLanguage(languageBox_.getSelectedIndex());
	    }
	    else if (cmd.equals("remove_word")) {
		int wx = wordList_.getSelectedIndex();
		if (wx >= 0 && wx < ewords_.length) {
		    EditableWord w = ewords_[wx];
		    w.type = -1; // marks the word for deletion
		    checker_.changeWord(w);
		    // Reloading keeps ewords_ aligned with the visible rows after the removal.
		    getWords();
		}
	    }
	}
	catch (Exception ex) {
	    ex.printStackTrace();
	}
    }
    
    /**
     * Removals are sent to the checker as soon as they are made, so OK and Cancel both only hide
     * the dialog.
     */
    void ok() {
	setVisible(false);
    }

    void cancel() {
	setVisible(false);
    }

    void setLanguage(int i) {
	languageBox_.setSelectedIndex(i);
	if (i >= 0) {
	    try {
		// Changes the checker's selected language itself, not just what this dialog displays.
		checker_.setSelectedLanguage(languages_[i].name);
		String[] dicts = checker_.listEditableDictionaries();
		dictList_.setListData(dicts);
		getWords();
	    }
	    catch (Exception ex) {
		JOptionPane.showMessageDialog(this, "Error on dictionary lookup: " +
					      ex.getMessage());
	    }
	}
    }

    void getWords() {
	try {
	    // When the dictionary can be managed, each row is the word, a space, then the text for key
	    // "ewtype" plus the word's type, formatted with its value; type 2 uses key ewtype2.
	    // Otherwise a single blank row is shown.
	    if (checker_.manageEditableDictionary((String)dictList_.getSelectedValue(),SpellChecker.SELECT)) {
		ewords_ = checker_.getEditableWords();
		String lb[] = new String[ewords_.length];
		for (int i = 0; i < ewords_.length; i++) {
		    lb[i] =  ewords_[i].word + 
			" " + lmsg("ewtype" + ewords_[i].type,
				   ewords_[i].value);
		}	    
		wordList_.setListData(lb);
	    }
	    else {
		ewords_ = new EditableWord[0];
		String[] data = {" "};
		wordList_.setListData(data);
	    }
	}
	catch (Exception ex) {
	    ex.printStackTrace();
	}
    }

    /* -- resources and messages --------------- */
    private static String lmsg(String key) {
	// Any failure falls back to the key with underscores as spaces, so Dictionary_management shows
	// as "Dictionary management".
	try {
	    return resources.getString(key);	
	}
	catch (Exception ex) {
	    return key.replace('_',' ');
	}
    }

    /**
     * A missing key or bundle returns the key unchanged, such as "ewtype2"; otherwise MessageFormat
     * puts obj into the pattern's {0}.
     */
    public static String lmsg(String key,Object obj) {
	String fmt, res = null;

	try {
	    fmt = resources.getString(key);
	}
	catch (Exception ex) {
	    return key;
	}
		
	if (fmt != null)
	    res = MessageFormat.format(fmt, obj);
	return res;
    }
    
    private static ResourceBundle resources = null;
    static {
	try {
	    // If the bundle is missing, resources stays null and lmsg(String) uses its fallback text.
	    resources = ResourceBundle.getBundle("obnotor.ui.JSpellDictEdit");
	}
	catch (MissingResourceException mre) {
	}
    }
}
