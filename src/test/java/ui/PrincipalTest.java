/*
 * Builds the Swing windows Principal and PanelTabla and checks what they show: the title, the
 * Opciones menu switching between the writer and reader panels, and a table filled from rows read.
 * Components are found by type in the content pane rather than by name. Each window is disposed at
 * the end.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.Test;

/** Needs a display: the README runs the tests under Xvfb. */
public class PrincipalTest {

    /**
     * Returns the first component that is an instance of tipo, or null when none is.
     */
    private static Component buscar(Component[] componentes, Class<?> tipo) {
        for (Component componente : componentes) {
            if (tipo.isInstance(componente)) {
                return componente;
            }
        }
        return null;
    }

    @Test
    public void arrancaYCambiaDeModo() {
        Principal principal = new Principal();
        try {
            assertEquals("Testeador de Interfaces  Local: 021", principal.getTitle());
            JMenu opciones = principal.getJMenuBar().getMenu(0);
            assertEquals("Opciones", opciones.getText());
            Component[] paneles = principal.getContentPane().getComponents();
            Component escritor = buscar(paneles, PanelEscritor.class);
            Component lector = buscar(paneles, PanelLector.class);
            assertTrue(escritor.isVisible());
            assertFalse(lector.isVisible());
            // The third child of the content pane must be a container whose first button reads
            // Procesar.
            assertEquals("Procesar", ((JButton)buscar(((Container)paneles[2]).getComponents(), JButton.class)).getText());

            // doClick fires the item's action as a user click would; item 1 shows the reader and
            // hides the writer, and item 0 switches back.
            opciones.getItem(1).doClick();
            assertEquals("Leer Archivo", opciones.getItem(1).getText());
            assertTrue(lector.isVisible());
            assertFalse(escritor.isVisible());

            opciones.getItem(0).doClick();
            assertTrue(escritor.isVisible());
            assertFalse(lector.isVisible());
        } finally {
            // dispose runs even when an assertion fails, so the frame does not stay open for the
            // next test.
            principal.dispose();
        }
    }

    @Test
    public void muestraUnaFilaPorFilaLeida() {
        ArrayList datos = new ArrayList();
        datos.add(new ArrayList(List.of("1", "EDI_DC40  ", "T021")));
        datos.add(new ArrayList(List.of("2", "E1WPU01   ")));
        PanelTabla tabla = new PanelTabla(null, "Datos Registrados", true);
        tabla.setDatos(datos);
        JTable jtable = (JTable)((JScrollPane)tabla.getContentPane().getComponent(0)).getViewport().getView();

        assertEquals(2, jtable.getRowCount());
        // The table has 102 columns although the longest row holds only three values.
        assertEquals(102, jtable.getColumnCount());
        assertEquals("T021", jtable.getValueAt(0, 2));
        assertEquals("E1WPU01   ", jtable.getValueAt(1, 1));
        tabla.dispose();
    }
}
