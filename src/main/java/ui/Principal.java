/*
 * Main window that switches between a writing panel and the reading panel through a radio menu and
 * runs the shown panel with a shared Procesar button. It holds the local code and the test flag
 * and passes both to that panel's ejecutar on each click. The menu also sets the local code, asks
 * for confirmation before leaving test mode, and exits the program.
 */
package ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager;

public class Principal extends JFrame implements ActionListener, ItemListener {

	/**
	 * Local code passed to each run and shown in the title; it is replaced only by a value that
	 * seleccionarLocal accepts.
	 */
	private String codLocal = "021";
	private String title = "Testeador de Interfaces ";

	private JMenuBar mnuBar = new JMenuBar();
	private JMenu mnuOpciones = new JMenu("Opciones");
	private JRadioButtonMenuItem mnuEscritor = new JRadioButtonMenuItem("Escribir Archivo");
	private JRadioButtonMenuItem mnuLector = new JRadioButtonMenuItem("Leer Archivo");
	private JCheckBoxMenuItem mnuTest = new JCheckBoxMenuItem("Modo Test");
	private JMenuItem mnuLocal = new JMenuItem("Setear Local");
	private JMenuItem mnuSalir = new JMenuItem("Salir");
	private ButtonGroup group = new ButtonGroup();
	
	/**
	 * Declared before the panels because field initializers run in order, so both panels receive
	 * this button already created.
	 */
	private JButton btnProcesar = new JButton();
	private PanelEscritor pnlEscritor = new PanelEscritor(btnProcesar);
	private PanelLector pnlLector = new PanelLector(btnProcesar);
	private JPanel pnlBotones = new JPanel();
	private JPanel pnlPaneles = new JPanel();

	public Principal() {
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.getContentPane().setLayout(new BorderLayout());
		this.setJMenuBar(mnuBar);
		this.setTitle(this.title + " Local: " + codLocal);
		this.setSize(new Dimension(500,400));
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				Principal.this.dispose();
			}
		});
		
		group.add(mnuEscritor);
		group.add(mnuLector);
		mnuOpciones.setMnemonic('O');
		mnuBar.add(mnuOpciones);
		mnuEscritor.setMnemonic('E');
		mnuEscritor.setSelected(true);
		mnuEscritor.addItemListener(this);
		mnuEscritor.addActionListener(this);
		mnuOpciones.add(mnuEscritor);
		mnuLector.setMnemonic('L');
		mnuLector.setSelected(false);
		mnuLector.addItemListener(this);
		mnuLector.addActionListener(this);
		mnuOpciones.add(mnuLector);
		mnuOpciones.addSeparator();
		mnuTest.setMnemonic('T');
		mnuTest.setSelected(true);
		mnuTest.addItemListener(this);
		mnuOpciones.add(mnuTest);
		mnuOpciones.addSeparator();
		mnuLocal.setMnemonic('O');
		mnuLocal.addActionListener(this);
		mnuOpciones.add(mnuLocal);
		mnuOpciones.addSeparator();
		mnuSalir.setMnemonic('S');
		mnuSalir.addActionListener(this);
		mnuOpciones.add(mnuSalir);
	
		pnlBotones.setLayout(new FlowLayout(FlowLayout.RIGHT));
		pnlBotones.setPreferredSize(new Dimension(250, 40));
		btnProcesar.setText("Procesar");
		btnProcesar.addActionListener(this);
		pnlBotones.add(btnProcesar);

		pnlEscritor.setParent(this);
		pnlLector.setParent(this);

		// Starts hidden to match the writer item being selected; BorderLayout leaves no space for
		// a hidden component, so only the visible panel takes room.
		pnlLector.setVisible(false);
		pnlLector.setPreferredSize(new Dimension(200,300));
		this.getContentPane().add(pnlLector,BorderLayout.NORTH);
		
		this.getContentPane().add(pnlEscritor,BorderLayout.CENTER);
		this.getContentPane().add(pnlBotones,BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == mnuLocal){
			seleccionarLocal();
		} else if (e.getSource() == mnuSalir) {
			System.exit(0);
		} else if (e.getSource() == btnProcesar) {
			// The radio group keeps exactly one item selected, so the reader runs whenever the
			// writer item is not selected.
			if (mnuEscritor.isSelected()) {
				pnlEscritor.ejecutar(this.codLocal, mnuTest.isSelected());
			} else {
				pnlLector.ejecutar(this.codLocal, mnuTest.isSelected());
			}
		}
	}

	/**
	 * The selected or deselected state of the event is not checked. Switching items fires a
	 * deselect for the old item and then a select for the new one, so the last event sets the
	 * panels for the newly selected item.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == mnuEscritor){
			pnlLector.setVisible(false);
			pnlEscritor.setVisible(true);
		} else if (e.getSource() == mnuLector){
			pnlLector.setVisible(true);
			pnlEscritor.setVisible(false);
		} else if (e.getSource() == mnuTest){
			this.indicadorTest();
		}
	}
	
	private void indicadorTest(){
		// Only leaving test mode asks for confirmation. Answering No re-checks the item, which
		// runs this handler again with the item selected, so no second prompt appears. Closing the
		// dialog returns neither Yes nor No, so the item stays unchecked.
		if (!mnuTest.isSelected()){
			int rpta = JOptionPane.showConfirmDialog(this, "Seguro que desea ponerlo en modo producción", "Testeador de Interfaces", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (rpta == JOptionPane.NO_OPTION){
				mnuTest.setSelected(true);
			}
		}
	}
	
	private void seleccionarLocal(){
		String codigo = JOptionPane.showInputDialog(this, "Ingrese el código del local", "Testeador de Interfaces", JOptionPane.INFORMATION_MESSAGE);
		try	{
			// Any text Integer.parseInt accepts is kept exactly as typed, so "021" keeps its
			// leading zero; Cancel returns null, which also fails here and shows the error.
			Integer.parseInt(codigo);
			codLocal = codigo;
			this.setTitle(this.title + " Local: " + codLocal);
		} catch (Exception e){
			JOptionPane.showMessageDialog(this, "El Código de Local ingresado no es válido", "Testeador de Interfaces", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public static void main (String[] args) {
		
		try {			
			// The window is built inside the same try, so a failure setting the look and feel
			// means the window is never shown.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			Principal principal = new Principal();
			principal.setVisible(true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
