/*
 * Tests WriteFormat, which lays out header rows, their detail and condition rows, and an optional
 * identifier as a fixed-width text file following an XML definition. Most tests insert rows into
 * prueba_fila on a connection with autocommit off and read them back through prueba_filas, a
 * function returning a cursor over one group ordered by insertion. cerrar rolls these rows back,
 * so nothing persists between tests. escribir writes the definition to a temporary file, runs
 * WriteFormat on the test's own connection with commit off, and returns the output text.
 * escribeLaInterfazDelLocal instead uses the constructor that takes a local and the package
 * procedures.
 */
package report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Writes against the stand-in database of stubs/db.sh. The rule tests feed WriteFormat from
 * PRUEBA_FILAS(grupo), whose rows they insert on their own connection and roll back.
 */
public class WriteFormatTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    private Connection cnx;
    /**
     * Grows with each inserted row so that a group comes back in insertion order; JUnit creates a
     * new instance per test, so it restarts at 0.
     */
    private int orden;

    @Before
    public void conectar() throws Exception {
        cnx = DriverManager.getConnection(System.getProperty("cadena.conexion"));
        // Table and function are created before autocommit is turned off, so they persist while
        // the rows inserted later are rolled back; IF NOT EXISTS and OR REPLACE make this
        // repeatable.
        cnx.createStatement().execute(
            "CREATE TABLE IF NOT EXISTS prueba_fila (orden int, grupo varchar(20), c0 varchar(20), "
            + "c1 varchar(20), c2 varchar(20), c3 varchar(20), c4 varchar(20));"
            + "CREATE OR REPLACE FUNCTION prueba_filas(p_grupo varchar) RETURNS refcursor AS $$ "
            + "DECLARE c refcursor; BEGIN OPEN c FOR SELECT c0, c1, c2, c3, c4 FROM prueba_fila "
            + "WHERE grupo = p_grupo ORDER BY orden; RETURN c; END $$ LANGUAGE plpgsql");
        cnx.setAutoCommit(false);
    }

    @After
    public void cerrar() throws Exception {
        cnx.rollback();
        cnx.close();
    }

    private void fila(String grupo, String... valores) throws Exception {
        PreparedStatement ps = cnx.prepareStatement("INSERT INTO prueba_fila VALUES (?, ?, ?, ?, ?, ?, ?)");
        ps.setInt(1, orden++);
        ps.setString(2, grupo);
        for (int i = 0; i < 5; i++) {
            // Columns c0 to c4 take the values in order, and missing values are stored as NULL.
            ps.setString(i + 3, i < valores.length ? valores[i] : null);
        }
        ps.execute();
    }

    private int contarFilas() throws Exception {
        ResultSet rs = cnx.createStatement().executeQuery("SELECT count(*) FROM prueba_fila");
        rs.next();
        return rs.getInt(1);
    }

    /** Headers are the rows of group CAB; details come from group ":=0" and conditions from ":=1". */
    private String escribir(String xml, String procIdentificador, int maxLines, String paramsDetalle) throws Exception {
        File definicion = carpeta.newFile();
        Files.writeString(definicion.toPath(), "<templateInterface>" + xml + "</templateInterface>");
        // With header row D1, C1, h1, the detail parameter :=0 becomes D1 and the condition
        // parameter :=1 becomes C1; condition rows come out as foot lines.
        WriteFormat write = new WriteFormat(cnx, "ID", carpeta.getRoot() + "/", "salida.txt", "PRUEBA_FILAS(?)", "CAB",
            "PRUEBA_FILAS(?)", paramsDetalle, "PRUEBA_FILAS(?)", ":=1", definicion.getPath(), procIdentificador, maxLines);
        // Commit is off so that the rows inserted by fila stay uncommitted and cerrar can roll
        // them back.
        write.setWithCommit(false);
        write.imprimir();
        return Files.readString(new File(carpeta.getRoot(), "salida.txt").toPath());
    }

    /**
     * For example, linea("index='0' size='2'") gives <line><word index='0' size='2'/></line>.
     */
    private static String linea(String... palabras) {
        StringBuilder xml = new StringBuilder("<line>");
        for (String palabra : palabras) {
            xml.append("<word ").append(palabra).append("/>");
        }
        return xml.append("</line>").toString();
    }

    @Test
    public void escribeLaInterfazDelLocal() throws Exception {
        WriteFormat write = new WriteFormat("021", carpeta.getRoot() + "/", "PRUEBA.txt",
            "COPQ_FI_WPUUMS.GET_CABECERA_WPUUMS(?)", "11/01/2010", "COPQ_FI_WPUUMS.GET_DETALLE_WPUUMS(?,?,?,?,?,?,?)",
            "001;021;:=F#0;:=F#0;:=2;:=1;:=3", "", "", "stubs/WPUUMS.xml",
            "COPQ_CO_UTILITARIOS.GET_CO_LOCAL_SAP_ARRAY(?)", 0, true);
        write.imprimir();

        assertEquals("EDI_DC40  T021      PE01\n"
            + "E1WPU01   2010011101 PEN  VT\n"
            + "E1WPU02   000010000000000000100234000000003.00         23.70\n"
            + "E1WPU02   000020000000000000100567000000001.00          4.50\n"
            + "EDI_DC40  T021      PE01\n"
            + "E1WPU01   2010011102 USD  VT\n"
            + "E1WPU02   000010000000000000200011000000001.00         12.00\n",
            Files.readString(new File(carpeta.getRoot(), "PRUEBA.txt").toPath()));
        // Picks the most recently modified writer log in the logs folder, leaving out names that
        // contain XXX; the test fails if the folder holds no such log.
        File[] logs = new File("logs").listFiles((d, n) -> n.startsWith("writer") && !n.contains("XXX"));
        File ultimo = logs[0];
        for (File log : logs) {
            ultimo = log.lastModified() > ultimo.lastModified() ? log : ultimo;
        }
        assertTrue(Files.readString(ultimo.toPath()).contains("Parámetros de ejecución"));
        // Every connection WriteFormat opened for itself must be closed again.
        assertEquals(0, ReadFormatTest.sesionesAjenas(cnx));
    }

    @Test
    public void laLibreriaDejaElCommitAlLlamador() throws Exception {
        fila("CAB", "D1", "", "h1");
        fila("D1", "a");
        String salida = escribir("<head>" + linea("index='2' size='3'") + "</head><detail>"
            + linea("type='C' description='D' size='1'", "index='0' size='2'") + "</detail>", "", 0, ":=0");

        // Header column 2, h1, is padded to size 3 as "h1 "; the detail line is the constant D
        // followed by a padded to 2.
        assertEquals("h1 \nDa \n", salida);
        // WriteFormat neither closed nor committed the caller's connection: after the rollback
        // both inserted rows are gone.
        assertFalse(cnx.isClosed());
        cnx.rollback();
        assertEquals(0, contarFilas());
    }

    @Test
    public void paginaPorMaxLinesYPorIdentificador() throws Exception {
        fila("ID", "I");
        fila("CAB", "D1", "", "h1");
        fila("CAB", "D0", "", "h0");
        fila("CAB", "D2", "", "h2");
        fila("CAB", "D3", "", "h3");
        fila("D1", "a1");
        fila("D1", "a2");
        fila("D2", "b1");
        for (int i = 1; i <= 9; i++) {
            fila("D3", "c" + i);
        }
        String cabecera = "<head>" + linea("type='C' description='H' size='1'", "index='2' size='2'") + "</head>";
        String detalle = "<detail>" + linea("type='C' description='D' size='1'", "index='0' size='2'") + "</detail>";
        String identificador = "<identifier>" + linea("index='0' size='1'") + "</identifier>";

        // h0 has neither detail nor condition; h2 fits under h1's head; h3 does not fit, nor do its details
        assertEquals("Hh1\nDa1\nDa2\nDb1\nHh3\nDc1\nDc2\nDc3\nDc4\nHh3\nDc5\nDc6\nDc7\nDc8\nHh3\nDc9\n",
            escribir(cabecera + detalle, "", 5, ":=0"));
        assertEquals("I\nHh1\nDa1\nDa2\nI\nHh2\nDb1\nI\nHh3\nDc1\nDc2\nDc3\nI\nHh3\nDc4\nDc5\nDc6\nI\nHh3\nDc7\nDc8\nDc9\n",
            escribir(identificador + cabecera + detalle, "PRUEBA_FILAS(?)", 5, ":=0"));
    }

    @Test
    public void numeraSecuenciasYDependencias() throws Exception {
        fila("CAB", "D1", "C1", "h1");
        fila("CAB", "D2", "", "h2");
        fila("D1", "a1");
        fila("D1", "a2");
        fila("D2", "b1");
        fila("C1", "x");
        fila("C1", "y");
        String xml = "<head>" + linea("type='C' description='H' size='1'", "index='2' size='2'") + "</head>"
            + "<detail>" + linea("type='C' description='D' size='1'",
                "useSequence='true' factor='10' setTo='POS' size='3' char='0' align='D'")
            + linea("type='C' description='E' size='1'", "depends='true' dependsTo='pos' size='3' char='0' align='D'",
                "useSequence='true' size='2' char='0' align='D'") + "</detail>"
            + "<foot>" + linea("type='C' description='F' size='1'", "useSequence='true' size='2' char='0' align='D'",
                "depends='true' dependsTo='POS' size='3' char='0' align='D'", "depends='true' dependsTo='OTRO' size='1'")
            + "</foot><groupDepends><depends parent='POS'/></groupDepends>";

        // One counter numbers each useSequence word in the details: D gets 1 times factor 10 as
        // 010, E's word gets 02, the next row gives 030 and 04, and E repeats POS through
        // dependsTo pos. h2 starts again at 010. The foot numbers x and y as 01 and 02, prints 010
        // for POS, and prints 0 for the unset OTRO.
        assertEquals("Hh1\nD010\nE01002\nD030\nE03004\nF010010\nF020010\nHh2\nD010\nE01002\n",
            escribir(xml, "", 0, ":=0"));
    }

    @Test
    public void formateaPalabrasYParametros() throws Exception {
        fila("CAB", "20100111", "x", "12", "ABCDEFG", null);
        fila("11/01/2010", "d1");
        fila("x", "f1");
        String xml = "<head>" + linea("type='C' description='CAB' size='5'", "index='0' size='8'",
                "index='2' size='6' char='0' align='D'", "index='3' size='4' truncate='true'", "index='3' size='4'",
                "index='1' size='3' separator='true'", "index='4' size='2'") + "</head>"
            + "<detail>" + linea("type='C' description='D' size='1'", "index='0' size='3'") + "</detail>"
            + "<foot>" + linea("type='C' description='F' size='1'", "index='0' size='2'") + "</foot>";

        // The head reads CAB padded to 5, then 20100111, then 12 as 000012, then ABCD truncated.
        // ABCDEFG is kept whole without truncate. x is padded to 3 and followed by a comma for
        // separator, and NULL gives two spaces. :=F#0 turns 20100111 into group 11/01/2010.
        assertEquals("CAB  20100111000012ABCDABCDEFGx  ,  \nDd1 \nFf1\n", escribir(xml, "", 0, ":=F#0"));
    }

    @Test
    public void unaFallaBorraElArchivoYDeshace() throws Exception {
        fila("CAB", "D1", "", "h1");
        File salida = carpeta.newFile("salida.txt");
        Files.writeString(salida.toPath(), "anterior");
        try {
            // :=0;:=1 passes two values to a call with one placeholder, so writing fails; the
            // earlier salida.txt is deleted, and the count of 0 on the same connection shows the
            // caller's transaction was rolled back.
            escribir("<head>" + linea("index='2' size='3'") + "</head>", "", 0, ":=0;:=1");
            fail();
        } catch (Exception e) {
            assertFalse(salida.exists());
            assertEquals(0, contarFilas());
        }
    }
}
