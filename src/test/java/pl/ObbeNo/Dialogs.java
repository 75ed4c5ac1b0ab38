package pl.ObbeNo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Answers the modal dialogs that the programs open, as a user would, and keeps System.exit from
 * ending the tests.
 */
public final class Dialogs {
    /** The status of the last System.exit that the programs called, or null. */
    public static volatile Integer exitStatus;

    private Dialogs() {
    }

    /**
     * Runs the action on a thread of its own and answers the dialogs it opens, in order: a File is
     * chosen in a file chooser (null cancels it), a String presses the button of that text, a
     * String[] is typed into the dialog's text fields before OK. Returns what each dialog showed
     * first: the chooser's selected file, or the message followed by each field's text in brackets.
     */
    public static List<String> answer(Runnable action, Object... answers) throws Exception {
        List<String> shown = new ArrayList<String>();
        exitStatus = null;
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                exitStatus = status;
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        Thread thread = new Thread(() -> {
            try {
                action.run();
            } catch (SecurityException e) {
                // System.exit was called
            }
        });
        try {
            thread.start();
            for (Object answer : answers) {
                JDialog dialog = waitForDialog();
                SwingUtilities.invokeAndWait(() -> shown.add(answer(dialog, answer)));
                waitUntil(() -> !dialog.isShowing());
            }
            thread.join(20000);
            assertFalse(thread.isAlive(), "still waiting after " + shown);
        } finally {
            System.setSecurityManager(null);
        }
        return shown;
    }

    /** Runs the action on the event dispatch thread, as a click or a key does. */
    public static Runnable onEdt(Runnable action) {
        return () -> {
            try {
                SwingUtilities.invokeAndWait(action);
            } catch (Exception e) {
                if (e.getCause() instanceof SecurityException) {
                    throw (SecurityException) e.getCause();
                }
                throw new IllegalStateException(e);
            }
        };
    }

    public static <T> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }

    public static AbstractButton button(Container container, String text) {
        for (AbstractButton b : all(container, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) {
            fail("timed out");
        }
    }

    private static JDialog waitForDialog() throws InterruptedException {
        JDialog[] found = new JDialog[1];
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    found[0] = (JDialog) w;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String answer(JDialog dialog, Object answer) {
        List<JFileChooser> choosers = all(dialog, JFileChooser.class);
        if (!choosers.isEmpty()) {
            JFileChooser chooser = choosers.get(0);
            String selected = String.valueOf(chooser.getSelectedFile());
            if (answer == null) {
                chooser.cancelSelection();
            } else {
                chooser.setSelectedFile((File) answer);
                chooser.approveSelection();
            }
            return selected;
        }
        JOptionPane pane = all(dialog, JOptionPane.class).get(0);
        StringBuilder shown = new StringBuilder();
        if (pane.getMessage() instanceof String) {
            shown.append(pane.getMessage());
        }
        List<JTextField> fields = all(pane, JTextField.class);
        for (int i = 0; i < fields.size(); i++) {
            shown.append(" [").append(fields.get(i).getText()).append(']');
            if (answer instanceof String[]) {
                fields.get(i).setText(((String[]) answer)[i]);
            }
        }
        button(pane, answer instanceof String ? (String) answer : "OK").doClick();
        return shown.toString().trim();
    }
}
