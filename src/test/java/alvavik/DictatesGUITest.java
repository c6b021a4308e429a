/*
 * Runs `DictatesGUI` end to end through its `main`. The file-name dialog is answered by `Gui`'s
 * background thread with whatever `Gui.fileName` holds when the dialog shows. Each test first
 * writes a transcript into a temporary copy of `test_dictate.mp3` with `DictatesID3Parser`.
 * Transcripts follow the form that `DictatesID3ParserTest` parses: sentence start frames ending in
 * -1, two true/false settings, a repeat count, a pause in milliseconds, then the text. Buttons are
 * clicked on the event thread, and private fields are read by name.
 */
package alvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.JTextPane;
import javax.swing.text.StyleConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DictatesGUITest {

    /**
     * Two sentences, so corrections and sentence splits have more than one sentence to work on.
     */
    private static final String TEXT = "The cat sat on the mat. It was a sunny day.";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DictatesGUI gui;

    @Before
    public void clearMessages() {
        Gui.messages.clear();
    }

    @After
    public void closeWindow() {
        // `gui` stays null in a test that never opened a window, such as the exit test.
        if (gui != null) {
            Gui.onEdt(gui::dispose);
        }
    }

    /** A copy of the test dictate with this transcript, or with none for null. */
    private String dictate(String transcript) throws Exception {
        File f = new File(tmp.getRoot(), "dictate.mp3");
        // The same file name is used on each call, so `REPLACE_EXISTING` lets a second call in the
        // same test start from a fresh copy.
        Files.copy(Gui.resource("test_dictate.mp3"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        if (transcript != null) {
            new DictatesID3Parser(f.getPath()).setDictateText(transcript);
        }
        return f.getPath();
    }

    /** Starts the program as its main does, answering the file name dialog with this path. */
    private void open(String path) throws Exception {
        // Set before `main`, because the answering thread reads it while the dialog is showing.
        Gui.fileName = path;
        DictatesGUI.main(new String[0]);
        // `main` can return before the window is visible, so the test polls for a showing
        // `DictatesGUI` and only then picks it.
        Gui.waitFor(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> f instanceof DictatesGUI && f.isShowing()), 10000);
        gui = (DictatesGUI) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof DictatesGUI && f.isShowing()).findFirst().get();
    }

    private boolean enabled(String button) {
        return Gui.<AbstractButton>get(gui, button).isEnabled();
    }

    private JTextPane pane() {
        return Gui.get(gui, "jTextPane1");
    }

    @Test
    public void opensTheTypedDictate() throws Exception {
        open(dictate(TEXT));
        // The top field shows the tag's artist and title, joined by " - ".
        assertEquals("Test Speaker - Test Dictate", Gui.text(gui, "fieldFN"));
        assertEquals("Test Speaker - Test Dictate", Gui.hover(gui, 0));
    }

    @Test
    public void badNamesAndClosingTheDialogEndWithStatus3() throws Exception {
        // The exit trap turns `System.exit` into a recorded status. The `finally` block removes it
        // again, so later tests run without it.
        Gui.trapExit();
        try {
            // A null name makes the answering thread close the dialog instead of confirming it.
            Gui.fileName = null;
            DictatesGUI.main(new String[0]);
            Gui.waitFor(() -> Gui.exitStatus != null, 10000);
            assertEquals(3, (int) Gui.exitStatus);

            Gui.exitStatus = null;
            Gui.fileName = new File(tmp.getRoot(), "missing.txt").getPath();
            DictatesGUI.main(new String[0]);
            Gui.waitFor(() -> Gui.exitStatus != null, 10000);
            assertEquals(3, (int) Gui.exitStatus);
            // Between them, the two runs leave exactly these two messages, in this order.
            assertEquals("[File you choose its not an mp3, Filename you type does not exists.]", Gui.messages.toString());
        } finally {
            Gui.releaseExit();
        }
    }

    @Test
    public void playsSentenceBySentenceThenTheWholeDictate() throws Exception {
        // Start frames 0, 30 and 60, both settings true, two repeats and a 400 ms pause.
        String path = dictate("0|30|60|-1$true|true$2$400$" + TEXT);
        open(path);
        // The frame count is read from the file, so the expected end of the last sentence can be
        // derived from it.
        int frames = new DictatesID3Parser(path).getNumberOfFrames();
        Gui.Progress progress = new Gui.Progress(gui);
        Gui.click(gui, "buttonPlay");
        Gui.waitFor(() -> enabled("buttonCorrectIT"), 30000);

        // each sentence twice, the last one up to 30 frames before the end, then the whole dictate
        assertEquals(Arrays.asList("1-30", "1-30", "31-60", "31-60", "61-" + (frames - 30), "61-" + (frames - 30)),
                progress.spans().subList(0, 6));
        // Seven runs: three sentences played twice each, plus one play of the whole dictate.
        assertEquals(7, progress.runs.size());
        // The seventh run starts at frame 1 and goes to within 5 frames of the end, so it is the
        // whole file.
        assertEquals(1, progress.runs.get(6)[0]);
        assertTrue(progress.runs.get(6)[1] > frames - 5);
        // Runs 2, 4 and 6 start the second sentence, the third sentence and the whole dictate.
        // Only these follow the 400 ms pause, which falls after a sentence's repeats and not
        // between them.
        for (int run : new int[] {2, 4, 6}) {
            assertTrue(progress.runs.get(run)[2] >= 400);
        }
    }

    @Test
    public void playingADictateWhoseFileIsGoneEndsWithoutAnError() throws Exception {
        String path = dictate("0|30|60|-1$false|true$1$0$" + TEXT);
        open(path);
        // The file is deleted after it was opened, so each playback pass fails to read it.
        new File(path).delete();
        Gui.click(gui, "buttonPlay");
        DictatesGUI.MainSwingWorker worker = Gui.get(gui, "swingWorker");
        Gui.waitFor(worker::isDone, 10000);

        // every pass fails to open the file, and the worker still ends normally
        worker.get();
        assertFalse(enabled("buttonCorrectIT"));
    }

    @Test
    public void playsTheWholeFileOnceWithoutTranscript() throws Exception {
        open(dictate(null));
        // Opening a file without a transcript reports that in a message.
        assertEquals("[This mp3 contains no transcript.]", Gui.messages.toString());
        Gui.Progress progress = new Gui.Progress(gui);
        Gui.click(gui, "buttonPlay");
        // The test waits first for the player to finish and then for the worker, which can end
        // slightly later.
        Gui.waitFor(() -> Gui.<DictatesMp3Player>get(gui, "player").isFinished(), 30000);
        Gui.waitFor(() -> Gui.<DictatesGUI.MainSwingWorker>get(gui, "swingWorker").isDone(), 5000);

        assertEquals(1, progress.runs.size());
        assertEquals(1, progress.runs.get(0)[0]);
        // Without a transcript there is nothing to check against, so Correct and New stay
        // disabled.
        assertFalse(enabled("buttonCorrectIT"));
        assertFalse(enabled("newDictateItem"));
    }

    @Test
    public void stopResumesAtTheInterruptedSentenceAndStopAgainStartsAnew() throws Exception {
        open(dictate("0|30|60|-1$false|true$1$400$" + TEXT));
        JCheckBox repeat = Gui.get(gui, "repeatCheck");
        JSpinner times = Gui.get(gui, "repSpinner");
        Gui.Progress progress = new Gui.Progress(gui);

        Gui.click(gui, "buttonPlay");
        // A second run past frame 35 means the second sentence (30 to 60) is playing when Stop is
        // pressed.
        Gui.waitFor(() -> progress.runs.size() == 2 && progress.runs.get(1)[1] > 35, 10000);
        Gui.click(gui, "buttonStop");
        // New becoming enabled again is the sign that the stop has fully taken effect.
        Gui.waitFor(() -> enabled("newDictateItem"), 10000);

        // resumed with Repeat ticked: the interrupted sentence plays the spinner's count
        Gui.click(gui, "repeatCheck");
        Gui.onEdt(() -> times.setValue(2));
        progress.runs.clear();
        Gui.click(gui, "buttonPlay");
        // Three runs cover both plays of the second sentence and the start of the next one.
        // Stopping here goes through the menu item rather than the button.
        Gui.waitFor(() -> progress.runs.size() == 3, 10000);
        Gui.click(gui, "stopItem");
        Gui.waitFor(() -> enabled("newDictateItem"), 10000);
        assertEquals(Arrays.asList("31-60", "31-60"), progress.spans().subList(0, 2));
        // After a stop, the repeat controls can be changed again.
        assertTrue(repeat.isEnabled() && times.isEnabled());

        // Stop once more, playback already stopped: the exercise starts again from the beginning
        Gui.click(gui, "buttonStop");
        progress.runs.clear();
        Gui.click(gui, "buttonPlay");
        Gui.waitFor(() -> progress.runs.size() == 1 && progress.runs.get(0)[1] > 5, 10000);
        Gui.click(gui, "buttonStop");
        Gui.waitFor(() -> enabled("newDictateItem"), 10000);
        assertEquals(1, progress.runs.get(0)[0]);
    }

    @Test
    public void correctItMarksAndCountsTheMistakes() throws Exception {
        // "0|-1" is a single sentence covering the whole file, with no repeat and no pause.
        open(dictate("0|-1$false|true$1$0$" + TEXT));
        Gui.click(gui, "buttonPlay");
        Gui.waitFor(() -> enabled("buttonCorrectIT"), 20000);
        // After playback the pane is editable so the user can type the dictate.
        assertTrue(pane().isEditable());
        Gui.onEdt(() -> pane().setText("The big cat sat om mat. It was a sunny day."));
        Gui.click(gui, "buttonCorrectIT");

        // The user's version has one surplus, one incorrect and one missing word.
        assertEquals("[You made 3 mistake(s).]", Gui.messages.toString());
        String text = pane().getText();
        assertEquals("The big cat sat om the mat. It was a sunny day.  ", text);
        assertTrue(StyleConstants.isStrikeThrough(pane().getStyledDocument().getCharacterElement(text.indexOf("big")).getAttributes()));
        assertEquals("Correct word: \"on\"  Mistake: \"o(m)<n>\"", Gui.hover(gui, text.indexOf("om")));
        assertEquals("Missing word", Gui.hover(gui, text.indexOf("the")));
        assertEquals("Correction completed", Gui.hover(gui, text.indexOf("sunny")));
        // After a correction, Play and Correct are disabled and the pane is read-only until the
        // exercise is reset.
        assertFalse(enabled("buttonPlay") || enabled("buttonCorrectIT") || pane().isEditable());
    }

    @Test
    public void newDictateResetsTheExercise() throws Exception {
        open(dictate("0|-1$false|true$1$0$" + TEXT));
        Gui.click(gui, "newDictateItem");
        Gui.onEdt(() -> pane().setText("The cat sat on mat. It was a sunny day."));
        Gui.click(gui, "buttonCorrectIT");
        Gui.click(gui, "newDictateItem");

        assertEquals("", pane().getText());
        assertTrue(enabled("buttonPlay") && enabled("buttonCorrectIT") && enabled("buttonStop"));
        assertEquals("Test Speaker - Test Dictate", Gui.hover(gui, 0));
        Gui.onEdt(() -> pane().setText("The cat sat on mat. It was a sunny day."));
        Gui.click(gui, "buttonCorrectIT");
        // The second correction again reports 1, so the mistake count does not carry over past
        // New.
        assertEquals("[You made 1 mistake(s)., You made 1 mistake(s).]", Gui.messages.toString());
    }

    @Test
    public void transcriptEditorShowsAndStoresTheTranscript() throws Exception {
        String path = dictate("0|-1$false|true$1$0$" + TEXT);
        open(path);
        // Admin mode shows the transcript buttons and hides Correct.
        Gui.click(gui, "adminItem");
        assertTrue(Gui.<AbstractButton>get(gui, "getTranscriptButton").isVisible());
        assertFalse(Gui.<AbstractButton>get(gui, "buttonCorrectIT").isVisible());
        Gui.click(gui, "getTranscriptButton");
        // The raw transcript comes back with its frame and settings fields, not just the text.
        assertEquals("0|-1$false|true$1$0$" + TEXT, pane().getText());

        // This text uses characters outside ISO-8859-1 to check that they are stored and read back
        // unchanged.
        Gui.onEdt(() -> pane().setText("0|40|-1$true|true$2$100$Žluťoučký kůň úpěl."));
        Gui.click(gui, "setTranscriptButton");
        // A fresh parser rereads the file, which proves the transcript was saved to disk.
        assertEquals("0|40|-1$true|true$2$100$Žluťoučký kůň úpěl.", new DictatesID3Parser(path).getDictateText());

        Gui.click(gui, "exitAdminButton");
        assertFalse(Gui.<AbstractButton>get(gui, "getTranscriptButton").isVisible());
        assertTrue(Gui.<AbstractButton>get(gui, "buttonCorrectIT").isVisible());
        // Leaving admin mode restores the normal buttons and empties the pane.
        assertEquals("", pane().getText());
    }

    @Test
    public void aboutTellsWhatTheProgramDoesAndCloseClosesTheWindow() throws Exception {
        open(dictate(TEXT));
        Gui.messages.clear();
        Gui.click(gui, "aboutItem");
        assertTrue(Gui.messages.get(0).startsWith("Dictates: listen to the dictate"));
        Gui.click(gui, "closeItem");
        // Once disposed, the window is no longer displayable.
        assertFalse(gui.isDisplayable());
    }

    @Test
    public void textFileBecomesTheTranscriptOfTheFileOrOfACopy() throws Exception {
        String path = dictate(null);
        File text = tmp.newFile("transcript.txt");
        // The file is written as UTF-8, and its non-Latin characters must survive being read into
        // the tag.
        Files.write(text.toPath(), "0|-1$false|true$1$0$Měli jsme výjimečnou příležitost.".getBytes(StandardCharsets.UTF_8));
        new DictatesID3Parser(path).setDictateText(text);
        assertEquals("0|-1$false|true$1$0$Měli jsme výjimečnou příležitost.", new DictatesID3Parser(path).getDictateText());

        File source = new File(dictate(null));
        // The copy goes to the working directory under this name. It is deleted before the test,
        // in case a failed run left it behind, and again in `finally`.
        File copy = new File("transcripted_dictate.mp3");
        copy.delete();
        try {
            new DictatesID3Parser(source.getPath()).setDictateTextToCopy(text, source);
            assertEquals("0|-1$false|true$1$0$Měli jsme výjimečnou příležitost.", new DictatesID3Parser(copy.getPath()).getDictateText());
            // The source file is left without a transcript, so only the copy was changed.
            assertEquals(null, new DictatesID3Parser(source.getPath()).getDictateText());
        } finally {
            copy.delete();
        }
    }
}
