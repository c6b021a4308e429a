/*
 * Shows a small dialog with a label, a text field and an OK button, and keeps what the user typed
 * as the dictate's file name. `initComponents` builds and lays out the widgets and sends both
 * Enter in the field and a click on OK to `buttonOKActionPerformed`. That handler stores the
 * field's text and then disposes the dialog. The caller shows the dialog and afterwards reads
 * `getFileName`, which stays null if the dialog was closed any other way.
 */
package alvavik;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

/**
 * Modal dialog in which the user types the path of the mp3 dictate to open.
 */
public class DictateSetFilename extends javax.swing.JDialog {

    /**
     * Set only when OK (or Enter in the field) closes the dialog; any other close leaves it null.
     */
    private String fileName = null;
    /**
     * Loaded once, when the class is initialised, for the default locale. `getBundle` throws
     * `MissingResourceException` if no matching bundle exists, and `getString` throws it if one of
     * the keys used below is absent.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle("alvavik.localization", Locale.getDefault());

    /**
     * If `modal` is true, `setVisible(true)` on this dialog blocks the caller until `dispose`
     * runs, so `getFileName` can be read right after it returns.
     */
    public DictateSetFilename(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    public String getFileName() {
        return fileName;
    }

    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        fieldFileName = new javax.swing.JTextField();
        buttonOK = new javax.swing.JButton();

        // Closing from the title bar disposes the dialog without passing through the OK handler,
        // so `fileName` keeps its null.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("OPEN DICTATE"));

        jLabel1.setText(bundle.getString("FILENAME"));

        // A text field fires its action on Enter, so Enter confirms the name just as OK does.
        fieldFileName.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonOKActionPerformed(evt);
            }
        });

        buttonOK.setText(bundle.getString("OK"));
        buttonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonOKActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The field starts at a preferred width of 360 and can stretch without limit as the dialog
        // widens. The button sits at the trailing edge, on the right in a left-to-right locale.
        layout.setHorizontalGroup(layout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jLabel1)
                                .addComponent(fieldFileName, GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE)
                                .addComponent(buttonOK, GroupLayout.Alignment.TRAILING))
                        .addContainerGap()));
        // The field keeps its preferred height, so extra vertical space goes to the gaps and not
        // to the field.
        layout.setVerticalGroup(layout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(fieldFileName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(buttonOK)
                        .addContainerGap()));

        // `pack` has to come before `setLocationRelativeTo`, because centring over the parent uses
        // the dialog's size.
        pack();
        setLocationRelativeTo(getParent());
    }

    private void buttonOKActionPerformed(java.awt.event.ActionEvent evt) {
        // The text is stored before `dispose`, so the caller waiting on the modal dialog already
        // sees the name when it resumes.
        fileName = fieldFileName.getText();
        dispose();
    }

    private javax.swing.JButton buttonOK;
    private javax.swing.JTextField fieldFileName;
    private javax.swing.JLabel jLabel1;
}
