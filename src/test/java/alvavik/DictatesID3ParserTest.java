/*
 * Tests `DictatesID3Parser` in two ways. The first is its parsing of the transcript string, with
 * fields separated by "$": start frames, settings, repeat count, pause and text. Each malformed
 * field falls back to a default and adds one message, which the tests count through
 * `Gui.messages`. The second is the writing and reading of the transcript in the mp3's USLT frame,
 * including a tag written directly with jaudiotagger and reading through
 * `DictatesID3ParserStreamed`.
 */
package alvavik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.id3.ID3v24Frame;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.jaudiotagger.tag.id3.framebody.FrameBodyUSLT;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DictatesID3ParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Built without a file, because the parsing tests work on strings only.
     */
    private final DictatesID3Parser parser = new DictatesID3Parser();

    @Before
    public void clearMessages() {
        Gui.messages.clear();
    }

    private String copyOfTestDictate() throws Exception {
        // `newFile` creates an empty file, which the copy then replaces, so each test gets its own
        // copy of the dictate.
        File f = tmp.newFile("dictate.mp3");
        Files.copy(Gui.resource("test_dictate.mp3"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return f.getPath();
    }

    @Test
    public void startingFramesFallBackToWholeFile() {
        int[] whole = {0, -1};
        // Strictly rising frames starting at 0 and ending in -1 are accepted as they are.
        assertArrayEquals(new int[] {0, 120, 250, -1}, parser.getStartingFramesOfSenteces("0|120|250|-1$true|false$2$1500$Text"));
        // Each case below breaks one rule: the frames fall, a value is not a number, the first
        // frame is not 0, or the closing -1 is missing. Each case falls back to `{0, -1}`, the
        // whole file as one sentence.
        assertArrayEquals(whole, parser.getStartingFramesOfSenteces("0|250|120|-1$true|false$2$1500$Text"));
        assertArrayEquals(whole, parser.getStartingFramesOfSenteces("0|x|-1$true|false$2$1500$Text"));
        assertArrayEquals(whole, parser.getStartingFramesOfSenteces("5|120|-1$true|false$2$1500$Text"));
        assertArrayEquals(whole, parser.getStartingFramesOfSenteces("0|120|250$true|false$2$1500$Text"));
        // One message for each of the four rejected cases, and none for the valid one.
        assertEquals(4, Gui.messages.size());
    }

    @Test
    public void settingsFallBackToTrueFalse() {
        String[] defaults = {"true", "false"};
        // The values are accepted only as a pair of true/false words. "yes", a single value, or no
        // settings field at all each give true/false and one message.
        assertArrayEquals(new String[] {"false", "true"}, parser.getSettingsFromTranscript("0|-1$false|true$2$1500$Text"));
        assertArrayEquals(defaults, parser.getSettingsFromTranscript("0|-1$false|yes$2$1500$Text"));
        assertArrayEquals(defaults, parser.getSettingsFromTranscript("0|-1$false$2$1500$Text"));
        assertArrayEquals(defaults, parser.getSettingsFromTranscript("0|-1"));
        assertEquals(3, Gui.messages.size());
    }

    @Test
    public void repeatCountFallsBackToOne() {
        // A non-number, a zero, or a missing field each give a repeat count of 1.
        assertEquals(3, parser.getDefaultNumOfRepeat("0|-1$true|false$3$1500$Text"));
        assertEquals(1, parser.getDefaultNumOfRepeat("0|-1$true|false$x$1500$Text"));
        assertEquals(1, parser.getDefaultNumOfRepeat("0|-1$true|false$0$1500$Text"));
        assertEquals(1, parser.getDefaultNumOfRepeat("0|-1$true|false"));
        assertEquals(3, Gui.messages.size());
    }

    @Test
    public void pauseFallsBackToTwoSeconds() {
        // A pause of 0 is valid and adds no message. A negative value, a non-number (here the text
        // "Text" takes the pause's place), or a missing field each give 2000 with a message.
        assertEquals(1500, parser.getPauseLengthBetweenSentences("0|-1$true|false$2$1500$Text"));
        assertEquals(0, parser.getPauseLengthBetweenSentences("0|-1$true|false$2$0$Text"));
        assertEquals(2000, parser.getPauseLengthBetweenSentences("0|-1$true|false$2$-5$Text"));
        assertEquals(2000, parser.getPauseLengthBetweenSentences("0|-1$true|false$2$Text"));
        assertEquals(2000, parser.getPauseLengthBetweenSentences("0|-1$true|false$2"));
        assertEquals(3, Gui.messages.size());
    }

    @Test
    public void transcriptIsTheTextAfterTheLastField() {
        // The transcript is everything after the last "$".
        assertEquals("Dnes je pekne pocasie", parser.getDictateTranscript("0|120|-1$true|false$2$1500$Dnes je pekne pocasie"));
    }

    @Test
    public void writtenTranscriptReadsBackFromFileAndStream() throws Exception {
        String path = copyOfTestDictate();
        // This text has characters outside ISO-8859-1, which the streamed reader can decode.
        String text = "0|40|-1$false|true$2$500$Okamžitě mně to dej na stůl. Zapomněla zalévat květiny.";
        new DictatesID3Parser(path).setDictateText(text);

        DictatesID3Parser reopened = new DictatesID3Parser(path);
        assertEquals(text, reopened.getDictateText());
        assertTrue(reopened.hasTranscript());

        DictatesID3ParserStreamed streamed = new DictatesID3ParserStreamed(new File(path).toURI().toURL());
        // the streamed text keeps a closing zero char, which errorCorrection trims
        assertEquals(text + "\0", streamed.decodeUSLTfromStream());
        assertTrue(streamed.hasTranscript());
        // Artist and title come from the tags already present in the test resource.
        assertEquals("Test Speaker", reopened.getArtist());
        assertEquals("Test Dictate", reopened.getTitle());
    }

    @Test
    public void transcriptOfAnId3v24TagReads() throws Exception {
        String path = copyOfTestDictate();
        // jaudiotagger is used here to store the transcript in an ID3v2.4 tag directly, replacing
        // the file's ID3v2 tag. This checks that the parser also reads tags it did not write
        // itself.
        MP3File mp3 = new MP3File(path);
        FrameBodyUSLT lyrics = new FrameBodyUSLT();
        lyrics.setLanguage("eng");
        lyrics.setDescription("");
        lyrics.setLyric("0|-1$false|true$1$0$Text");
        ID3v24Frame frame = new ID3v24Frame("USLT");
        frame.setBody(lyrics);
        ID3v24Tag tag = new ID3v24Tag();
        tag.setFrame(frame);
        mp3.setID3v2TagOnly(tag);
        mp3.save();

        assertEquals("0|-1$false|true$1$0$Text", new DictatesID3Parser(path).getDictateText());
    }

    @Test
    public void missingOrLatinTranscriptReadsAsNone() throws Exception {
        String path = copyOfTestDictate();
        DictatesID3Parser parser = new DictatesID3Parser(path);
        assertNull(parser.getDictateText());
        assertFalse(parser.hasTranscript());
        DictatesID3ParserStreamed streamed = new DictatesID3ParserStreamed(new File(path).toURI().toURL());
        assertNull(streamed.decodeUSLTfromStream());
        assertFalse(streamed.hasTranscript());
        // Each reader reports the missing transcript once.
        assertEquals("[This mp3 contains no transcript., This mp3 contains no transcript.]", Gui.messages.toString());

        // text that fits ISO-8859-1 is stored in that encoding, which the stream reader refuses
        parser.setDictateText("0|-1$true|false$1$0$Plain text");
        assertNull(streamed.decodeUSLTfromStream());
        assertFalse(streamed.hasTranscript());
        // The third message is the stream reader refusing the ISO-8859-1 transcript.
        assertEquals("Not suitable encoding of transcript", Gui.messages.get(2));
    }
}
