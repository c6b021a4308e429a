/*
 * Drives `DictateGUIApplet` end to end, starting it through `Applet.main` before each test and
 * disposing its frame afterwards. Private fields are read by name through `Gui.get`, and buttons
 * are clicked on the event thread. Playback is watched through `Gui.Progress`, which groups the
 * progress bar's values into runs of consecutive frames. Option-pane messages are collected in
 * `Gui.messages` by the helper's background thread, which also closes those dialogs.
 */
package alvavik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.JTextPane;
import javax.swing.SwingWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppletTest {

    /**
     * Gives each test its own directory, which JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private JFrame frame;
    private DictateGUIApplet dictate;

    /** Starts the applet as its main does. */
    @Before
    public void start() throws Exception {
        // Cleared first, so that messages left over from an earlier test are not counted here.
        Gui.messages.clear();
        Applet.main(new String[0]);
        // Picks the showing `JFrame` that contains an `Applet` component. `get()` throws
        // `NoSuchElementException` if `main` showed no such frame.
        frame = (JFrame) Arrays.stream(Frame.getFrames())
                .filter(f -> f.isShowing() && f instanceof JFrame && Gui.find(f, Applet.class) != null).findFirst().get();
        dictate = Gui.find(frame, DictateGUIApplet.class);
    }

    @After
    public void close() {
        // Disposed on the event thread, as Swing components should be touched only there.
        Gui.onEdt(frame::dispose);
    }

    private boolean enabled(String button) {
        return Gui.<AbstractButton>get(dictate, button).isEnabled();
    }

    private JTextPane pane() {
        return Gui.get(dictate, "jTextPane1");
    }

    @Test
    public void startsWithTheTranscriptOfTheSampleDictate() {
        assertTrue(dictate.isShowing());
        // Expected sentence start frames of the dictate loaded at start-up, with -1 closing the
        // list as in the transcripts that `DictatesID3ParserTest` parses.
        assertArrayEquals(new int[] {0, 114, 266, 418, 570, 684, 760, 950, 1064, 1216, -1},
                Gui.<int[]>get(dictate, "startingSentencesFrames"));
        assertTrue(enabled("stopButton"));
        // With no settings changed, the expected defaults are one play per sentence and a 2000 ms
        // pause between sentences.
        assertEquals(1, (int) Gui.<Integer>get(dictate, "setRepeatedTimes"));
        assertEquals(2000, (int) Gui.<Integer>get(dictate, "pauseLength"));
        // An empty list shows that start-up opened no message dialog.
        assertEquals("[]", Gui.messages.toString());
        assertFalse(enabled("buttonCorrectIT"));
    }

    @Test
    public void playsSentenceBySentenceStopsResumesAndRepeats() throws Exception {
        Gui.Progress progress = new Gui.Progress(dictate);
        Gui.click(dictate, "playButton");
        // Goes on only once a second run has passed frame 130, so the first sentence (frames 0 to
        // 114) has finished and the second is playing.
        Gui.waitFor(() -> progress.runs.size() == 2 && progress.runs.get(1)[1] > 130, 15000);
        Gui.click(dictate, "stopButton");
        Gui.waitFor(() -> enabled("newDictateButton"), 10000);
        // A start frame of 0 shows on the bar as 1, so the first sentence appears as the span
        // 1-114.
        assertEquals("1-114", progress.spans().get(0));
        // The third entry of a run is the time since the previous run, so this checks the 2000 ms
        // pause before the second sentence.
        assertTrue(progress.runs.get(1)[2] >= 2000);

        Gui.click(dictate, "repeatCheck");
        JSpinner times = Gui.get(dictate, "repSpinner");
        Gui.onEdt(() -> times.setValue(2));
        progress.runs.clear();
        Gui.click(dictate, "playButton");
        Gui.waitFor(() -> progress.runs.size() == 2 && progress.runs.get(1)[1] > 130, 15000);
        Gui.click(dictate, "stopButton");
        Gui.waitFor(() -> enabled("newDictateButton"), 10000);
        // Playing again after Stop resumes at the interrupted second sentence, 115-266, and with
        // the spinner set to 2 the next run starts at 115 again, so that sentence repeats.
        assertEquals("115-266", progress.spans().get(0));
        assertEquals(115, progress.runs.get(1)[0]);
    }

    @Test
    public void playingADictateThatIsGoneEndsWithoutAnError() throws Exception {
        File f = new File(tmp.getRoot(), "dictate.mp3");
        Files.copy(Gui.resource("test_dictate.mp3"), f.toPath());
        new DictatesID3Parser(f.getPath()).setDictateText("0|30|60|-1$false|true$1$0$Zapomněla zalévat květiny.");
        // The applet is built on the file's URL while the file still exists. Deleting it
        // afterwards makes every later read of it fail.
        DictateGUIApplet gone = new DictateGUIApplet(f.toURI().toURL());
        f.delete();
        Gui.click(gone, "playButton");
        SwingWorker<?, ?> worker = Gui.get(gone, "swingWorker");
        Gui.waitFor(worker::isDone, 10000);

        // every pass fails to open the dictate, and the worker still ends normally
        worker.get();
        assertFalse(Gui.<AbstractButton>get(gone, "buttonCorrectIT").isEnabled());
    }

    @Test
    public void correctItMarksAndCountsTheMistakes() throws Exception {
        Gui.click(dictate, "playButton");
        // The long timeout allows for the whole dictate to play before correcting is enabled.
        Gui.waitFor(() -> enabled("buttonCorrectIT"), 60000);
        // Cleared so the last message is the result of this correction alone.
        Gui.messages.clear();
        Gui.onEdt(() -> pane().setText("Okamžitě mne to dej na stůl."));
        Gui.click(dictate, "buttonCorrectIT");

        // "mne" for "mně" and the 49 words not typed
        assertEquals("You made 50 mistake(s).", Gui.messages.get(Gui.messages.size() - 1));
        String text = pane().getText();
        // The first 43 characters are the user's sentence followed by the first of the inserted
        // missing words.
        assertEquals("Okamžitě mne to dej na stůl. Mezi členskými", text.substring(0, 43));
        // Hovering over a marked word shows its correction in the top field, and hovering over an
        // unmarked word shows the completion notice.
        assertEquals("Correct word: \"mně\"  Mistake: \"mn(e)<ě>\"", Gui.hover(dictate, text.indexOf("mne")));
        assertEquals("Missing word", Gui.hover(dictate, text.indexOf("Mezi")));
        assertEquals("Correction completed", Gui.hover(dictate, text.indexOf("dej")));
    }

    @Test
    public void newResetsTheExercise() throws Exception {
        Gui.click(dictate, "newDictateButton");
        Gui.onEdt(() -> pane().setText("Okamžitě mně to dej na stul."));
        Gui.click(dictate, "buttonCorrectIT");
        Gui.click(dictate, "newDictateButton");

        // After New the expected state is an empty pane, a zero mistake count, enabled Play,
        // Correct and Stop buttons, the plain title on hover, and sentence index 0.
        assertEquals("", pane().getText());
        assertEquals(0, Gui.<DictatesErrorsFinder>get(dictate, "def").getNumOfMistakes());
        assertTrue(enabled("playButton") && enabled("buttonCorrectIT") && enabled("stopButton"));
        assertEquals("Dictates", Gui.hover(dictate, 0));
        assertEquals(0, (int) Gui.<Integer>get(dictate, "numOfStartSentence"));
    }
}
