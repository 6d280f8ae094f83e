package obnotor.ui;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Drives the Swing part from a test: runs code on the event thread, sends commands, finds
 * components and windows.
 */
public class SwingSupport {

	public interface Action {
		void run() throws Exception;
	}

	public static void onEdt(final Action action) throws Exception {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						action.run();
					}
					catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});
		}
		catch (InvocationTargetException e) {
			if (e.getCause() instanceof Error)
				throw (Error) e.getCause();
			throw (Exception) e.getCause();
		}
	}

	/** Sends a command as a button of the component would. */
	public static void send(final JSpellComponent component, final String command) throws Exception {
		onEdt(new Action() {
			public void run() {
				component.actionPerformed(new ActionEvent(component, 0, command));
			}
		});
	}

	/** Sends a command that opens a modal dialog, and returns that dialog once it shows. */
	public static <T extends Window> T open(final JSpellComponent component, final String command,
			Class<T> type) throws Exception {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				component.actionPerformed(new ActionEvent(component, 0, command));
			}
		});
		return waitFor(type);
	}

	public static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
		return waitFor(type, Component.class);
	}

	/** Waits for a showing window of the type that holds a component of the given kind. */
	public static <T extends Window> T waitFor(Class<T> type, Class<?> holding)
			throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing() && !find(w, holding).isEmpty())
					return type.cast(w);
			Thread.sleep(50);
		}
		fail("no " + type.getSimpleName() + " shown");
		return null;
	}

	public static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container) c, type));
		}
		return found;
	}

	public static void click(Container root, String text) {
		for (AbstractButton button : find(root, AbstractButton.class))
			if (text.equals(button.getText())) {
				button.doClick();
				return;
			}
		fail("no button " + text);
	}
}
