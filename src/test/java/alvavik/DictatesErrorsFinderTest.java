/*
 * Tests `DictatesErrorsFinder`. `errorCorrection` lines the user's words up against the correct
 * text and returns one `DictateWord` per position, each with a type. `createOutput` then writes
 * the result into the attached `JTextPane` with a style per type, counts the mistakes, and returns
 * hover positions for the marked words. Correct words get no position.
 */
package alvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.Test;

public class DictatesErrorsFinderTest {

    /**
     * Renders each word as "TYPE:user/correct", so a whole alignment can be compared as a single
     * string. A missing word has an empty user part and a surplus word an empty correct part.
     */
    private static String types(List<DictateWord> words) {
        List<String> types = new ArrayList<String>();
        for (DictateWord w : words) {
            types.add(w.getErrorType() + ":" + w.getUserWord() + "/" + w.getCorrectWord());
        }
        return String.join(" ", types);
    }

    @Test
    public void marksAndCountsIncorrectMissingAndSurplusWords() throws Exception {
        DictatesErrorsFinder def = new DictatesErrorsFinder();
        JTextPane pane = new JTextPane();
        // The pane is given a size so that `modelToView` can return real coordinates for the
        // position checks below.
        pane.setSize(600, 200);
        def.setJTextPane(pane);

        // The double space, trailing newline and trailing space are expected to produce no empty
        // words.
        List<DictateWord> words = def.errorCorrection("The  big cat sat om mat.\n", "The cat sat on the mat. ");
        assertEquals("CORRECT_WORD:The/The SURPLUS_WORD:big/ CORRECT_WORD:cat/cat CORRECT_WORD:sat/sat"
                + " INCORRECT_WORD:om/on MISSING_WORD:/the CORRECT_WORD:mat./mat.", types(words));

        List<IncorrectWordPosition> marked = def.createOutput(words);
        String text = pane.getText();
        // The rebuilt text has single spaces between words, includes the inserted missing "the",
        // and ends with two spaces.
        assertEquals("The big cat sat om the mat.  ", text);
        // Three mistakes: one surplus, one incorrect and one missing word. Correct words are not
        // counted.
        assertEquals(3, def.getNumOfMistakes());

        AttributeSet big = pane.getStyledDocument().getCharacterElement(text.indexOf("big")).getAttributes();
        AttributeSet om = pane.getStyledDocument().getCharacterElement(text.indexOf("om")).getAttributes();
        AttributeSet the = pane.getStyledDocument().getCharacterElement(text.indexOf("the")).getAttributes();
        AttributeSet cat = pane.getStyledDocument().getCharacterElement(text.indexOf("cat")).getAttributes();
        assertTrue(StyleConstants.isStrikeThrough(big));
        assertEquals(Color.red, StyleConstants.getForeground(om));
        assertFalse(StyleConstants.isStrikeThrough(om));
        assertEquals(Color.blue, StyleConstants.getForeground(the));
        assertEquals(Color.black, StyleConstants.getForeground(cat));
        assertFalse(StyleConstants.isBold(cat));

        // one position per marked word, where the word starts, 7 pixels a character wide
        assertEquals(3, marked.size());
        assertEquals("Missing word", marked.get(2).getWordShown());
        assertEquals("Correct word: \"on\"  Mistake: \"o(m)<n>\"", marked.get(1).getWordShown());
        // Each position's x is the pane's own x for the word's first character.
        assertEquals(pane.modelToView(text.indexOf("om")).x, marked.get(1).getX());
        assertEquals(pane.modelToView(text.indexOf("the")).x, marked.get(2).getX());
        // "the" has three characters, so its width is 21.
        assertEquals(21, marked.get(2).getWidth());
    }

    @Test
    public void spansOfSeveralWordsGiveOneWordEach() {
        DictatesErrorsFinder def = new DictatesErrorsFinder();
        // Extra and absent words next to each other are reported one entry per word, not merged
        // into one.
        assertEquals("CORRECT_WORD:Dnes/Dnes CORRECT_WORD:je/je SURPLUS_WORD:velmi/ SURPLUS_WORD:moc/"
                + " CORRECT_WORD:pekne/pekne", types(def.errorCorrection("Dnes je velmi moc pekne", "Dnes je pekne")));
        assertEquals("CORRECT_WORD:Dnes/Dnes MISSING_WORD:/je MISSING_WORD:/velmi CORRECT_WORD:pekne/pekne",
                types(def.errorCorrection("Dnes pekne", "Dnes je velmi pekne")));
        // a line break parts the words on either side, as a space does
        assertEquals("CORRECT_WORD:Dnes/Dnes CORRECT_WORD:je/je CORRECT_WORD:velmi/velmi CORRECT_WORD:pekne/pekne",
                types(def.errorCorrection("Dnes\nje \r\nvelmi\rpekne", "Dnes je velmi pekne")));
    }

    /**
     * A null list is expected to fail with `NullPointerException` rather than produce empty
     * output.
     */
    @Test(expected = NullPointerException.class)
    public void createOutputRefusesNoList() throws Exception {
        new DictatesErrorsFinder().createOutput(null);
    }
}
