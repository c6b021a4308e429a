package alvavik;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

/**
 * Test helper: answers the program's dialogs from a background thread, records their messages,
 * and reaches and drives the program's components.
 */
final class Gui {

    /** Messages of the option panes closed so far. */
    static final List<String> messages = new CopyOnWriteArrayList<String>();
    /** Typed into DictateSetFilename and confirmed with OK; null closes the dialog instead. */
    static volatile String fileName;
    static volatile Integer exitStatus;

    static {
        Thread answering = new Thread(() -> {
            while (true) {
                try {
                    SwingUtilities.invokeAndWait(Gui::answer);
                    Thread.sleep(50);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        answering.setDaemon(true);
        answering.start();
    }

    private Gui() {
    }

    private static void answer() {
        for (Window w : Window.getWindows()) {
            if (!w.isShowing()) {
                continue;
            }
            if (w instanceof DictateSetFilename) {
                if (fileName == null) {
                    w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                } else {
                    find(w, JTextField.class).setText(fileName);
                    find(w, JButton.class).doClick();
                }
            } else if (w instanceof JDialog && find(w, JOptionPane.class) != null) {
                messages.add(String.valueOf(find(w, JOptionPane.class).getMessage()));
                w.dispose();
            }
        }
    }

    static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The value of a field of the program's own, private ones included. */
    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    static Path resource(String name) throws Exception {
        return Paths.get(Gui.class.getClassLoader().getResource(name).toURI());
    }

    static void onEdt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    static void click(Object owner, String button) {
        AbstractButton b = get(owner, button);
        onEdt(b::doClick);
    }

    static String text(Object owner, String field) {
        JTextField f = get(owner, field);
        return f.getText();
    }

    static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
        // lets the event queue settle after the change that was waited for
        onEdt(() -> { });
    }

    /** Moves the mouse over the given offset of the pane, and returns what the top field shows. */
    static String hover(Object owner, int offset) throws Exception {
        JTextPane pane = get(owner, "jTextPane1");
        onEdt(() -> {
            try {
                Rectangle r = pane.modelToView(offset);
                pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_MOVED,
                        System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 0, false));
            } catch (BadLocationException ex) {
                throw new AssertionError(ex);
            }
        });
        return text(owner, "fieldFN");
    }

    /** Makes System.exit throw instead, keeping the status. */
    static void trapExit() {
        exitStatus = null;
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus = status;
                throw new SecurityException("exit " + status);
            }
        });
    }

    static void releaseExit() {
        System.setSecurityManager(null);
    }

    /**
     * Records the progress bar: each run of frames played one after the other, as {first, last,
     * milliseconds since the run before}.
     */
    static final class Progress {
        final List<long[]> runs = new CopyOnWriteArrayList<long[]>();
        private long lastTime;

        Progress(Object owner) {
            JProgressBar bar = get(owner, "jProgressBar1");
            bar.addChangeListener(e -> {
                long now = System.currentTimeMillis();
                int v = bar.getValue();
                long[] run = runs.isEmpty() ? null : runs.get(runs.size() - 1);
                // a frame more within 300 ms goes on the run; anything else starts a new one
                if (run != null && v == run[1] + 1 && now - lastTime < 300) {
                    run[1] = v;
                } else {
                    runs.add(new long[] {v, v, lastTime == 0 ? 0 : now - lastTime});
                }
                lastTime = now;
            });
        }

        /** The runs as "first-last" strings. */
        List<String> spans() {
            List<String> spans = new ArrayList<String>();
            for (long[] run : runs) {
                spans.add(run[0] + "-" + run[1]);
            }
            return spans;
        }
    }
}
