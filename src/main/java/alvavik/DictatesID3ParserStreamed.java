package alvavik;

import de.vdheide.mp3.ID3v2;
import de.vdheide.mp3.ID3v2Frame;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * DictatesID3ParserStreamed parses the transcript out of an mp3 file which is
 * streamed from a URL.
 */
public class DictatesID3ParserStreamed {

    InputStream input;
    String frames;
    List<Object> list = new ArrayList();
    DictatesMp3Player player;
    TextEncoder ucs2Encoder = new TextEncoder();
    URL url;
    /**
     * Set only by decodeUSLTfromStream; it is false until a USLT frame with encoding 1 is found.
     */
    private boolean occuranceOfTranscript = false;

    /**
     * DictatesID3ParserStreamed
     *
     * @param url of mp3 file with the transcript.
     */
    public DictatesID3ParserStreamed(URL url) {

        this.url = url;

    }

    /**
     * DictatesID3ParserStreamed decodes transcript from stream.
     *
     * @return decoded transcript as a text, or null if there is none.
     */
    public String decodeUSLTfromStream() {
        // The scan starts at index 3, the last byte of the language code that follows the encoding
        // byte in a USLT frame, and then looks at the UCS-2 characters of the content descriptor.
        int i = 3;
        int startOfData;
        int lengthOfNewArray;
        byte[] usltData;

        try {

            input = url.openStream();
            ID3v2 id3v2 = new ID3v2(input);
            // The tag has been read whole, so the stream is no longer needed.
            input.close();

            /* avoid NullPointerException */
            if (!id3v2.hasTag() || id3v2.getFrame("USLT") == null) {

                occuranceOfTranscript = false;
                System.err.println("This mp3 contains no transcript.");

                // show no transcript dialog window if uslt transcript does not occur in mp3
                JOptionPane.showMessageDialog(null, "This mp3 contains no transcript.", null, JOptionPane.ERROR_MESSAGE);
                return null;

            }

            occuranceOfTranscript = true;

            // Only the first USLT frame is read, and any further ones are ignored.
            ID3v2Frame frame = (ID3v2Frame) id3v2.getFrame("USLT").toArray()[0];
            byte[] usltContent = frame.getContent();

            // only the text encoding marked by 1 (UCS-2) is supported
            if (usltContent[0] == 1) {

                // Stops one byte before the descriptor's terminator, the first two-byte character
                // that is zero; a zero byte inside a character does not end the scan.
                for (; (usltContent[i + 1] != 0) || (usltContent[i + 2] != 0); i += 2) {
                }

                // skip the terminator found above to reach the transcript data
                startOfData = i + 4;

                //creates new array included only real transcipt data
                lengthOfNewArray = usltContent.length - startOfData + 1;

                // The array is one byte longer than the copied data, so its last byte stays zero.
                // For example, 30 content bytes with the scan stopping at 5 give a start of 9, an
                // array of 22 and 21 copied bytes.
                usltData = new byte[lengthOfNewArray];

                System.arraycopy(usltContent, startOfData, usltData, 0, lengthOfNewArray - 1);

                // encodes the demo dictate text; the result is not used
                TextEncoder.toByteArray("0|114|266|418|570|684|760|950|1064|1216|-1$false|true$1$Okamžitě mně to dej na stůl. Mezi členskými státy existuje určitá míra sepětí. Ve městě je několik kruhových objezdů. "
                        + "Tamější obyvatelé věří vědeckým metodám. Mně ta záležitost opravdu nevadí. Zapomněla zalévat květiny. "
                        + "Skutečně jsme nerozuměli ani nejjednoduššímu příkladu. Z rostlin mám nejradši pomněnky. "
                        + "Upřimně řečeno, nejradši má mě. Měli jsme výjimečnou příležitost pozorovat zatmění Slunce.");

                // Changes usltData in place, so the returned array is not needed.
                encodingCorr(usltData);

                return ucs2Encoder.toString(usltData);

            } else {

                System.err.println("Not suitable encoding of transcript");

                // show error dialog window if the transcript encoding is not supported
                JOptionPane.showMessageDialog(null, "Not suitable encoding of transcript", null, JOptionPane.ERROR_MESSAGE);
                occuranceOfTranscript = false;
                return null;

            }

        } catch (Exception ex) {
            // Any failure, including an index past the end of a short frame, ends here with null,
            // and, like the other null results, with no transcript.
            Logger.getLogger(DictatesID3ParserStreamed.class.getName()).log(Level.SEVERE, null, ex);
            occuranceOfTranscript = false;
        }
        return null;
    }

    /**
     * Indicates if dictate with transcript is loaded.
     *
     * @return true if transcript is loaded, false otherwise.
     */
    public boolean hasTranscript() {
        return occuranceOfTranscript;
    }

    /**
     * Reorders the bytes of the streamed transcript to the ordinary UCS-2
     * encoding.
     *
     * @param encodingCorrBytes transcript bytes which are not in the expected
     * byte order; they are changed in place.
     * @return the same byte array with the corrected byte order.
     */
    private byte[] encodingCorr(byte[] encodingCorrBytes) {

        // Only bytes at even positions move: a zero at i swaps with a nonzero byte at i + 2, and
        // odd positions stay as they are. Byte 0 is cleared first, so it can only receive the
        // value from position 2.
        byte helpValue;

        // clear the first byte of the data
        encodingCorrBytes[0] = 0;

        // changes sort of the bytes to UCS-2 format
        for (int i = 0; i < (encodingCorrBytes.length); i = i + 2) {

            // The length check keeps i + 2 inside the array for the final pairs.
            if (((i + 2) < encodingCorrBytes.length)
                    && (encodingCorrBytes[i] == 0) && (encodingCorrBytes[i + 2] != 0)) {

                helpValue = encodingCorrBytes[i + 2];
                encodingCorrBytes[i + 2] = encodingCorrBytes[i];
                encodingCorrBytes[i] = helpValue;
            }
        }

        return encodingCorrBytes;
    }
}
