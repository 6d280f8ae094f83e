/*
 * Wraps a JSpellComponent in a dialog owned by a frame or another dialog, and offers static
 * helpers that share one modal dialog created on first use. Every static call first goes through
 * initStaticChecker, which creates the shared dialog if needed and selects a dictionary each time.
 * check then points the dialog at the component and shows it through popup. Afterwards it restores
 * the selection and saves the dictionaries and preferences. popup runs the check and shows the
 * dialog only when needed; the done command, window closing, Escape and menu-shortcut W all hide
 * and dispose it. place positions a window next to its owner and keeps it on screen.
 */
package obnotor.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
   The JSpellDialog class is the dialog version of the spell-checker component
   (actually just a wrapper around JSpellComponent...)
   <P>
   You check a document by calling the popup() method:
   <BR><CODE>&nbsp;&nbsp;&nbsp;&nbsp;popup(true,true);</CODE>
   <P>
   There is a static dialog object you can get to with a
   call to getStaticDialog() and use again.
 */

public class JSpellDialog extends JDialog implements ActionListener {

    /**
     * The wrapped checker panel; set once by setComponent during construction and used by every
     * instance method.
     */
    JSpellComponent component_;
    /**
     * Shared dialog behind the static methods; null until the first call to initStaticChecker,
     * then kept and reused for every later static call.
     */
    static JSpellDialog StaticDialog = null;

    /**
       Create a <I>new</I> modal spell-checking dialog.
       @param frame the parent frame
       @param component the text component that needs to be checked
       @param language passed on to the spell-checker component
       @param personalDictName name of the dictionary to select,
       or <B>null</B> to keep the current one
     */
    public JSpellDialog(JFrame frame, JTextComponent component, String language,
			String personalDictName) throws Exception {
	// Always builds a modal dialog around a new JTextSource for the given component.
	this(frame, new JTextSource(component), language, personalDictName, true);
    }

    /**
       @param frame the parent frame
       @param source the source of text to be checked
       @param language passed on to the spell-checker component
       @param personalDictName name of the dictionary to select,
       or <B>null</B> to keep the current one
       @param modal if true, this dialog will be a modal dialog
     */
    public JSpellDialog(JFrame frame, TextSource source, String language,
			String personalDictName, boolean modal) throws Exception {

	super(frame, JSpellComponent.lmsg("Spell-Checker"), modal);	
	JSpellComponent component = new JSpellComponent(source,language);
	setComponent(component);
	component.setPersonalDictionary("%L%.tdi");
	// Preferences are loaded after the personal dictionary pattern is set and before a named
	// dictionary is selected, so an explicit name is applied last.
	component.loadPrefs();
	if (personalDictName != null)
	    component.selectDictionary(personalDictName);
    }

    /**
       @param dialog the parent dialog
       @param source the source of text to be checked
       @param language passed on to the spell-checker component
       @param personalDictName name of the dictionary to select,
       or <B>null</B> to keep the current one
       @param modal if true, this dialog will be a modal dialog
     */
    public JSpellDialog(JDialog dialog, TextSource source, String language,
			String personalDictName, boolean modal) throws Exception {

	super(dialog, JSpellComponent.lmsg("Spell-Checker"), modal);	
	// Same setup as the frame-owned constructor; only the owner type differs.
	JSpellComponent component = new JSpellComponent(source,language);
	setComponent(component);
	component.setPersonalDictionary("%L%.tdi");
	component.loadPrefs();
	if (personalDictName != null)
	    component.selectDictionary(personalDictName);
    }
	       

    /** 
	A static way to use the spell checker with a text-component.
	<P>
	Checks the content of the text-component using
	the static spell checker object. The selection of the component
	is restored afterwards, and the personal dictionaries and the
	preferences are saved.
	@param component the text-component to check
	@param personalDictName name of the dictionary to select, or null
	@param autoDismiss if <B>true</B> the dialog is only shown
	when the check reports something
	@return <B>true</B> if the check was dismissed with the done button.
     */
    public static boolean check(JTextComponent component, 
				String personalDictName, boolean autoDismiss)
	throws Exception {
	
	// Creates the shared dialog on first use and selects the dictionary; a null component ends
	// here with an IllegalArgumentException.
	initStaticChecker(component, personalDictName);
	// The selection is saved because the caret is moved to 0 before checking; it is put back once
	// the dialog has closed.
	int ss = component.getSelectionStart();
	int se = component.getSelectionEnd();
	component.setCaretPosition(0);

	JTextSource source = new JTextSource(component);
	StaticDialog.setSource(source);
	// A zero width means the shared dialog has never been packed, so it is positioned only the
	// first time: just right of its owner window, top-aligned with it.
	if (StaticDialog.getSize().width == 0)
	    place(StaticDialog, component, RIGHTS_OUT, TOP_IN);

	// The shared dialog is always modal, so this blocks until it is closed; with autoDismiss and a
	// zero check status it is never shown and returns at once.
	StaticDialog.popup(true, autoDismiss);
	component.select(ss,se);
	StaticDialog.getChecker().savePersonalDictionaries();
	JSpellComponent sc = StaticDialog.getComponent();
	sc.savePrefs();
	// popup resets this flag to false before each check, so it reflects only the run just made.
	return sc.isDoneButtonClicked();
    }

    /**
	Enable Auto-Checking for a text-component and return an instance
	of the auto-checking manager.
	@param component the text component to uspervise
	@param personalDictName name of the personal dictionary or null
	@return the instance of JTextAutoSpellCheck for autoChecking
     */
    public static JTextAutoSpellCheck enableAutoCheck(JTextComponent component,
						      String personalDictName)
	throws Exception {

	initStaticChecker(component, personalDictName);
	JTextAutoSpellCheck.stopChecking(component); // remove any previous auto-sc
	// The auto-checker is given the same SpellControl object as the static dialog, so both work on
	// one engine instance.
	return new JTextAutoSpellCheck(component, StaticDialog.getChecker(),
				       personalDictName, true);
    }

    /**
	Disable Auto-Checking for a text-component.
	If the given component was not under auto-check supivision,
	this will have no effect.
	@param component the text component to take off auto-checking
     */
    public static void disableAutoCheck(JTextComponent component) {
	try {
	    // Used to create the shared dialog if needed; any exception, including the one for a null
	    // component, is shown in a message box instead of being thrown.
	    initStaticChecker(component, null);
	    JTextAutoSpellCheck.stopChecking(component);
	}
	catch (Exception ex) {
	    JOptionPane.showMessageDialog(StaticDialog, "** Error: " + ex);
	    ex.printStackTrace();
	}
    }

    /**
       Return the static JSpellDialog object used by the static calls.
       <P>
       If you need to customize the spell-checker you can get to
       the dialog instance with this getStaticDialog method.
     */
    public static JSpellDialog getStaticDialog() {
	return StaticDialog;
    }

    /**
       Return the static JSpellComponent object used by the static calls.
       <P>
       This method might return null if no static dialog was created yet.
     */
    public static JSpellComponent getStaticComponent() {
	if (StaticDialog != null)
	    return StaticDialog.getComponent();
	return null;
    }

    /**
       Return the static spell checker object used by the static calls.
       <P>
       This method might return null if no static dialog was created yet.
     */
    public static SpellControl getStaticChecker() {
	if (StaticDialog != null)
	    return StaticDialog.getComponent().getChecker();
	return null;
    }

    /**
     * Does nothing until the shared dialog exists.
     */
    static void loadPreferences() {
	if (StaticDialog != null)
	    StaticDialog.getComponent().loadPrefs();
    }
    
    /**
     * Common first step of every static helper: rejects null and builds the shared dialog only
     * once.
     */
    static void initStaticChecker(JTextComponent component,
				  String personalDictName) throws Exception {

	if (component == null)
	    throw new IllegalArgumentException("null Text Component");

	if (StaticDialog == null) {
	    // The owner is the component's enclosing JFrame, else its enclosing JDialog, else a new
	    // JFrame, so a component outside any window still gets a modal dialog.
	    JFrame frame = (JFrame)SwingUtilities
		.getAncestorOfClass(JFrame.class, component);
	    
	    // The "en" default is used only as the dictionary name when creating the dialog.
	    String p = personalDictName;
	    if (p == null)
		p = "en";

	    if (frame != null) {
		StaticDialog = new JSpellDialog(frame, null,
						null,
						p,
						true);
	    }
	    else {
		JDialog d =(JDialog)SwingUtilities
		    .getAncestorOfClass(JDialog.class, component);
	    
		if (d != null) {
		    StaticDialog = new JSpellDialog(d,null,
						    null,
						    p,
						    true);
		}
		else {
		    StaticDialog = new JSpellDialog(new JFrame(), null,
						    null,
						    p,
						    true);
		}
	    }
	}
	// Runs on every call, not only at creation, so each static call reselects the dictionary; a
	// null name uses the no-argument selectDictionary.
	if (personalDictName == null)
	    StaticDialog.getComponent().selectDictionary();
	else
	    StaticDialog.getComponent().selectDictionary(personalDictName);
    }


    /**
       Get the text source currently used by the spell-checker component.
     */
    public TextSource getSource() {
	return getComponent().getSource();
    }
    
    
    /**
       Set the text source interface used by the spell-checker.
       <P>
       If you need to spell-check several fields, then you can call
       this method with a specific source for each checkup you are doing.
     */
    public void setSource(TextSource source) {
	getComponent().setSource(source);
    }

    /**
       Set the text source for a JTextComponent. This method is a
       short-cut for setSource(new JTextSource((JTextComponent)textComponent))
       <P>
       If you need to spell-check several fields, then you can call
       this method with a specific source for each checkup you are doing.
     */
    public void setSource(JTextComponent textComponent) {
	getComponent().setSource(new JTextSource(textComponent));
    }

    /**
       Return the JSpellComponent in the dialog
     */
    public JSpellComponent getComponent() {
	return component_;
    }

    /**
       Return the spell checking 'engine' with the dictionaries
     */
    public SpellControl getChecker() {
	return getComponent().getChecker();
    }

    /**
     * Called once from each constructor. Registering this dialog as the component's action
     * listener lets actionPerformed react to the spell_done command.
     */
    void setComponent(JSpellComponent comp) {
	component_ = comp;
	component_.addActionListener(this);
	Container pane = getContentPane();
	pane.setLayout(new BorderLayout());
	pane.add(component_, BorderLayout.CENTER);
	// Window closing and the close action both call done on the component before hiding, so every
	// way of closing goes through the same steps.
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    try {
			component_.done();
			popup(false,false);
		    }
		    catch (Exception ex) {
			JOptionPane.showMessageDialog(JSpellDialog.this,"** Error: " + ex);
		    }
		}
	    });

	AbstractAction close = new AbstractAction() {
		public void actionPerformed(ActionEvent ev) {
		    try {
			component_.done();
			popup(false,false);
		    }
		    catch (Exception ex) {
			JOptionPane.showMessageDialog(JSpellDialog.this,"** Error: " + ex);
		    }
		}
	    };

	getRootPane().getActionMap().put("close", close);
	// The menu shortcut mask is Ctrl on most platforms and Command on macOS.
	// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes both keys work wherever focus sits inside the
	// dialog.
	int ctrlKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
	InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, ctrlKey), "close");
	inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
	
    }

    public void actionPerformed(ActionEvent ev) {
	String cmd = ev.getActionCommand();
	
	// Only spell_done hides the dialog; all other commands from the component are ignored here.
	if (cmd.equals("spell_done")) {
	    popup(false, false);
	}
    }
    
    /**
       Checks a text component and shows/hides the spell dialog.
     */
    public void popup(boolean showDialog, boolean autoDismiss) {
	// autoDismiss and the reset done flag are set before check, so the component sees them during
	// this run.
	if (showDialog) {
	    int stat = 0;
	    try {
		component_.setAutoDismiss(autoDismiss);
		component_.setDoneButtonClicked(false);
		stat = component_.check();
	    }
	    catch (Exception ex) {
		// A failed check leaves stat at 0, so with autoDismiss the error goes only to the status
		// line and the dialog stays hidden.
		component_.status("** Error: " + ex);
		ex.printStackTrace();
	    }

	    // Shown when the check returns a nonzero status or autoDismiss is off; for example, stat 0
	    // with autoDismiss true shows nothing.
	    if (stat != 0 || !autoDismiss) {
		pack();
		super.setVisible(true);
		toFront();
	    }
	}
	else {
	    super.setVisible(false);
	    // After dispose, a later popup(true, ...) shows the same dialog again, which the reused
	    // static dialog depends on.
	    dispose();
	}
    }

    /**
     * Vertical codes for place. _OUT puts the window beyond the owner's top or bottom edge and _IN
     * aligns it inside; CENTER is shared with the horizontal codes.
     */
    public static final int TOP_OUT    = -2;
    public static final int TOP_IN     = -1;
    public static final int CENTER     =  0;
    public static final int BOTTOM_IN  =  1;
    public static final int BOTTOM_OUT =  2;

    /**
     * Horizontal codes for place; they use the same values as the vertical codes.
     */
    public static final int LEFTS_OUT  = -2;
    public static final int LEFTS_IN     = -1;
    public static final int RIGHTS_IN    =  1;
    public static final int RIGHTS_OUT   =  2;
    
    
    /**
     * hPlace takes the LEFTS_, RIGHTS_ and CENTER codes and vPlace the TOP_, BOTTOM_ and CENTER
     * codes; an unknown value keeps the owner's x or y. w is packed first so its final size is
     * known.
     */
    public static void place(Window w, Component comp, int hPlace, int vPlace) {
	Dimension sd = comp.getToolkit().getScreenSize();
	w.pack();
	Dimension wd = w.getSize();

	// The reference rectangle is the nearest Window above w, which for a dialog is its owner. comp
	// serves only to reach the screen size.
	Window frame = (Window)SwingUtilities
	    .getAncestorOfClass(Window.class, w);
	Rectangle r = frame.getBounds();
	int x = r.x;
	// Example with owner bounds (100,50,400,300) and a 200-wide window: LEFTS_OUT gives -100,
	// RIGHTS_IN 300, RIGHTS_OUT 500, and CENTER 100+(400-200)/2 = 200.
	switch (hPlace) {
	case LEFTS_OUT:
	    x = r.x - wd.width;
	    break;

	case LEFTS_IN:
	    x = r.x;
	    break;

	case RIGHTS_IN:
	    x = r.x + r.width - wd.width;
	    break;
	    
	case RIGHTS_OUT:
	    x = r.x + r.width;
	    break;

	case CENTER:
	    x = r.x + (r.width - wd.width)/2;
	    break;

	default:
	    break;
	}

	// Keeps the window on screen: -100 becomes 0, and on a 1024-wide screen x 900 becomes 1024-200
	// = 824. A window wider than the screen ends at a negative x.
	if (x < 0)
	    x = 0;
	else if (x + wd.width >sd.width) {
	    x = sd.width - wd.width;
	}
	
	int y = r.y;
	switch (vPlace) {
	case TOP_OUT:
	    y = r.y - wd.height;
	    break;
	case TOP_IN:
	    y = r.y;
	    break;
	case BOTTOM_IN:
	    y = r.y + r.height - wd.height;
	    break;
	case BOTTOM_OUT:
	    y = r.y + r.height;
	    break;
	case CENTER:
	    y = r.y + (r.height - wd.height)/2;
	    break;
	default:
	    break;
	}

	// Same clamping vertically, against the screen height.
	if (y < 0)
	    y = 0;
	else if (y +wd.height >sd.height)
	    y = sd.height - wd.height;

	w.setLocation(x,y);
    }
}
