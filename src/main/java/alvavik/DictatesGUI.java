/*
 * Runs a dictation window. The user picks an MP3, the player reads it back sentence by sentence
 * while the user types what they hear into a text pane, and a correction step compares that text
 * with the transcript held by the parser and marks the mistakes. The constructor wires up the
 * player, parser and widgets, and reads playback settings from the transcript when one exists.
 * Play starts a background worker that walks the starting-frame array pair by pair. Stop pauses it
 * and remembers where to resume, and a press while already stopped resets the window for a new
 * dictation. After correction, moving the mouse over the pane shows, in the top field, the text
 * kept for the region under the pointer, and an administration mode swaps the correction button
 * for buttons that load, save and leave transcript editing.
 */
package alvavik;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.text.BadLocationException;

import javazoom.jl.decoder.JavaLayerException;

/**
 * The frame listens to mouse motion on its own text pane so that hovering can report per-word
 * correction results; most state lives in fields shared between event handlers on the event thread
 * and the playback worker.
 */
public class DictatesGUI extends javax.swing.JFrame implements MouseMotionListener {

    /**
     * Path chosen in the file dialog; it is read once in the constructor to build the player and
     * the parser.
     */
    private String fileName;
    /**
     * Plays the chosen file; it receives the progress bar in initComponents and is started,
     * stopped and asked for its stopped or finished state by the worker and the Stop handler.
     */
    private DictatesMp3Player player;
    /**
     * Reads tags and the embedded transcript of the file; the title, frame count, sentence frames
     * and settings that the window shows and uses all come from here.
     */
    private DictatesID3Parser parser;
    
    /**
     * A SwingWorker runs its background task at most once, so Play replaces this field with a
     * fresh worker once the old one reaches DONE; done() cancels whichever worker this field holds
     * at that moment.
     */
    private MainSwingWorker swingWorker = new MainSwingWorker();
    
    /**
     * How many times each sentence pair is replayed. It starts at 1, is replaced by the transcript
     * default in the constructor, and is replaced again by the spinner value at the start of a run
     * only when the spinner is enabled; the last value set carries over into later runs.
     */
    private int setRepeatedTimes = 1;
    /**
     * Text the user typed, captured when Correct It is pressed.
     */
    private String userInput;
    /**
     * Frame positions where sentences begin; entries i and i + 1 are handed to the player as the
     * start and end of one pass. Example: {0, 100, 250} gives the passes 0 to 100 and 100 to 250.
     */
    private int[] startingSentencesFrames;
    /**
     * Index in startingSentencesFrames where the next run begins; the worker moves it after a stop
     * and New Dictate resets it to 0.
     */
    private int numOfStartSentence = 0;
    /**
     * Taken from the first transcript setting; when true the constructor extends the frame array
     * so that a final pass starting at frame 0 follows the sentences.
     */
    private boolean repeatedWhole = false;
    /**
     * Pause after each sentence pass, passed to Thread.sleep and so counted in milliseconds; it
     * stays 0 unless the transcript sets it.
     */
    private int pauseLength = 0;
    
    /**
     * Compares the typed text with the transcript; it is given the text pane in initComponents and
     * yields the hover regions and the mistake count used by Correct It.
     */
    DictatesErrorsFinder def = new DictatesErrorsFinder();
    /**
     * Hover regions checked by textShown. Before correction it holds one region from (0, 0)
     * spanning Integer.MAX_VALUE in both directions, so any pointer position with non-negative
     * coordinates shows the artist and title; correction replaces the list with the regions for
     * the marked words.
     */
    List<IncorrectWordPosition> iwp = new ArrayList<IncorrectWordPosition>(); 
    /**
     * Localized UI strings, loaded once for the default locale and shared by all instances.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle("alvavik.localization", Locale.getDefault());
    
    /**
     * Asks for a file, builds the player and parser from it, builds the widgets, and then either
     * applies the transcript's settings or, without a transcript, switches off the correction
     * path.
     */
    public DictatesGUI() throws IOException {            
            DictateSetFilename fileNameSet = new DictateSetFilename(this, true);
            fileNameSet.setVisible(true);
            fileName = fileNameSet.getFileName();
            
            // The extension check only warns, and construction goes on with the chosen name either
            // way. If the dialog yields a null name, contains throws a NullPointerException, which
            // main turns into exit status 3.
            if(!fileName.contains(".mp3")){
                JOptionPane.showMessageDialog(null, "File you choose its not an mp3", null, JOptionPane.ERROR_MESSAGE);
            } 
                        
                player = new DictatesMp3Player(fileName);
            
                parser = new DictatesID3Parser(fileName);
       
            // Must come after player and parser exist, because initComponents reads the title and
            // frame count from the parser and hands the progress bar to the player.
            initComponents();
            // Seeds the hover list with the whole-pane title region described at iwp; New Dictate
            // rebuilds the same entry.
            iwp.add(new IncorrectWordPosition(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE, parser.getArtist() + " - " + parser.getTitle()));
            // The frame itself receives moves and drags over the pane, and both drive textShown.
            jTextPane1.addMouseMotionListener(this);
            
            String transcript = parser.getDictateText();
            // Without a transcript there are no sentence frames, so the worker plays the file
            // straight through and correction is turned off.
            if (parser.hasTranscript()) {
                startingSentencesFrames = parser.getStartingFramesOfSenteces(transcript);
                // Settings come back as strings: index 0 decides repeatedWhole and index 1 whether
                // Stop is allowed. Both are read with Boolean.parseBoolean, so anything other than
                // "true", in any letter case, counts as false.
                repeatedWhole = Boolean.parseBoolean(parser.getSettingsFromTranscript(transcript)[0]);
                if (repeatedWhole) {
                    // Extends the frame array by two slots. Traced for {0, 100, 250} and a file of
                    // 1000 frames: the copy gives {0, 100, 250, 0, 0}, the last copied start is
                    // overwritten with 970, then 0 and -1 follow, giving {0, 100, 970, 0, -1}. The
                    // worker then plays 0 to 100 and 100 to 970, skips the (970, 0) step and plays
                    // the (0, -1) pair.
                    int length = startingSentencesFrames.length;
                    int[] temp = new int[startingSentencesFrames.length + 2];
                    System.arraycopy(startingSentencesFrames, 0, temp, 0, length);
                    temp[length-1] = parser.getNumberOfFrames() - 30;
                    temp[length] = 0;
                    temp[length + 1] = -1;
                    startingSentencesFrames = temp;
                }
                // Stop, as button and menu item alike, is usable only if the second setting is
                // true; New Dictate applies the same rule again.
                buttonStop.setEnabled(Boolean.parseBoolean(parser.getSettingsFromTranscript(transcript)[1]));
                stopItem.setEnabled(Boolean.parseBoolean(parser.getSettingsFromTranscript(transcript)[1]));
                // The repeat count and the pause between sentences also come from the transcript;
                // the spinner can still override the count at play time.
                setRepeatedTimes = parser.getDefaultNumOfRepeat(transcript);
                pauseLength = parser.getPauseLengthBetweenSentences(transcript);
                // Only transcript mode locks the window size.
                setResizable(false);
            }
            else {
                // Without a transcript there is nothing to compare against, so correction and New
                // Dictate start disabled.
                buttonCorrectIT.setEnabled(false);
                newDictateItem.setEnabled(false);
            }         
    }
    
    /**
     * Reports whether the frame array was extended for a closing pass from frame 0.
     */
    public boolean isRepeatedWholeAtTheEnd() {
        return repeatedWhole;
    }
    
    /**
     * Sets the per-sentence repeat count used by the following passes of the worker and by later
     * runs.
     */
    public void setRepeatedTimes(int times) {
        setRepeatedTimes = times;
    }

    /**
     * Dragging and moving both update the hover field, so the result also shows while a mouse
     * button is held.
     */
    @Override
    public void mouseDragged(MouseEvent me) {
      textShown(me);
    }

    @Override
    public void mouseMoved(MouseEvent me) {
      textShown(me);
    }

    /**
     * Shows in the top field the text of the hover region under the pointer, or the localized
     * completion message when no region matches.
     */
    public void textShown(MouseEvent me) {
        // The default goes in first; only a matching region overwrites it.
        fieldFN.setText(bundle.getString("CORRECTION COMPLETED"));
        
        // All regions are scanned with inclusive bounds, and where regions overlap the last match
        // in list order wins. Example: a pointer at (120, 40) lies inside the seed region (0, 0,
        // MAX, MAX), so before correction the artist and title appear.
        for (IncorrectWordPosition p : iwp) {
            if (me.getX() >= p.getX() && me.getX() <= p.getX() + p.getWidth()
                    && me.getY() >= p.getY() && me.getY() <= p.getY() + p.getHeight()) {
                fieldFN.setText(p.getWordShown());
            }
        }
    }
    
    /**
     * Background task behind Play. doInBackground runs on a worker thread and reads the shared
     * fields, while done runs on the event thread afterwards and is also called directly by Stop.
     */
    public class MainSwingWorker extends SwingWorker<Object, Integer> {

        /**
         * Plays the file, whole or pair by pair from numOfStartSentence, inside a class-wide lock
         * so the playback loops of two workers do not overlap; a second worker waits until the
         * first leaves the block.
         */
        @Override
        protected Object doInBackground() {
            synchronized (DictatesGUI.class) {

                // The spinner is enabled only while the repeat box is ticked and no run is active,
                // so its value overrides the count only when the user asked for it.
                if (repSpinner.isEnabled()) {
                    setRepeatedTimes((Integer) repSpinner.getValue());
                }
                // The repeat controls stay locked while playing; done() unlocks them.
                repeatCheck.setEnabled(false);
                repSpinner.setEnabled(false);
                
                // Clears the stopped state so that the loop's isStopped checks start from a
                // running player.
                player.setStopped(false);
                // Without a transcript, a single play call covers the whole file and resume points
                // are not used.
                if (!parser.hasTranscript()) {
                    try {
                        player.play();                        
                        
                    } catch (JavaLayerException ex) {
                        Logger.getLogger(DictatesGUI.class.getName()).log(
                                Level.SEVERE, null, ex);
                    } 
                }
                else {
                    // Starts at the resume index kept from the last stop, or at 0 for a fresh
                    // dictation.
                    for (int i = numOfStartSentence; i < startingSentencesFrames.length; i++) {
                        // The stopped check is made before each pair, so the loop sees a stop at
                        // the next pair boundary.
                        if (!player.isStopped()) {
                            newDictateItem.setEnabled(false);
                            try {
                                // A pair whose end is 0 is skipped. This is how the (970, 0) step
                                // built in the constructor is passed over before the (0, -1) pair
                                // plays.
                                // The last entry has no next one and plays nothing; it is only
                                // reached when no pass stopped the player.
                                if (i + 1 < startingSentencesFrames.length && startingSentencesFrames[i + 1] != 0) {                              
                                    player.repeat(startingSentencesFrames[i],
                                            startingSentencesFrames[i + 1],
                                            setRepeatedTimes);
                                    // An InterruptedException raised by cancel(true) in done() is
                                    // caught and ignored below, so the loop simply carries on to
                                    // its next isStopped check.
                                    Thread.sleep(pauseLength);
                                }
                            } catch (InterruptedException iex) {
                            }
                        }
                        else {
                            // Resumes one entry back so the interrupted pass plays again. Example:
                            // a stop during the pass from entry 2 to entry 3 is seen when i is 3,
                            // so numOfStartSentence becomes 2 and the next Play replays that pass.
                            numOfStartSentence = i - 1;
                            // Pushes the index to the end so the loop exits after this turn.
                            i = startingSentencesFrames.length;
                            // New Dictate becomes available while playback is paused.
                            newDictateItem.setEnabled(true);
                        }
                    }
                    // Correct It is enabled, on the event thread, only when the player reports it
                    // finished; done() resets the controls once this method returns.
                    if (player.isFinished())   {
                        java.awt.EventQueue.invokeLater(new Runnable() {
                            public void run() {
                                buttonCorrectIT.setEnabled(true);
                            }
                        });
                    }
                }
            }
            // No result is produced; callers rely only on the side effects.
            return null;
        }

        /**
         * Runs when the background task ends, and is also called directly by Stop, so it can run
         * twice for one worker. Every step here has to tolerate being repeated.
         */
        @Override
        protected void done() {
            // When reached through Stop, this runs while doInBackground may still be inside its
            // loop, which can only notice the stop through the player.
            player.stop();
            
            // Cancels the worker held in the field, which may be newer than this one; with true
            // its thread is interrupted, cutting a pause short. When done() runs after the task
            // has already ended, the cancel has no effect.
            swingWorker.cancel(true);
            
            // Restores the repeat controls locked at the start of doInBackground, with the spinner
            // following the check box.
            repeatCheck.setEnabled(true);
            if (repeatCheck.getModel().isSelected()) {
                repSpinner.setEnabled(true);
            } else {
                repSpinner.setEnabled(false);
            }
        }
    }
    
    /**
     * Builds and lays out the widgets, wires each action to its handler and fills values from the
     * parser, so player and parser must exist before it runs; the constructor calls it once.
     */
    private void initComponents() {

        jDialog1 = new javax.swing.JDialog();
        buttonCorrectIT = new javax.swing.JButton();
        fieldFN = new javax.swing.JTextField();
        repSpinner = new javax.swing.JSpinner();
        buttonPlay = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        buttonStop = new javax.swing.JButton();
        repeatCheck = new javax.swing.JCheckBox();
        jProgressBar1 = new javax.swing.JProgressBar();
        getTranscriptButton = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextPane1 = new javax.swing.JTextPane();
        setTranscriptButton = new javax.swing.JButton();
        exitAdminButton = new javax.swing.JButton();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        newDictateItem = new javax.swing.JMenuItem();
        playItem = new javax.swing.JMenuItem();
        stopItem = new javax.swing.JMenuItem();
        closeItem = new javax.swing.JMenuItem();
        jMenu2 = new javax.swing.JMenu();
        adminItem = new javax.swing.JMenuItem();
        jMenu3 = new javax.swing.JMenu();
        aboutItem = new javax.swing.JMenuItem();

        GroupLayout jDialog1Layout = new GroupLayout(jDialog1.getContentPane());
        jDialog1.getContentPane().setLayout(jDialog1Layout);
        jDialog1Layout
                .setHorizontalGroup(jDialog1Layout
                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 400, Short.MAX_VALUE));
        jDialog1Layout.setVerticalGroup(jDialog1Layout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGap(0, 300,
                Short.MAX_VALUE));

        // Closing the window ends the whole program.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("DictatesSystem");

        buttonCorrectIT.setText(bundle.getString("CORRECT IT"));
        buttonCorrectIT.setEnabled(false);
        buttonCorrectIT.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonCorrectITActionPerformed(evt);
            }
        });
        buttonCorrectIT.setToolTipText(bundle.getString("CORRECT TOOLTIP"));

        fieldFN.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fieldFNActionPerformed(evt);
            }
        });
        // Until a correction result exists, the top field shows artist and title, matching the
        // seed hover region.
        fieldFN.setText(parser.getArtist() + " - " + parser.getTitle());
        fieldFN.setEditable(false);
        fieldFN.setToolTipText(bundle.getString("FN TOOLTIP"));

        repSpinner.setEnabled(false);
        // Repeat counts run from 1 to 9 in steps of 1, starting at 1.
        repSpinner.setModel(new javax.swing.SpinnerNumberModel(1, 1, 9, 1));

        buttonPlay.setFont(new java.awt.Font("Times New Roman", java.awt.Font.PLAIN, 18));
        buttonPlay.setText("\u25ba");
        buttonPlay.setMaximumSize(new java.awt.Dimension(50, 50));
        buttonPlay.setMinimumSize(new java.awt.Dimension(50, 50));
        buttonPlay.setPreferredSize(new java.awt.Dimension(50, 50));
        buttonPlay.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonPlayActionPerformed(evt);
            }
        });
        buttonPlay.setToolTipText(bundle.getString("PLAY"));

        jLabel2.setText(bundle.getString("TIMES"));

        buttonStop.setFont(new java.awt.Font("Times New Roman", java.awt.Font.PLAIN, 20));
        buttonStop.setText("\u25a0");
        buttonStop.setMaximumSize(new java.awt.Dimension(50, 50));
        buttonStop.setMinimumSize(new java.awt.Dimension(50, 50));
        buttonStop.setPreferredSize(new java.awt.Dimension(50, 50));
        buttonStop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonStopActionPerformed(evt);
            }
        });
        buttonStop.setToolTipText(bundle.getString("STOP"));

        repeatCheck.setText(bundle.getString("REPEAT"));
        repeatCheck.setActionCommand("repeatCheck");
        repeatCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                repeatCheckActionPerformed(evt);
            }
        });

        // The bar counts in frames, from 0 up to the file's frame count.
        jProgressBar1.setMaximum(parser.getNumberOfFrames());
        player.setProgressBar(jProgressBar1);

        getTranscriptButton.setText(bundle.getString("GET TRANSCRIPT"));
        // The three admin buttons start hidden; adminItem shows them and hides Correct It in the
        // same bottom row, while Exit Admin and New Dictate reverse that.
        getTranscriptButton.setVisible(false);
        getTranscriptButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                getTranscriptButtonActionPerformed(evt);
            }
        });

        // The pane starts read-only; Play makes it editable only in transcript mode, and admin
        // mode opens it for transcript editing.
        jTextPane1.setEditable(false);

        // The errors finder gets the pane before any correction runs.
        def.setJTextPane(jTextPane1);

        jTextPane1.setToolTipText(bundle.getString("JTEXTPANE TOOLTIP"));
        jScrollPane2.setViewportView(jTextPane1);

        setTranscriptButton.setText(bundle.getString("SET TRANSCRIPT"));
        setTranscriptButton.setToolTipText("");
        setTranscriptButton.setVisible(false);
        setTranscriptButton
                .addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        setTranscriptButtonActionPerformed(evt);
                    }
                });

        exitAdminButton.setText(bundle.getString("EXIT ADMIN"));
        exitAdminButton.setVisible(false);
        exitAdminButton
                .addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        exitAdminButtonActionPerformed(evt);
                    }
                });

        jMenu1.setText(bundle.getString("FILE"));

        newDictateItem.setText(bundle.getString("NEW DICTATE"));
        newDictateItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newDictateItemActionPerformed(evt);
            }
        });
        jMenu1.add(newDictateItem);

        playItem.setText(bundle.getString("PLAY"));
        playItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                playItemActionPerformed(evt);
            }
        });
        jMenu1.add(playItem);

        stopItem.setText(bundle.getString("STOP"));
        stopItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stopItemActionPerformed(evt);
            }
        });
        jMenu1.add(stopItem);

        closeItem.setText(bundle.getString("CLOSE"));
        closeItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeItemActionPerformed(evt);
            }
        });
        jMenu1.add(closeItem);

        jMenuBar1.add(jMenu1);

        jMenu2.setText(bundle.getString("ADMINISTRATION"));

        adminItem.setText(bundle.getString("TRANSCRIPT EDITOR"));
        adminItem.setInheritsPopupMenu(true);
        adminItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                adminItemActionPerformed(evt);
            }
        });
        jMenu2.add(adminItem);

        jMenuBar1.add(jMenu2);

        jMenu3.setText(bundle.getString("ABOUT"));

        aboutItem.setText(bundle.getString("ABOUT DS"));
        aboutItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aboutItemActionPerformed(evt);
            }
        });
        jMenu3.add(aboutItem);

        jMenuBar1.add(jMenu3);

        setJMenuBar(jMenuBar1);

        // Horizontal layout: a single column holding the bottom action row with Correct It pushed
        // to the right, the player control row with a stretchable gap at its end, the text pane,
        // the progress bar and the title field, all sharing one left edge.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout
                        .createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout
                                .createParallelGroup(
                                        GroupLayout.Alignment.TRAILING)
                                .addGroup(layout
                                        .createSequentialGroup()
                                        .addComponent(getTranscriptButton,
                                                GroupLayout.PREFERRED_SIZE,
                                                131,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(setTranscriptButton,
                                                GroupLayout.PREFERRED_SIZE,
                                                128,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(exitAdminButton)
                                        .addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED,
                                                GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)
                                        .addComponent(buttonCorrectIT))
                                .addGroup(GroupLayout.Alignment.LEADING,
                                        layout.createSequentialGroup()
                                                .addComponent(buttonPlay,
                                                        GroupLayout.PREFERRED_SIZE,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(
                                                        LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(buttonStop,
                                                        GroupLayout.PREFERRED_SIZE,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addGap(18, 18, 18)
                                                .addComponent(repeatCheck)
                                                .addPreferredGap(
                                                        LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(repSpinner,
                                                        GroupLayout.PREFERRED_SIZE,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(
                                                        LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jLabel2)
                                                .addGap(0, 171, Short.MAX_VALUE))
                                .addComponent(jScrollPane2,
                                        GroupLayout.Alignment.LEADING)
                                .addComponent(jProgressBar1,
                                        GroupLayout.Alignment.LEADING,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        Short.MAX_VALUE)
                                .addComponent(fieldFN,
                                        GroupLayout.Alignment.LEADING))
                        .addContainerGap(
                                GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)));
        // Vertical order from top to bottom: the title field at 45 pixels high, the progress bar,
        // the player controls, the text pane at 230 pixels high, then the bottom row where Correct
        // It and the admin buttons share the same space.
        layout.setVerticalGroup(layout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout.createSequentialGroup()
                                .addContainerGap(13, Short.MAX_VALUE)
                                .addComponent(fieldFN,
                                        GroupLayout.PREFERRED_SIZE,
                                        45,
                                        GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(
                                        LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jProgressBar1,
                                        GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(
                                        LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout
                                        .createParallelGroup(
                                                GroupLayout.Alignment.TRAILING)
                            .addComponent(buttonPlay, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addGroup(layout
                                                .createParallelGroup(
                                                        GroupLayout.Alignment.BASELINE)
                                                .addComponent(buttonStop,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addComponent(repeatCheck)
                                                .addComponent(repSpinner,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jLabel2)))
                                .addPreferredGap(
                                        LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane2,
                                        GroupLayout.PREFERRED_SIZE,
                                        230,
                                        GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(
                                        LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout
                                        .createParallelGroup(
                                                GroupLayout.Alignment.LEADING,
                                                false)
                                        .addComponent(buttonCorrectIT,
                                                GroupLayout.DEFAULT_SIZE,
                                                29, Short.MAX_VALUE)
                                        .addGroup(layout
                                                .createParallelGroup(
                                                        GroupLayout.Alignment.BASELINE)
                                                .addComponent(getTranscriptButton,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        Short.MAX_VALUE)
                                                .addComponent(setTranscriptButton,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        Short.MAX_VALUE)
                                                .addComponent(exitAdminButton)))
                                .addContainerGap()));

        // The check box is reported to accessibility tools as a child of the spinner whose enabled
        // state it controls.
        repeatCheck.getAccessibleContext().setAccessibleParent(repSpinner);

        pack();
    } 

    /**
     * Grades the typed text: it locks the player and correction controls, compares the pane text
     * with the transcript through the errors finder, installs the resulting hover regions and
     * shows the mistake count.
     */
    private void buttonCorrectITActionPerformed(java.awt.event.ActionEvent evt) {         
        buttonPlay.setEnabled(false);
        buttonStop.setEnabled(false);
        buttonCorrectIT.setEnabled(false);
        repeatCheck.setEnabled(false);
        
        // The typed text has to be captured before the pane is cleared below.
        userInput = jTextPane1.getText();
        // The transcript proper is extracted from the same embedded text that the constructor
        // reads the frames and settings from.
        String transcript = parser.getDictateTranscript(parser.getDictateText());
               
        // Emptied before the errors finder, which holds this pane, produces its output.
        jTextPane1.setText("");
        
        try {          
            // Drops the whole-pane title region before the list is replaced; if the correction
            // below throws, the old list stays in place without that region.
            iwp.remove(0);
            iwp = def.createOutput(def.errorCorrection(userInput, transcript));
        } catch (BadLocationException ex) {
            Logger.getLogger(DictatesGUI.class.getName()).log(
                    Level.SEVERE, null, ex);
        }
        
        jTextPane1.setEditable(false);
        // The count comes from the errors finder after the comparison; New Dictate sets it back to
        // 0.
        JOptionPane.showMessageDialog(
                null, bundle.getString("NUM MISTAKES") + def.getNumOfMistakes() + 
                " " + bundle.getString("NUM MISTAKES2"), null, JOptionPane.INFORMATION_MESSAGE);    
    } 

    private void fieldFNActionPerformed(java.awt.event.ActionEvent evt) {
        
    }

    /**
     * Starts a run, or resumes one from the index kept by the last stop.
     */
    private void buttonPlayActionPerformed(java.awt.event.ActionEvent evt) { 
        // Typing is allowed only in transcript mode, where there is something to correct against.
        if (parser.hasTranscript()) {
            jTextPane1.setEditable(true);
        }
        newDictateItem.setEnabled(false);
        
        // A worker in the PENDING or STARTED state is reused, while one in DONE cannot run again
        // and is replaced. Comparing the state's name string gives the same result as comparing
        // with StateValue.DONE.
        if(swingWorker.getState().name().equals("DONE")) {
            swingWorker = new MainSwingWorker();
        }   
        swingWorker.execute();       
    } 

    /**
     * A first press pauses and keeps the resume index set by the worker; a press while the player
     * already reports stopped also resets the window for a new dictation. Either way, done() then
     * stops the player, cancels the worker and unlocks the repeat controls.
     */
    private void buttonStopActionPerformed(java.awt.event.ActionEvent evt) { 
        if (player.isStopped()) {
            newDictateItemActionPerformed(evt);
        }
        swingWorker.done();
    } 

    /**
     * Ties the spinner's enabled state to the check box; the worker reads the spinner only while
     * it is enabled.
     */
    private void repeatCheckActionPerformed(java.awt.event.ActionEvent evt) { 
        if (repeatCheck.getModel().isSelected()) {
            repSpinner.setEnabled(true);
        } else {
            repSpinner.setEnabled(false);
        }
    } 

    private void aboutItemActionPerformed(java.awt.event.ActionEvent evt) { 
        JOptionPane.showMessageDialog(null,
                bundle.getString("ABOUT TEXT"),
                null, JOptionPane.INFORMATION_MESSAGE);
    } 

    private void closeItemActionPerformed(java.awt.event.ActionEvent evt) { 
        this.dispose();
    }

    /**
     * The Stop and Play menu items share the button handlers, so they behave the same.
     */
    private void stopItemActionPerformed(java.awt.event.ActionEvent evt) { 
        buttonStopActionPerformed(evt);
    } 

    private void playItemActionPerformed(java.awt.event.ActionEvent evt) {
        buttonPlayActionPerformed(evt);
    } 

    /**
     * Resets the window for a new attempt with the same file: admin buttons hidden, controls
     * re-enabled, pane cleared and read-only, resume index and mistake count zeroed, and the hover
     * list reseeded with the title region.
     */
    private void newDictateItemActionPerformed(java.awt.event.ActionEvent evt) { 
        getTranscriptButton.setVisible(false);
        setTranscriptButton.setVisible(false);
        exitAdminButton.setVisible(false);
        buttonCorrectIT.setVisible(true);
        
        buttonPlay.setEnabled(true);
        // Whether Stop is usable is read again from the transcript's second setting, as in the
        // constructor.
        buttonStop.setEnabled(Boolean.parseBoolean(parser.getSettingsFromTranscript(parser.getDictateText())[1]));
        buttonCorrectIT.setEnabled(true);
        repeatCheck.setEnabled(true);
        jTextPane1.setEditable(false);
        
        jTextPane1.setText("");
        jTextPane1.setToolTipText(bundle.getString("JTEXTPANE TOOLTIP"));
        
        // The next Play starts from the first sentence instead of the last resume point.
        numOfStartSentence = 0;
        def.setNumOfMistakes(0);
        
        // Clears and reseeds in place; after a correction, iwp is the list returned by the errors
        // finder.
        iwp.clear();
        iwp.add(new IncorrectWordPosition(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE, parser.getArtist() + " - "+ parser.getTitle()));
    } 

    /**
     * Enters transcript editing: shows the admin buttons in place of Correct It and opens the
     * emptied pane for typing.
     */
    private void adminItemActionPerformed(java.awt.event.ActionEvent evt) { 
        getTranscriptButton.setVisible(true);
        setTranscriptButton.setVisible(true);
        exitAdminButton.setVisible(true);
        buttonCorrectIT.setVisible(false);
        
        jTextPane1.setEditable(true);
        // Loading needs an embedded transcript, so Get Transcript is disabled when there is none,
        // while Set Transcript stays usable.
        if (!parser.hasTranscript()) {
            getTranscriptButton.setEnabled(false);
        }
        
        jTextPane1.setToolTipText(bundle.getString("JTEXTPANEADMIN TOOLTIP"));
        jTextPane1.setText("");
    } 

    /**
     * Loads the full embedded text, the same text the constructor reads frames and settings from,
     * into the pane for editing.
     */
    private void getTranscriptButtonActionPerformed(java.awt.event.ActionEvent evt) { 
        jTextPane1.setText(parser.getDictateText());
    } 

    /**
     * Writes the pane text back through the parser; the frames and settings already read in the
     * constructor are not reloaded.
     */
    private void setTranscriptButtonActionPerformed(java.awt.event.ActionEvent evt) { 
        parser.setDictateText(jTextPane1.getText());
    } 

    /**
     * Leaves editing mode by undoing what adminItem did and restoring the normal tooltip.
     */
    private void exitAdminButtonActionPerformed(java.awt.event.ActionEvent evt) { 
        getTranscriptButton.setVisible(false);
        setTranscriptButton.setVisible(false);
        exitAdminButton.setVisible(false);
        buttonCorrectIT.setVisible(true);
        
        jTextPane1.setEditable(false);
        jTextPane1.setText("");
        jTextPane1.setToolTipText(bundle.getString("JTEXTPANE TOOLTIP"));
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Picks Nimbus when it is installed; otherwise the loop ends without a match and the
        // default look and feel stays. Each failure here is only logged.
        try {
            for (UIManager.LookAndFeelInfo info : UIManager
                    .getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(DictatesGUI.class.getName()).log(Level.SEVERE,
                    null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(DictatesGUI.class.getName()).log(Level.SEVERE,
                    null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(DictatesGUI.class.getName()).log(Level.SEVERE,
                    null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(DictatesGUI.class.getName()).log(Level.SEVERE,
                    null, ex);
        } 

        // The window is built on the event thread, as Swing requires.
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    new DictatesGUI().setVisible(true);
                } catch (IOException ex) {
                    Logger.getLogger(DictatesGUI.class.getName()).log(
                            Level.SEVERE, null, ex);
                } catch (NullPointerException npe) {
                    // A NullPointerException while building, such as one from a null file name,
                    // ends the process with status 3.
                    System.exit(3);
                }
            }
        });
    }  
           
    /**
     * Widgets created in initComponents; they stay null until it runs, which is why the
     * constructor calls it before using any of them.
     */
    private javax.swing.JMenuItem aboutItem;
    private javax.swing.JMenuItem adminItem;
    private javax.swing.JButton buttonCorrectIT;
    private javax.swing.JButton buttonPlay;
    private javax.swing.JButton buttonStop;
    private javax.swing.JMenuItem closeItem;
    private javax.swing.JButton exitAdminButton;
    private javax.swing.JTextField fieldFN;
    private javax.swing.JButton getTranscriptButton;
    private javax.swing.JDialog jDialog1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenu jMenu2;
    private javax.swing.JMenu jMenu3;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JProgressBar jProgressBar1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTextPane jTextPane1;
    private javax.swing.JMenuItem newDictateItem;
    private javax.swing.JMenuItem playItem;
    private javax.swing.JSpinner repSpinner;
    private javax.swing.JCheckBox repeatCheck;
    private javax.swing.JButton setTranscriptButton;
    private javax.swing.JMenuItem stopItem;
}
