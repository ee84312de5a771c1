/*
 * Shows a list of rows in a modal dialog holding a table with one ID column and 101 value columns.
 * The caller builds the dialog, passes the rows to setDatos, then makes it visible.
 */
package ui;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class PanelTabla extends JDialog {

	private JScrollPane scroll = new JScrollPane();
	private JTable tabla = new JTable();
	private DefaultTableModel model = new DefaultTableModel();
	
	public PanelTabla(JFrame parent, String title, boolean modal) {
		super(parent, title, modal);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setSize(800,300);
		tabla.setModel(model);
		scroll.setViewportView(tabla);
		this.getContentPane().add(scroll, BorderLayout.CENTER);
		model.addColumn("ID Trans.");
		// Adds "Valor 1" through "Valor 101", which gives 102 columns counting the ID column.
		for(int i = 0; i < 101; i ++){
			model.addColumn("Valor "+(i+1)); 
		}
		model.fireTableStructureChanged();
		tabla.setRowSelectionAllowed(true);
		// With auto-resize off, the 102 columns keep their widths and the scroll pane scrolls
		// sideways.
		tabla.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tabla.repaint();
	}
	
	/**
	 * Appends one row per element, and each element must be an ArrayList or the cast throws; a
	 * second call adds its rows after the existing ones.
	 */
	public void setDatos(ArrayList datos){
		for(int i = 0; i < datos.size(); i++){
			ArrayList temp = (ArrayList)datos.get(i);
			model.addRow(temp.toArray());
		}
		model.fireTableDataChanged();
		tabla.repaint();
	}
	
}
