package alvavik;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import name.fraser.neil.plaintext.diff_match_patch;

/**
 * Class DictatesErrorsFinder is used to find errors and mark incorrect input words 
 */
public class DictatesErrorsFinder implements DictatesErrorsFinderInterface
{
    //charsWithDiac = characters with diacritics
    private static final String charWithDiac = "a-zA-Z0-9.,?!áäÁÄčČďĎéÉěĚíÍĺľĹĽňóôöőÓÔÖŐŕŔřŘšŠťŤůúüűÚÜŰýÝžŽ";
    /**
     * Replaced by setJTextPane. createOutput appends to whichever pane is set here and measures
     * word positions in it.
     */
    private JTextPane jTextPane = new JTextPane();//output
    /**
     * Only createOutput increments this, and it never resets it, so the count keeps growing across
     * calls until setNumOfMistakes is used.
     */
    private int numOfMistakes = 0;
    /**
     * Rebuilt on every createOutput call. It holds one entry per marked word whose position could
     * be measured.
     */
    private List<IncorrectWordPosition> listMMT;//list for mistake marking tool
    //localization
    private static ResourceBundle bundle = ResourceBundle.getBundle("alvavik.localization", java.util.Locale.getDefault()); 

    /**
     * @return int numOfMistakes The number of mistakes in user dictate.
     */
    public int getNumOfMistakes() {
        return numOfMistakes;
    }

    /**
    * @param numOfMistakes The number of mistakes in user dictate.
    */
    public void setNumOfMistakes(int numOfMistakes) {
        this.numOfMistakes = numOfMistakes;
    }

    /**
     * This method takes one string and splits it into an array of string using white space as the split criterion
     * @param dictate A whole string containing whole dictate like: "Dnes je pekne pocasie ... "
     * @return String[] array of words contained in dictate
     */
    private String[] getWordsFromSentences(String dictate)
    {
        // Runs of any whitespace count as one separator, but a leading space in the text still
        // yields an empty first word.
        String[] words = dictate.split("\\s+"); 
        return words;		
    }

    /**
     * @param jtp Mainly textPane from UI because we want to write the user dictate with marked corrections
     */	
    public void setJTextPane(JTextPane jtp)
    {
        jTextPane = jtp;
    }

    /**
     * @param transcript Right output of one particular dictate
     * @param userInput User input of one particular dictate
     * This method compares the right output and input from user and returns list of DictateWord structures 
     * @return List of DictateWord structures
     */
    @Override
    public List<DictateWord> errorCorrection(String userInput,String transcript)
    {
        //dealing with multiple spaces and line breaks
        // Line breaks become spaces, which the next line then joins with any space beside them.
        userInput = userInput.replaceAll("\\r\\n", " ");
        userInput = userInput.replaceAll("\\n", " ");
        userInput = userInput.replaceAll("\\r", " ");
        userInput = userInput.replaceAll(" +", " ");
        userInput = userInput.trim();//removing spaces at end
        // Only trimmed, so any line breaks the transcript has still take part in the diff.
        transcript = transcript.trim(); //removing spaces at end
        // markText diffs its first argument as the old text, so text only the user typed comes
        // back inside ( ) and text only the transcript has comes back inside < >.
        String markedInput = markText(userInput, transcript); //marking text of user input
        String[] wordsArray = getWordsFromSentences(markedInput); //get string[] from words in input

        List<DictateWord> dictateOutput = new ArrayList<DictateWord>();
        //we go through whole array
        for(int i = 0; i < wordsArray.length;i++)
        {
            //incorrect word	
            if(((wordsArray[i].contains("(") && wordsArray[i].contains(")") && wordsArray[i].contains("<") && wordsArray[i].contains(">")) | (wordsArray[i].contains("<") && wordsArray[i].contains(">") && (wordsArray[i].indexOf(">") - wordsArray[i].indexOf("<") < wordsArray[i].length() -1) )) 
            | (wordsArray[i].contains("(") && wordsArray[i].contains(")") && (wordsArray[i].indexOf(")") - wordsArray[i].indexOf("(") < wordsArray[i].length() - 1)) | wordsArray[i].contains(")<"))
            {
                // The user word drops every <...> part and the parentheses; the transcript word
                // drops every (...) part and the angle brackets. "(teh)<the>" gives "teh" and
                // "the"; "pekn<e>" gives "pekn" and "pekne". Only characters listed in
                // charWithDiac are matched inside a span, so a span holding other characters is
                // not stripped.
                addToStructure(wordsArray[i].replaceAll("<["+charWithDiac+"]*>", "").replaceAll("\\(", "").replaceAll("\\)", ""),wordsArray[i].replaceAll("\\(["+charWithDiac+"]*\\)", "").replaceAll("<", "").replaceAll(">", ""),wordsArray[i],ErrorType.INCORRECT_WORD,dictateOutput);
            }
            //surplus space character
            else if(wordsArray[i].contains("<~>"))
            {
                // "<~>" reaches this branch only as a word of its own, made by markText from an
                // inserted lone space; glued to a word it is caught by the branch above.
                addToStructure("_"," ","missing space char",ErrorType.INCORRECT_WORD,dictateOutput);
            }
            //surplus word
            else if(wordsArray[i].contains("(") && !wordsArray[i].contains("<")) 
            {
                // A "(" span can cover several split words. Each becomes its own SURPLUS_WORD up
                // to the word holding ")", and the for loop's own i++ then steps past that word.
                // This relies on a later word holding ")".
                while(!wordsArray[i].contains(")"))
                {
                    addToStructure(wordsArray[i].replaceAll("\\(", ""),"","Surplus word",ErrorType.SURPLUS_WORD,dictateOutput);
                    i++;
                }
                addToStructure(wordsArray[i].replaceAll("\\(", "").replaceAll("\\)", ""),"","Surplus word",ErrorType.SURPLUS_WORD,dictateOutput);
            }
            //missing word	
            else if(!wordsArray[i].contains("(") && wordsArray[i].contains("<"))
            {
                // Same as the surplus loop, for a multi-word "<" span that ends at the word
                // holding ">".
                while(!wordsArray[i].contains(">"))
                {
                    addToStructure("",wordsArray[i].replaceAll("<",""),"Missing word",ErrorType.MISSING_WORD,dictateOutput);
                    i++;
                }
                addToStructure("",wordsArray[i].replaceAll("<", "").replaceAll(">", ""),"Missing word",ErrorType.MISSING_WORD,dictateOutput);						
            }	
            //correct word
            else
            {
                addToStructure(wordsArray[i],wordsArray[i],"Correct",ErrorType.CORRECT_WORD,dictateOutput);
            }
        }
        return dictateOutput;
    }		
    /**
     * @param transcript Right output of one particular dictate
     * @param userInput User input of one particular dictate
     * This method finds out the differencies in right output and userinputs and to user input adds
     *  incorrect word - after each incorrect word it is syntax of (incorrect word)<right word>
     *  missing word - after each missing right word in user text, is added syntax like this: <missing word>
     *  surplus word - after each user word that should not appear there,  is added syntax like this: (surplus user word)
     * @return String marked text of user input 
     */
    private String markText(String userInput, String transcript)
    {
        String markedInput = "";
        diff_match_patch dmp = new diff_match_patch();//used class diff_match_patch
        LinkedList<diff_match_patch.Diff> diff;
        diff = dmp.diff_main(userInput, transcript, false);
        dmp.diff_cleanupSemantic(diff);//for better quality of differencies
        //cycle trough user input will tell us which word are missing delete or insert
        for(int i = 0;i < diff.size();i++)
        {
            diff_match_patch.Diff d = diff.get(i);
            // Operations are compared by their enum name.
            if(d.operation.toString().equals("DELETE"))
            {
                // Both branches append the same span; this one also moves any space before ")" to
                // after it, anywhere in the text built so far.
                if((dmp.match_main(d.text, " " , 0) == d.text.length()))
                {
                    markedInput += "("+d.text+")";
                    markedInput = markedInput.replace(" )",") "); 
                }
                else { markedInput += "("+d.text+")"; }				
            }
            else if(d.operation.toString().equals("INSERT"))//incorrect or missing
            {
                markedInput += "<"+d.text+">";
                // Moves a trailing space out of the span: inserting "pekne " gives "<pekne >" and
                // then "<pekne> ".
                markedInput = markedInput.replaceAll(" >","> ");
            }
            else { markedInput += d.text; }			
        }
        // When one user word is replaced by several transcript words, the first rule splits the
        // span: "(teh)<the big> " becomes "() (teh)<the> <big> ", and the later "() " removal
        // leaves "(teh)<the> <big> ". An insert of only a space ends up as "<>" and is rewritten
        // to " <~>". The last rules move spaces outside ( ) and < >. The "() " cleanup must stay
        // after the first rule, which creates it.
        markedInput = markedInput.replaceAll("(["+charWithDiac+"]*\\)<["+charWithDiac+"]*) ", "\\) \\($1> <").replaceAll("< ", " <").replaceAll("\\(\\) ","").replaceAll("<>", " <~>").replaceAll("\\( "," \\(").replaceAll(" \\)", "\\) "); 
        return markedInput;
    }

    /**
     * This method creates a DictateWord structure and adds it to the given list
     *  @param userImputWord Single word given by user 
     *  @param transcriptWord Single right output string 
     * @param error String interpretation of error
     */	
    private void addToStructure(String userImputWord,String transcriptWord,String error,ErrorType et,List<DictateWord> errors)
    {
        // Each entry carries a one-element error list.
        List<String> err = new LinkedList<String>();
        err.add(error);
        DictateWord dw = new DictateWord(userImputWord,transcriptWord,err,et);
        errors.add(dw);
    }

    /**
     * This method writes the words to the text pane, styled by their error type, and collects
     * the positions of the marked words
     * @param errors List of DictateWord structures
     * @return List List of information needed for mistakeMarkingTool
     */	    
    @Override
    public List createOutput(List<DictateWord> errors) throws BadLocationException 
    {
        // A null list throws NullPointerException before anything is written.
        if(errors != null)
        {       
            listMMT = new ArrayList<IncorrectWordPosition>();//creating new List of marked word positions
            StyledDocument doc = jTextPane.getStyledDocument();//defining this font stuff
            // The same Style object is reused for every word, so each branch sets color, bold and
            // strike-through again before inserting.
            Style style= jTextPane.addStyle("incorrect",null);//defining style for incorrect
              
            //cycle through the errors list 
            for (DictateWord dctwrd : errors) {
                //iw
                if (dctwrd.getErrorType().toString().equals("INCORRECT_WORD")) {
                    StyleConstants.setForeground(style, Color.red);
                    StyleConstants.setBold(style, true);
                    StyleConstants.setStrikeThrough(style, false);
                    // Every word is inserted with one trailing space; createIWPstrcuture counts on
                    // that to find the word's start.
                    doc.insertString(doc.getLength(), dctwrd.getUserWord() + " ",style);
                    //message to shown when a mistake is clicked
                    String msgShown = bundle.getString("CORRECT WORD") + "\"" + dctwrd.getCorrectWord() + "\"  " + bundle.getString("ERROR") + "\"" + dctwrd.getErrors().get(0) + "\"";
                    createIWPstrcuture(dctwrd, doc, msgShown, dctwrd.getUserWord().length());
                    // Only incorrect, missing and surplus words are counted; correct words add no
                    // position entry either.
                    numOfMistakes++;
                }
                //mw
                else if (dctwrd.getErrorType().toString().equals("MISSING_WORD")) {
                    StyleConstants.setForeground(style, Color.blue);
                    StyleConstants.setBold(style, true);
                    StyleConstants.setStrikeThrough(style, false);
                    doc.insertString(doc.getLength(), dctwrd.getCorrectWord() + " ", style);
                    createIWPstrcuture(dctwrd, doc, bundle.getString("MISSING WORD"), dctwrd.getCorrectWord().length());
                    numOfMistakes++;
                }
                //sw
                else if (dctwrd.getErrorType().toString().equals("SURPLUS_WORD")) {
                    StyleConstants.setForeground(style, Color.RED);
                    StyleConstants.setBold(style, true);
                    StyleConstants.setStrikeThrough(style, true);
                    doc.insertString(doc.getLength(), dctwrd.getUserWord() + " ", style);
                    createIWPstrcuture(dctwrd, doc, bundle.getString("SURPLUS WORD"), dctwrd.getUserWord().length());
                    numOfMistakes++;	
                }
                //cw
                else if (dctwrd.getErrorType().toString().equals("CORRECT_WORD")) {
                    StyleConstants.setForeground(style, Color.black);
                    StyleConstants.setBold(style, false);
                    StyleConstants.setStrikeThrough(style, false);
                    doc.insertString(doc.getLength(), dctwrd.getCorrectWord() + " ", style);
                }
            }
            // Restores plain black text for the closing space.
            StyleConstants.setForeground(style, Color.black);//reset style to default
            StyleConstants.setBold(style, false);
            StyleConstants.setStrikeThrough(style, false);
            doc.insertString(doc.getLength()," ",style);//final empty ' ' space 
            return listMMT;
        }
        else{ throw new NullPointerException("List of dictateWord structures is null");} 
    }
   /**
    * This method creates structure for DictatesErrorsFinderFrame listener ability - to mark the incorrect/missing/surplus word
    * that is given as an arguemnt
    * 
    * @param dctwrd DictateWord structure with word that is wrong 
    * @param doc StyledDocument need for inserting string to JTextPane
    * @param msgShown Message user from UI ith worning/mistake message
    * @param wordLenght Lenght of marked word
    * @return boolean success or failure
    */
    private boolean createIWPstrcuture(DictateWord dctwrd,StyledDocument doc,String msgShown,int wordLenght)
    {
        // If the offset cannot be mapped, no entry is added and false is returned; createOutput
        // does not look at the result.
        try {
            // Offset of the word's first character: with a document length of 20 after inserting
            // "teh ", it is 20 - 3 - 1 = 16.
            Rectangle temp = jTextPane.modelToView(doc.getLength() - wordLenght - 1);//to find start of word
            int x = (int) temp.getX();//calculate rectangles
            int y = (int) temp.getY();
            // Width is estimated at 7 pixels per character, not measured from the font: a 5-letter
            // word gets 35.
            int width = wordLenght * 7;
            int height = (int) temp.getHeight();
            IncorrectWordPosition iwp = new IncorrectWordPosition(x, y, width, height,msgShown);
            listMMT.add(iwp);
            return true;
        } catch (BadLocationException ble) { return false; }
    }
}
