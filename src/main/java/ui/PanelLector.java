/*
 * Builds the reading panel, where the user picks a text file and an XML definition through file
 * choosers and types a stored-procedure name and an optional parameter, then runs a read. The
 * owning frame calls setParent so the dialogs have an owner, and calls ejecutar when its shared
 * process button is pressed; this panel only moves focus to that button. ejecutar hands the form
 * values to ReadFormat and stores the rows it returns in datos. verDatos passes those rows to a
 * new PanelTabla, so the table shows the rows from the latest run that managed to build a
 * ReadFormat.
 */
package ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import report.ReadFormat;

public class PanelLector extends JPanel implements ActionListener {

	/**
	 * Shared with the owning frame, which handles its clicks; this panel uses it only as a focus
	 * target after an XML file is picked.
	 */
	private JButton btnProcesar;
	/**
	 * Owner for the file choosers and the table dialog; until setParent is called it is null and
	 * those dialogs are created without an owner.
	 */
	private JFrame parent;
	/**
	 * Rows from the last read, one ArrayList per row; it starts empty, so pressing Ver Datos
	 * before any run opens an empty table.
	 */
	private ArrayList datos = new ArrayList();
	private JButton btnBuscarRuta;
	private JButton btnBuscarXML;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel9;
	private JTextField txtParamCabecera;
	private JTextField txtProcCabecera;
	private JTextField txtRutaArchivo;
	private JTextField txtRutaXML;
	private JButton btnDatos;

	/**
	 * initComponents does not use btnProcesar, which is read only later in seleccionarXML after a
	 * user action, so storing it after building the components is enough.
	 */
	public PanelLector(JButton pProcesar){
		this.initComponents();
		btnProcesar = pProcesar;
	}
	
	private void initComponents(){
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		jLabel9 = new JLabel();
		txtProcCabecera = new JTextField();
		txtParamCabecera = new JTextField();
		txtRutaXML = new JTextField();
		txtRutaArchivo = new JTextField();
		btnBuscarXML = new JButton();
		btnBuscarRuta = new JButton();
		btnDatos = new JButton();
		
		GridBagConstraints gridBagConstraints;
		this.setLayout(new GridBagLayout());
		
		jLabel2.setDisplayedMnemonic('X');
		jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel2.setText("Ruta XML : ");
		jLabel2.setPreferredSize(new Dimension(100,20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.ipadx = 65;
		gridBagConstraints.ipady = 6;
		gridBagConstraints.insets = new Insets(6, 10, 0, 0);
		this.add(jLabel2, gridBagConstraints);

		jLabel3.setDisplayedMnemonic('P');
		jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel3.setText("Proc. Cabecera : ");
		jLabel3.setPreferredSize(new Dimension(100,20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.ipadx = 36;
		gridBagConstraints.ipady = 6;
		gridBagConstraints.insets = new Insets(6, 10, 0, 0);
		this.add(jLabel3, gridBagConstraints);

		jLabel4.setDisplayedMnemonic('C');
		jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel4.setText("Parámetro Cabecera : ");
		jLabel4.setPreferredSize(new Dimension(100,20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.ipadx = 11;
		gridBagConstraints.ipady = 6;
		gridBagConstraints.insets = new Insets(6, 10, 0, 0);
		this.add(jLabel4, gridBagConstraints);

		jLabel9.setDisplayedMnemonic('S');
		jLabel9.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel9.setText("Ruta Archivo :");
		jLabel9.setPreferredSize(new Dimension(100,20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 59;
		gridBagConstraints.ipady = 3;
		gridBagConstraints.insets = new Insets(14, 10, 0, 0);
		this.add(jLabel9, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		// Spans five columns, so the procedure field runs under the browse buttons in column 4 and
		// past them.
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.ipadx = 292;
		gridBagConstraints.insets = new Insets(6, 4, 0, 15);
		this.add(txtProcCabecera, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.ipadx = 174;
		gridBagConstraints.insets = new Insets(6, 4, 0, 0);
		this.add(txtParamCabecera, gridBagConstraints);

		// Read-only, so the XML path can be set only through seleccionarXML.
		txtRutaXML.setEditable(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.ipadx = 253;
		gridBagConstraints.insets = new Insets(7, 4, 0, 0);
		this.add(txtRutaXML, gridBagConstraints);

		// Read-only, so the text-file path can be set only through seleccionarRuta.
		txtRutaArchivo.setEditable(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.ipadx = 256;
		gridBagConstraints.insets = new Insets(12, 4, 0, 0);
		this.add(txtRutaArchivo, gridBagConstraints);

		btnBuscarXML.setText("...");
		btnBuscarXML.addActionListener(this);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridheight = 3;
		// A negative ipadx shrinks the button below its natural width, which keeps the "..."
		// button narrow.
		gridBagConstraints.ipadx = -18;
		gridBagConstraints.insets = new Insets(6, 3, 11, 0);
		this.add(btnBuscarXML, gridBagConstraints);

		btnBuscarRuta.setText("...");
		btnBuscarRuta.addActionListener(this);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.ipadx = -17;
		gridBagConstraints.insets = new Insets(11, 6, 0, 15);
		this.add(btnBuscarRuta, gridBagConstraints);

		btnDatos.setText("Ver Datos");
		btnDatos.addActionListener(this);
		// No new GridBagConstraints is created here, so the gridwidth of 2 and gridheight of 3
		// from the btnBuscarRuta setup carry over to this button along with the values set below.
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.ipadx = 65;
		gridBagConstraints.ipady = 6;
		gridBagConstraints.insets = new Insets(6, 10, 0, 0);
		this.add(btnDatos, gridBagConstraints);

	}

	public void setParent(JFrame pParent){
		parent = pParent;
	}
	
	/**
	 * All three buttons route here; matching on the source reference runs one action per click,
	 * and any other source is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnBuscarXML){
			seleccionarXML();
		} else if (e.getSource() == btnBuscarRuta) {
			seleccionarRuta();
		} else if (e.getSource() == btnDatos) {
			verDatos();
		}
	}

	/**
	 * Opens a single-file chooser limited to .xml files; on approval the chosen path goes into the
	 * read-only XML field and focus moves to the process button, while cancelling leaves the field
	 * unchanged.
	 */
	public void seleccionarXML() {
	    JFileChooser chooser = new JFileChooser();
	    chooser.setDialogTitle("Seleccionar Archivo de definición de Interface");
	    chooser.setMultiSelectionEnabled(false);
	    chooser.setAcceptAllFileFilterUsed(false);
	    chooser.setFileHidingEnabled(false);
	    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	    chooser.setFileFilter(new javax.swing.filechooser.FileFilter(){
	    	public String getDescription() {
	    		return "Archivos de definición de Interfaces (XML)";
	    	}
	        public boolean accept(File pFile){
	        	if (pFile != null) {
	        		// Directories are accepted so the user can browse into them; FILES_ONLY still
	        		// stops one from being chosen.
	        		if (pFile.isDirectory()) {
	        			return true;
	        		}
	        		String extension = this.getExtension(pFile);
	        		if ((extension != null) && (extension.equalsIgnoreCase("xml"))) {
	        			return true;
	        		}
	        	}
	           	return false;
	        }
	    	 public String getExtension(File pFile) {
	        	 if (pFile != null) {
	        		 String filename = pFile.getName();
	        		 // The extension is the text after the last dot, but only when that dot is
	        		 // neither first nor last: "datos.XML" gives i = 5 and returns "xml", while
	        		 // ".xml" (i = 0) and "datos." return null and are rejected.
	        		 int i = filename.lastIndexOf('.');
	        		 if ((i > 0) && (i < filename.length() - 1)) {
	        			 return filename.substring(i+1).toLowerCase();
	        		 } 	
	        	 }
	            return null;
	    	 }
	    });

	    int rpta = chooser.showOpenDialog(parent);
	    if(rpta == JFileChooser.APPROVE_OPTION) {
	    	txtRutaXML.setText(chooser.getSelectedFile().getPath());
	    	btnProcesar.requestFocus();
	    }
	}

	/**
	 * Same chooser setup as seleccionarXML, but for .txt files; the chosen path fills the
	 * text-file field and focus moves to the procedure field.
	 */
	public void seleccionarRuta() {
	    JFileChooser chooser = new JFileChooser();
	    chooser.setDialogTitle("Seleccionar Archivo de Texto");
	    chooser.setMultiSelectionEnabled(false);
	    chooser.setAcceptAllFileFilterUsed(false);
	    chooser.setFileHidingEnabled(false);
	    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	    chooser.setFileFilter(new javax.swing.filechooser.FileFilter(){
	    	public String getDescription() {
	    		return "Archivos de Texto (TXT)";
	    	}
	        public boolean accept(File pFile){
	        	if (pFile != null) {
	        		if (pFile.isDirectory()) {
	        			return true;
	        		}
	        		String extension = this.getExtension(pFile);
	        		if ((extension != null) && (extension.equalsIgnoreCase("txt"))) {
	        			return true;
	        		}
	        	}
	           	return false;
	        }
	    	 public String getExtension(File pFile) {
	        	 if (pFile != null) {
	        		 String filename = pFile.getName();
	        		 int i = filename.lastIndexOf('.');
	        		 if ((i > 0) && (i < filename.length() - 1)) {
	        			 return filename.substring(i+1).toLowerCase();
	        		 } 	
	        	 }
	            return null;
	    	 }
	    });

	    int rpta = chooser.showOpenDialog(parent);
	    if(rpta == JFileChooser.APPROVE_OPTION) {
	    	txtRutaArchivo.setText(chooser.getSelectedFile().getPath());
	    	txtProcCabecera.requestFocus();
	    }
	}

	/**
	 * Checks the required fields in order (procedure name, XML path, text-file path) and stops at
	 * the first one that is blank after trimming, showing an error and focusing that field; the
	 * header parameter may be blank. It then builds ReadFormat from the trimmed values, the local
	 * code and the test flag, and calls leer.
	 */
	public void ejecutar(String pCodLocal, boolean pTest){
		if (txtProcCabecera.getText().trim().length() == 0){
			JOptionPane.showMessageDialog(this, "Debe ingresar el nombre del procedimiento almacenado que obtiene la cabecera", "Testeador de Interfaces", JOptionPane.ERROR_MESSAGE);
			txtProcCabecera.requestFocus();
			return;
		}
		if (txtRutaXML.getText().trim().length() == 0) {
			JOptionPane.showMessageDialog(this, "Debe seleccionar el archivo XML", "Testeador de Interfaces", JOptionPane.ERROR_MESSAGE);
			txtRutaXML.requestFocus();
			return;
		}
		if (txtRutaArchivo.getText().trim().length() == 0) {
			JOptionPane.showMessageDialog(this, "Debe seleccionar la ruta de salida", "Testeador de Interfaces", JOptionPane.ERROR_MESSAGE);
			txtRutaArchivo.requestFocus();
			return;
		}
		ReadFormat format = null;
		try {
			// Argument order matters: local code, text-file path, procedure, parameter, XML path,
			// test flag.
			format = new ReadFormat(pCodLocal, txtRutaArchivo.getText().trim(), txtProcCabecera.getText().trim(), txtParamCabecera.getText().trim(), txtRutaXML.getText().trim(), pTest);
			format.leer();
			JOptionPane.showMessageDialog(this, "Archivo Generado satisfactoriamente", "Testeador de Interfaces", JOptionPane.INFORMATION_MESSAGE);
		} catch(Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Testeador de Interfaces", JOptionPane.ERROR_MESSAGE);
			return;
		} finally {
			// Keep whatever was read, even when reading failed part-way
			if (format != null) {
				// If the constructor threw, format is still null and datos keeps the rows from the
				// previous run.
				datos = format.getDatos();
			}
		}
	}
	
	/**
	 * Builds a new modal dialog on each call; setVisible blocks until the dialog is closed, and it
	 * is disposed on close.
	 */
	public void verDatos(){
		PanelTabla pnlTabla = new PanelTabla(parent, "Datos Registrados", true);
		pnlTabla.setDatos(datos);
		pnlTabla.setVisible(true);
	}

}
