/*
 * Builds a Swing form that collects a file name, several procedure names with their parameters, an
 * XML definition file and an output directory, then hands them to WriteFormat to produce a file.
 * initComponents lays out labels and fields on a GridBagLayout and chains the Enter key through
 * the text fields so the form can be filled from the keyboard. The two "..." buttons route through
 * actionPerformed to file choosers that fill the read-only path fields. A caller supplies the
 * external process button in the constructor and, optionally, a frame through setParent, then
 * calls ejecutar, which checks the required fields before building WriteFormat and calling
 * imprimir.
 */
package ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import report.WriteFormat;

/**
 * Panel Generador de Archivo
 **/
public class PanelEscritor extends JPanel implements ActionListener {
    /**
     * Button owned by the caller and not added to this panel; it is only used as the focus target
     * after an output directory is chosen.
     */
    private JButton btnProcesar;
    /**
     * Owner frame for the file dialogs; it stays null until setParent is called, and JFileChooser
     * then shows its dialog with no owner frame.
     */
    private JFrame parent;
    private JButton btnBuscarRuta;
    /**
     * Package-private, like the unmarked text fields below, so other classes in the ui package can
     * reach it directly.
     */
    JButton btnBuscarXML;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JTextField txtNombreArchivo;
    JTextField txtParamCabecera;
    JTextField txtParamCondicion;
    JTextField txtParamDetalle;
    JTextField txtProcCabecera;
    JTextField txtProcCondicion;
    JTextField txtProcDetalle;
    JTextField txtProcIdentificador;
    /**
     * This field and txtRutaXML are made read-only in initComponents, so their text only comes
     * from a chooser and is either empty or a path the chooser returned.
     */
    private JTextField txtRutaSalida;
    private JTextField txtRutaXML;

    /**
     * Components are built before the external button is stored; nothing in initComponents reads
     * btnProcesar, so this order is harmless.
     */
    public PanelEscritor(JButton pProcesar) {
        initComponents();
        btnProcesar = pProcesar;
    }

    /**
     * Column 0 holds the labels, column 1 starts each input, and the wider inputs span to column
     * 6, where the two browse buttons sit. Rows 0 to 8 and row 10 hold the controls; row 9 has
     * none of its own and is only covered by the XML button's two-row span.
     */
    private void initComponents() {
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        jLabel8 = new JLabel();
        jLabel9 = new JLabel();
        jLabel10 = new JLabel();
        txtNombreArchivo = new JTextField();
        txtProcIdentificador = new JTextField();
        txtProcCabecera = new JTextField();
        txtParamCabecera = new JTextField();
        txtProcDetalle = new JTextField();
        txtParamDetalle = new JTextField();
        txtProcCondicion = new JTextField();
        txtParamCondicion = new JTextField();
        txtRutaXML = new JTextField();
        txtRutaSalida = new JTextField();
        btnBuscarXML = new JButton();
        btnBuscarRuta = new JButton();
        this.setLayout(new GridBagLayout());

        // setLabelFor plus a mnemonic lets Alt+letter move focus to the labelled component; for
        // the two path rows the label points at the browse button, because their text fields
        // cannot be edited.
        jLabel1.setDisplayedMnemonic('I');
        jLabel1.setHorizontalAlignment(JLabel.RIGHT);
        jLabel1.setLabelFor(txtProcIdentificador);
        jLabel1.setText("Proc. Identificador : ");
        jLabel1.setPreferredSize(new Dimension(100, 20));
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        // GridBagLayout adds ipadx to the preferred width of 100, so this label is 121 px wide;
        // the column takes the width of its widest label, jLabel2 at 100+65 = 165 px.
        gridBagConstraints1.ipadx = 21;
        gridBagConstraints1.ipady = 6;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(6, 10, 0, 0);
        this.add(jLabel1, gridBagConstraints1);

        jLabel2.setDisplayedMnemonic('X');
        jLabel2.setHorizontalAlignment(JLabel.RIGHT);
        jLabel2.setLabelFor(btnBuscarXML);
        jLabel2.setText("Ruta XML : ");
        jLabel2.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 8;
        gridBagConstraints1.ipadx = 65;
        gridBagConstraints1.ipady = 6;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(6, 10, 0, 0);
        this.add(jLabel2, gridBagConstraints1);

        jLabel3.setDisplayedMnemonic('P');
        jLabel3.setHorizontalAlignment(JLabel.RIGHT);
        jLabel3.setLabelFor(txtProcCabecera);
        jLabel3.setText("Proc. Cabecera : ");
        jLabel3.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.ipadx = 36;
        gridBagConstraints1.ipady = 6;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(6, 10, 0, 0);
        this.add(jLabel3, gridBagConstraints1);

        jLabel4.setDisplayedMnemonic('C');
        jLabel4.setHorizontalAlignment(JLabel.RIGHT);
        jLabel4.setLabelFor(txtParamCabecera);
        jLabel4.setText("Parámetro Cabecera : ");
        jLabel4.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.ipadx = 11;
        gridBagConstraints1.ipady = 6;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(6, 10, 0, 0);
        this.add(jLabel4, gridBagConstraints1);

        jLabel5.setDisplayedMnemonic('D');
        jLabel5.setHorizontalAlignment(JLabel.RIGHT);
        jLabel5.setLabelFor(txtProcDetalle);
        jLabel5.setText("Proc. Detalle : ");
        jLabel5.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.ipadx = 49;
        gridBagConstraints1.ipady = 6;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(6, 10, 0, 0);
        this.add(jLabel5, gridBagConstraints1);

        jLabel6.setDisplayedMnemonic('A');
        jLabel6.setHorizontalAlignment(JLabel.RIGHT);
        jLabel6.setLabelFor(txtParamDetalle);
        jLabel6.setText("Parámetros Detalle : ");
        jLabel6.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.ipadx = 19;
        gridBagConstraints1.ipady = 6;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(6, 10, 0, 0);
        this.add(jLabel6, gridBagConstraints1);

        jLabel7.setDisplayedMnemonic('R');
        jLabel7.setHorizontalAlignment(JLabel.RIGHT);
        jLabel7.setLabelFor(txtProcCondicion);
        jLabel7.setText("Proc. Condición : ");
        jLabel7.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.ipadx = 36;
        gridBagConstraints1.ipady = 6;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(6, 10, 0, 0);
        this.add(jLabel7, gridBagConstraints1);

        jLabel8.setDisplayedMnemonic('M');
        jLabel8.setHorizontalAlignment(JLabel.RIGHT);
        jLabel8.setLabelFor(txtParamCondicion);
        jLabel8.setText("Parámetros Condición : ");
        jLabel8.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 7;
        gridBagConstraints1.ipadx = 6;
        gridBagConstraints1.ipady = 6;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(6, 10, 0, 0);
        this.add(jLabel8, gridBagConstraints1);

        jLabel9.setDisplayedMnemonic('S');
        jLabel9.setHorizontalAlignment(JLabel.RIGHT);
        jLabel9.setLabelFor(btnBuscarRuta);
        jLabel9.setText("Ruta Salida :");
        jLabel9.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 10;
        gridBagConstraints1.ipadx = 59;
        gridBagConstraints1.ipady = 6;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(6, 10, 0, 0);
        this.add(jLabel9, gridBagConstraints1);

        jLabel10.setDisplayedMnemonic('N');
        jLabel10.setHorizontalAlignment(JLabel.RIGHT);
        jLabel10.setLabelFor(txtNombreArchivo);
        jLabel10.setText("Nombre Archivo : ");
        jLabel10.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.ipadx = 34;
        gridBagConstraints1.ipady = 6;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        // The first row gets a top inset of 11 instead of 6, leaving a larger margin at the top of
        // the panel.
        gridBagConstraints1.insets = new Insets(11, 10, 0, 0);
        this.add(jLabel10, gridBagConstraints1);

        // Pressing Enter in each field moves focus to the next one: name, identifier, header proc,
        // header params, detail proc, detail params, condition proc, condition params, then the
        // XML browse button. keyReleased is used, so focus moves once the key comes up.
        txtNombreArchivo.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    txtProcIdentificador.requestFocus();
                }
            }
        });
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.ipadx = 130;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(11, 4, 0, 0);
        this.add(txtNombreArchivo, gridBagConstraints1);

        txtProcIdentificador.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    txtProcCabecera.requestFocus();
                }
            }
        });
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        // A gridwidth of 6 spans columns 1 to 6, so this field ends at the same right edge as the
        // browse buttons, with a 10 px right inset.
        gridBagConstraints1.gridwidth = 6;
        gridBagConstraints1.ipadx = 288;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(6, 4, 0, 10);
        this.add(txtProcIdentificador, gridBagConstraints1);

        txtProcCabecera.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    txtParamCabecera.requestFocus();
                }
            }
        });
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 6;
        gridBagConstraints1.ipadx = 288;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(6, 4, 0, 10);
        this.add(txtProcCabecera, gridBagConstraints1);

        txtParamCabecera.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    txtProcDetalle.requestFocus();
                }
            }
        });
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        // Parameter fields span fewer columns and have no right inset, so they are drawn narrower
        // than the procedure fields.
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.ipadx = 174;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(6, 4, 0, 0);
        this.add(txtParamCabecera, gridBagConstraints1);

        txtProcDetalle.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    txtParamDetalle.requestFocus();
                }
            }
        });
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.gridwidth = 6;
        gridBagConstraints1.ipadx = 288;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(6, 4, 0, 10);
        this.add(txtProcDetalle, gridBagConstraints1);

        txtParamDetalle.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    txtProcCondicion.requestFocus();
                }
            }
        });
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.gridwidth = 4;
        gridBagConstraints1.ipadx = 175;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(6, 4, 0, 0);
        this.add(txtParamDetalle, gridBagConstraints1);

        txtProcCondicion.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    txtParamCondicion.requestFocus();
                }
            }
        });
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.gridwidth = 6;
        gridBagConstraints1.ipadx = 288;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(6, 4, 0, 10);
        this.add(txtProcCondicion, gridBagConstraints1);

        txtParamCondicion.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    btnBuscarXML.requestFocus();
                }
            }
        });
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 7;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.ipadx = 173;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(6, 4, 0, 0);
        this.add(txtParamCondicion, gridBagConstraints1);

        // Not editable, so a path can only be set through seleccionarXML.
        txtRutaXML.setEditable(false);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 8;
        gridBagConstraints1.gridwidth = 5;
        gridBagConstraints1.ipadx = 253;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(6, 4, 0, 0);
        this.add(txtRutaXML, gridBagConstraints1);

        txtRutaSalida.setEditable(false);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 10;
        gridBagConstraints1.gridwidth = 5;
        gridBagConstraints1.ipadx = 253;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(6, 4, 0, 0);
        this.add(txtRutaSalida, gridBagConstraints1);

        btnBuscarXML.setText("...");
        btnBuscarXML.addActionListener(this);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 6;
        gridBagConstraints1.gridy = 8;
        // Spans rows 8 and 9; the ipadx of -18 makes the button 18 px narrower than its preferred
        // width, keeping the "..." button compact.
        gridBagConstraints1.gridheight = 2;
        gridBagConstraints1.ipadx = -18;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(6, 6, 0, 10);
        this.add(btnBuscarXML, gridBagConstraints1);

        btnBuscarRuta.setText("...");
        btnBuscarRuta.addActionListener(this);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 6;
        gridBagConstraints1.gridy = 10;
        gridBagConstraints1.gridheight = 2;
        gridBagConstraints1.ipadx = -18;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        // The bottom inset of 11 leaves a margin under the last row of the panel.
        gridBagConstraints1.insets = new Insets(6, 6, 11, 10);
        this.add(btnBuscarRuta, gridBagConstraints1);
    }

    /**
     * Both browse buttons register this panel as their listener, so the event source identifies
     * which chooser to open; events from any other source are ignored.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnBuscarXML) {
            seleccionarXML();
        } else if (e.getSource() == btnBuscarRuta) {
            seleccionarRuta();
        }
    }

    /**
     * Opens a single-file chooser limited to XML files, with hidden files shown; on approval it
     * stores the full path and moves focus to the output path field.
     */
    public void seleccionarXML() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Seleccionar Archivo de definición de Interface");
        chooser.setMultiSelectionEnabled(false);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileHidingEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Because the accept-all filter is turned off, this filter is the only one offered, so the
        // dialog lists only directories and .xml files.
        FileFilter filter = new FileFilter() {
            public String getDescription() {
                return "Archivos de definición de Interfaces (XML)";
            }

            public boolean accept(File pFile) {
                if (pFile != null) {
                    // Directories must be accepted, or the user could not navigate into folders.
                    if (pFile.isDirectory()) {
                        return true;
                    }
                    String extension = getExtension(pFile);
                    // The extension test ignores case, so "DATA.XML" and "data.xml" both pass.
                    if (extension != null && extension.equalsIgnoreCase("xml")) {
                        return true;
                    }
                }
                return false;
            }

            // Takes the text after the last dot, lowercased: "datos.XML" has its dot at index 5 of
            // 9 characters and yields "xml"; "a.b.xml" yields "xml". A leading dot (".xml", index
            // 0) or a trailing dot ("file.") fails the index check and yields null, so such files
            // are rejected.
            public String getExtension(File pFile) {
                if (pFile != null) {
                    String filename = pFile.getName();
                    int dotIndex = filename.lastIndexOf('.');
                    if ((dotIndex > 0) && (dotIndex < filename.length() - 1)) {
                        return filename.substring(dotIndex + 1).toLowerCase();
                    }
                }
                return null;
            }
        };
        chooser.setFileFilter(filter);
        // Cancel or a dialog error returns something other than APPROVE_OPTION, leaving the field
        // and focus unchanged.
        int rpta = chooser.showOpenDialog(parent);
        if (rpta == JFileChooser.APPROVE_OPTION) {
            txtRutaXML.setText(chooser.getSelectedFile().getPath());
            txtRutaSalida.requestFocus();
        }
    }

    /**
     * Opens a chooser that allows only directories; on approval it stores the directory path and
     * moves focus to the external process button.
     */
    public void seleccionarRuta() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Seleccione la ruta del archivo de salida");
        chooser.setMultiSelectionEnabled(false);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileHidingEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int rpta = chooser.showOpenDialog(parent);
        if (rpta == JFileChooser.APPROVE_OPTION) {
            // getPath gives the directory without a trailing separator; ejecutar adds "/" before
            // passing it on.
            txtRutaSalida.setText(chooser.getSelectedFile().getPath());
            btnProcesar.requestFocus();
        }
    }

    /**
     * Must be called before the choosers are opened for the dialogs to be owned by this frame.
     */
    public void setParent(JFrame pParent) {
        this.parent = pParent;
    }

    /**
     * Only the file name, header procedure, XML path and output path are required; the other
     * fields may be empty. Checks run in that order and stop at the first empty one, showing an
     * error dialog and focusing the field. pCodLocal and pTest are passed straight to WriteFormat.
     */
    public void ejecutar(String pCodLocal, boolean pTest) {
        WriteFormat writeformat = null;
        
        // Trimming first means a field holding only spaces counts as empty.
        if(txtNombreArchivo.getText().trim().length() == 0) {
            JOptionPane.showMessageDialog(this, "Debe ingresar el Nombre del Archivo", "Testeador de Interfaces", JOptionPane.ERROR_MESSAGE);
            txtNombreArchivo.requestFocus();
            return;
        }
        if (txtProcCabecera.getText().trim().length() == 0) {
            JOptionPane.showMessageDialog(this, "Debe ingresar el nombre del procedimiento almacenado que obtiene la cabecera", "Testeador de Interfaces", JOptionPane.ERROR_MESSAGE);
            txtProcCabecera.requestFocus();
            return;
        }
        if (txtRutaXML.getText().trim().length() == 0) {
            JOptionPane.showMessageDialog(this, "Debe seleccionar el archivo XML", "Testeador de Interfaces", JOptionPane.ERROR_MESSAGE);
            // This field is read-only, so focusing it does not open the chooser; the user still
            // has to press the browse button.
            txtRutaXML.requestFocus();
            return;
        }
        if (txtRutaSalida.getText().trim().length() == 0) {
            JOptionPane.showMessageDialog(this, "Debe seleccionar la ruta de salida", "Testeador de Interfaces", JOptionPane.ERROR_MESSAGE);
            txtRutaSalida.requestFocus();
            return;
        } 
        try {
            // Most fields are trimmed before use; the output directory gets "/" appended, so
            // "/home/u/out" becomes "/home/u/out/", which WriteFormat receives as a prefix for the
            // file name. The integer argument is fixed at 0.
            writeformat = new WriteFormat(pCodLocal, txtRutaSalida.getText().trim() + "/", txtNombreArchivo.getText().trim(), txtProcCabecera.getText().trim(), txtParamCabecera.getText().trim(), txtProcDetalle.getText().trim(), txtParamDetalle.getText().trim(), txtProcCondicion.getText().trim(), txtParamCondicion.getText(), txtRutaXML.getText().trim(), txtProcIdentificador.getText(), 0, pTest);
            // The success dialog appears only if both the constructor and imprimir finish without
            // throwing.
            writeformat.imprimir();
            JOptionPane.showMessageDialog(this, "Archivo Generado satisfactoriamente", "Testeador de Interfaces", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e.getMessage(), "Testeador de Interfaces", JOptionPane.ERROR_MESSAGE);
        }
    }    
}
