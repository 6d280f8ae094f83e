/*
 * Shows a modal dialog that edits a SpellChecker's options. The constructor copies every current
 * setting into a check box or the suggestion combo. These are laid out in two columns, with the
 * combo and the OK/Cancel buttons below. Nothing reaches the checker until ok writes all values
 * back at once; cancel only hides the dialog. Labels come from a resource bundle, falling back to
 * the key with underscores replaced by spaces.
 */
package obnotor.ui;

import obnotor.engine.DictionaryManagerItem;
import obnotor.engine.SpellChecker;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
   The JSpellOptions class is the option dialog
   <P>
   @see SpellChecker
 */
public class JSpellOptions extends JDialog implements ActionListener {
    SpellChecker checker_;
    DictionaryManagerItem[] languages_;

    /**
     * One check box per boolean option, each set from the matching getter and written back by the
     * matching setter in ok.
     */
    JCheckBox ignoreCase_, ignoreMixedCase_, ignoreDigits_, ignoreDuplicates_;
    JCheckBox ignoreURL_, checkPunctuation_, autoReplace_, allowCompound_;
    JCheckBox allowPrefixes_, allowFileExtensions_;
    /**
     * Combo index 0 to 2 stands for suggestion force FORCE_FASTER (2) to 4.
     */
    JComboBox suggestForce_;

    JComboBox language_;

    JSpellOptions(JFrame frame, SpellChecker checker) {
	super(frame, true);
	setTitle(lmsg("option_dialog"));

	// --- finish-up gui ------------------------------------
	checker_ = checker;
	Container pane = getContentPane();
	pane.setLayout(new GridBagLayout());	
	GridBagConstraints co = new GridBagConstraints();
	co.insets = new Insets(3,8,3,8);
	co.anchor = GridBagConstraints.WEST;
	co.gridy = 0;
	co.gridx = 0;

	ignoreCase_ = new JCheckBox(lmsg("Ignore_case"),
				    checker_.getIgnoreCase());
	pane.add(ignoreCase_, co);
	co.gridy++;

	ignoreMixedCase_ = new JCheckBox(lmsg("Ignore_mixed_case_words"),
					 checker_.getIgnoreMixedCase());
	pane.add(ignoreMixedCase_, co);
	co.gridy++;

	ignoreDigits_ = new JCheckBox(lmsg("Ignore_words_with_digits"),
				      checker_.getIgnoreDigits());
	pane.add(ignoreDigits_, co);
	co.gridy++;

	ignoreDuplicates_ = new JCheckBox(lmsg("Ignore_duplicates"),
					  checker_.getIgnoreDuplicates());
	pane.add(ignoreDuplicates_, co);
	co.gridy++;

	ignoreURL_ = new JCheckBox(lmsg("Ignore_URL"),
				   checker_.getIgnoreURL());
	pane.add(ignoreURL_, co);
	co.gridy++;
	// yy keeps the next free row of the first column; the second column restarts at row 0.
	int yy = co.gridy;
	co.gridx++;
	co.gridy = 0;

	checkPunctuation_ = new JCheckBox(lmsg("Check_punctuation"),
					  checker_.getCheckPunctuation());
	pane.add(checkPunctuation_, co);
	co.gridy++;

	autoReplace_ = new JCheckBox(lmsg("Enable_auto_replace"),
				     checker_.getAutoReplace());
	pane.add(autoReplace_, co);
	co.gridy++;

	allowCompound_ = new JCheckBox(lmsg("Allow_compound_words"),
				       checker_.getAllowCompound());
	pane.add(allowCompound_, co);
	co.gridy++;

	allowPrefixes_ = new JCheckBox(lmsg("Allow_general_prefixes"),
				       checker_.getAllowPrefixes());
	pane.add(allowPrefixes_, co);
	co.gridy++;

	allowFileExtensions_ = new JCheckBox(lmsg("Allow_file_extensions"),
				       checker_.getAllowFileExtensions());
	pane.add(allowFileExtensions_, co);
	co.gridy++;

	// The suggestion row goes below the taller column, and yy then moves past it for the button
	// row.
	yy = Math.max(co.gridy,yy);

	JLabel sugLabel = new JLabel(lmsg("suggestion_force"));
	co.gridx = 0;
	co.gridy = yy++;
	co.fill = GridBagConstraints.NONE;
	co.anchor = GridBagConstraints.EAST;
	pane.add(sugLabel, co);

	String[] sugItems = new String [] { lmsg("Less_suggestions"),
					    lmsg("Normal_suggestions"),
					    lmsg("More_suggestions")};
	suggestForce_ = new JComboBox(sugItems);
	// Force is offset by FORCE_FASTER into the combo, so force 3 selects Normal_suggestions at
	// index 1.
	suggestForce_.setSelectedIndex(checker_.getSuggestionForce() - SpellChecker.FORCE_FASTER);
	co.anchor = GridBagConstraints.WEST;
	co.gridx++;
	pane.add(suggestForce_, co);

	JPanel buttons = new JPanel(new GridLayout(1,2, 16,0));
	// The button panel spans both columns and is right-aligned.
	co.gridwidth = 2;
	co.gridy = yy;
	co.insets = new Insets(15,0,8,8);
	co.anchor = GridBagConstraints.EAST;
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
    }

    public void actionPerformed(ActionEvent ev) {
	String cmd = ev.getActionCommand();
	if (cmd.equals("ok")) {
	    ok();
	}
	else if (cmd.equals("cancel")) {
	    cancel();
	}
    }
    
    /**
     * Settings reach the checker only here; Cancel leaves it unchanged.
     */
    void ok() {
	checker_.setIgnoreCase(ignoreCase_.isSelected());
	checker_.setIgnoreMixedCase(ignoreMixedCase_.isSelected());
	checker_.setIgnoreDigits(ignoreDigits_.isSelected());
	checker_.setIgnoreDuplicates(ignoreDuplicates_.isSelected());
	checker_.setIgnoreURL(ignoreURL_.isSelected());
	checker_.setCheckPunctuation(checkPunctuation_.isSelected());
	checker_.setAutoReplace(autoReplace_.isSelected());
	checker_.setAllowCompound(allowCompound_.isSelected());
	checker_.setAllowPrefixes(allowPrefixes_.isSelected());
	checker_.setAllowFileExtensions(allowFileExtensions_.isSelected());

	int s = suggestForce_.getSelectedIndex();
	// Reverses the constructor's offset: index 1 sets force 3.
	checker_.setSuggestionForce(s+SpellChecker.FORCE_FASTER);
	setVisible(false);
    }

    void cancel() {
	setVisible(false);
    }
    
    /* -- resources and messages --------------- */
    private static String lmsg(String key) {
	// Also covers a null bundle, since the resulting exception is caught too.
	try {
	    return resources.getString(key);	
	}
	catch (Exception ex) {
	    return key.replace('_',' ');
	}
    }
    
    private static ResourceBundle resources = null;
    static {
	try {
	    // A missing bundle leaves resources null, so every label falls back to its key text.
	    resources = ResourceBundle.getBundle("obnotor.ui.JSpellOptions");
	}
	catch (MissingResourceException mre) {
	}
    }
}
