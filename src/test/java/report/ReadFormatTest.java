/*
 * Tests ReadFormat, which cuts each line of a text file into fields according to an XML definition
 * of identifier, head, detail and foot lines, numbers the resulting rows, hands them to the
 * database procedure and then deletes the file. Failures while cutting or while committing must
 * leave the file in place. Each test starts from empty tables through limpiar and builds its files
 * in a temporary folder through leer. Results are checked both through getDatos and through
 * queries on separate connections opened from the system property cadena.conexion.
 */
package report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reads in test mode against the stand-in database of stubs/db.sh, whose procedure
 * COPQ_FI_WPUUMS.PROCESA_WPUUMS moves the rows read to FI_TRANSACCION_LEIDA.
 */
public class ReadFormatTest {

    /**
     * A fresh folder per test keeps the fixed names interfaz.txt and definicion.xml created by
     * leer from clashing between tests.
     */
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    @Before
    public void limpiar() throws Exception {
        try (Connection cnx = DriverManager.getConnection(System.getProperty("cadena.conexion"))) {
            // Both tables are emptied before each test because the count assertions expect only
            // the rows of the current test; the two statements run in one execute call.
            cnx.createStatement().execute("DELETE FROM cotx_fi_transaccion_sap_t; DELETE FROM fi_transaccion_leida");
        }
    }

    /**
     * Returns the first column of the first row; callers pass single-value aggregates, so the
     * result of rs.next() is not checked.
     */
    private static String consultar(String sql) throws Exception {
        try (Connection cnx = DriverManager.getConnection(System.getProperty("cadena.conexion"))) {
            ResultSet rs = cnx.createStatement().executeQuery(sql);
            rs.next();
            return rs.getString(1);
        }
    }

    /** Sessions on the database besides the one asking, once those closed have had five seconds to go. */
    static int sesionesAjenas(Connection cnx) throws Exception {
        int sesiones = 0;
        // At most 50 polls 100 ms apart, about five seconds; the last count is returned, so a
        // session still open after that gives a nonzero result.
        for (int i = 0; i < 50; i++) {
            ResultSet rs = cnx.createStatement().executeQuery(
                "SELECT count(*) FROM pg_stat_activity WHERE datname = current_database() AND pid <> pg_backend_pid()");
            rs.next();
            sesiones = rs.getInt(1);
            if (sesiones == 0) {
                break;
            }
            Thread.sleep(100);
        }
        return sesiones;
    }

    /** Descriptors of this process still open on the file. */
    private static long abiertos(File archivo) throws Exception {
        // Reads the links under /proc/self/fd, so it works only where that directory exists, such
        // as on Linux; a descriptor that cannot be read as a link while listing is counted as not
        // open.
        try (Stream<Path> descriptores = Files.list(Path.of("/proc/self/fd"))) {
            return descriptores.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().startsWith(archivo.getPath());
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }

    private ReadFormat leer(String texto, String xml) throws Exception {
        File archivo = carpeta.newFile("interfaz.txt");
        Files.writeString(archivo.toPath(), texto);
        // A value ending in .xml is used as the path of an existing definition, such as
        // stubs/WPUUMS.xml; anything else is body text wrapped in templateInterface.
        if (!xml.endsWith(".xml")) {
            File definicion = carpeta.newFile("definicion.xml");
            Files.writeString(definicion.toPath(), "<templateInterface>" + xml + "</templateInterface>");
            xml = definicion.getPath();
        }
        ReadFormat read = new ReadFormat("021", archivo.getPath(), "COPQ_FI_WPUUMS.PROCESA_WPUUMS(?)", "021", xml, true);
        // leer() performs the whole read, so the returned object serves only to inspect getDatos
        // afterwards.
        read.leer();
        return read;
    }

    /** The first columns of each row listed: ID_TRANSACCION, DE_VALOR_001, ... */
    private static List<List<Object>> filas(ArrayList datos, int columnas) {
        List<List<Object>> filas = new ArrayList<>();
        for (Object fila : datos) {
            // subList gives a view of the row rather than a copy, which is enough for equality
            // checks; a row shorter than columnas throws IndexOutOfBoundsException.
            filas.add(((ArrayList<Object>)fila).subList(0, columnas));
        }
        return filas;
    }

    @Test
    public void leeElArchivoALaBaseDeDatos() throws Exception {
        ReadFormat read = leer("EDI_DC40  T021      PE01\n"
            + "E1WPU01   2010011101 PEN  VT\n"
            + "E1WPU02   000010000000000000100234000000003.00         23.70\n", "stubs/WPUUMS.xml");

        // Each row starts with its sequence number 1, 2, 3, followed by the cut fields; the header
        // line yields an empty fifth value.
        assertEquals(List.of(List.of("1", "EDI_DC40  ", "T021      ", "PE01", ""),
            List.of("2", "E1WPU01   ", "20100111", "01 ", "PEN  "),
            List.of("3", "E1WPU02   ", "000010", "000000000000100234", "000000003.00")), filas(read.getDatos(), 5));
        // The sixth column keeps its leading spaces, so fields are not trimmed.
        assertEquals("         23.70", ((ArrayList)read.getDatos().get(2)).get(5));
        // The result reads as local, a space, then count: all three rows reached the table under
        // local 021, and the staging table ends empty.
        assertEquals("021 3", consultar("SELECT string_agg(DISTINCT cod_local, ',') || ' ' || count(*) FROM fi_transaccion_leida"));
        assertEquals("0", consultar("SELECT count(*) FROM cotx_fi_transaccion_sap_t"));
        // After a successful read the input file is gone, no descriptor on it stays open, and
        // every connection ReadFormat opened has been closed.
        assertFalse(new File(carpeta.getRoot(), "interfaz.txt").exists());
        assertEquals(0, abiertos(new File(carpeta.getRoot(), "interfaz.txt")));
        try (Connection cnx = DriverManager.getConnection(System.getProperty("cadena.conexion"))) {
            assertEquals(0, sesionesAjenas(cnx));
        }
    }

    @Test
    public void cortaCadaLineaPorSuSeccion() throws Exception {
        String linea = "<line><word description='%s' size='1'/><word size='3'/>"
            + "<word size='4' opcional='true'/><word size='5' opcional='true'/></line>";
        String xml = "<identifier>" + String.format(linea, "ABC") + "</identifier>"
            + "<head><line><word description='AB' size='2'/><word size='1'/></line></head>"
            + "<detail>" + String.format(linea, "A") + "</detail>"
            + "<foot><line><word description='F' size='2'/><word size='2'/></line></foot>";
        // ABC123 and ABxyz are cut as identifier and head although they also start with the
        // detail's A. Z no se lee matches no section and gives no row. Nothing after the foot line
        // FFgg, neither the empty line nor A999, becomes a row.
        ReadFormat read = leer("ABC123\nABxyz\nZ no se lee\nA1234567XY\nA123\nFFgg\n\nA999\n", xml);

        // Row 1 shows an optional word of size 4 cut short to the two characters left, 23; row 2
        // has a head of only two words, so its further columns are empty.
        assertEquals(List.of(List.of("1", "A", "BC1", "23", " "),
            List.of("2", "AB", "xyz", "", ""),
            List.of("3", "A", "123", "4567", "XY"),
            List.of("4", "A", "123", "", " "),
            List.of("5", "FF", "gg", "", "")), filas(read.getDatos(), 5));
    }

    @Test
    public void unaFallaDeshaceYConservaElArchivo() throws Exception {
        try {
            // The second line, H12, is shorter than the three required words of 1, 4 and 1
            // characters, so cutting throws StringIndexOutOfBoundsException; no row of the valid
            // first line remains and the file is kept.
            leer("H12345\nH12\n", "<head><line><word description='H' size='1'/><word size='4'/><word size='1'/></line></head>");
            fail();
        } catch (StringIndexOutOfBoundsException e) {
            assertEquals("0", consultar("SELECT count(*) FROM cotx_fi_transaccion_sap_t"));
            assertTrue(new File(carpeta.getRoot(), "interfaz.txt").exists());
        }
    }

    @Test
    public void unCommitFallidoConservaElArchivo() throws Exception {
        try (Connection cnx = DriverManager.getConnection(System.getProperty("cadena.conexion"))) {
            // Both lines reach FI_TRANSACCION_LEIDA with the same local, which the commit refuses.
            cnx.createStatement().execute("ALTER TABLE fi_transaccion_leida ADD CONSTRAINT un_local UNIQUE (cod_local) "
                + "DEFERRABLE INITIALLY DEFERRED");
            // The deferred constraint lets the procedure's inserts succeed and fails only at
            // commit, so this checks that the file survives a commit that throws SQLException.
            try {
                leer("H1\nH2\n", "<head><line><word description='H' size='1'/><word size='1'/></line></head>");
                fail();
            } catch (SQLException e) {
                assertTrue(new File(carpeta.getRoot(), "interfaz.txt").exists());
            } finally {
                // Dropped in finally so a failing assertion does not leave the constraint in place
                // for later tests, which insert several rows with local 021.
                cnx.createStatement().execute("ALTER TABLE fi_transaccion_leida DROP CONSTRAINT un_local");
            }
        }
    }
}
