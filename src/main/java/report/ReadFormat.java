package report;

import beans.Detail;
import beans.Foot;
import beans.Head;
import beans.Identifier;
import beans.Line;
import beans.TemplateInterfaceDocument;
import beans.Word;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;

import util.DBUtilitarios;
import util.Utilitarios;

public class ReadFormat {

    // Log de la clase
    private static Logger logger = Logger.getLogger("read.info");

    // Conexion a la BD
    private Connection cnx;
    
    // Procedimiento a ejecutar, sus parametros y archivo a leer
    private String nameProcedimiento;
    private String parametros;
    private String report;
    private String xmlName; //Template
     
    private int contadorLineas = 0;
    
    protected TemplateInterfaceDocument templateGlobal;
    
    private boolean test;

    /**
     * Constructor de la clase
     * Por defecto no usa la conexion de Test
     * @param pCodLocal
     * @param pReport
     * @param pNameProcedimiento
     * @param pParametros
     * @param pXmlName
     * @throws Exception
     */
    public ReadFormat(String pCodLocal,String pReport,String pNameProcedimiento,String pParametros, String pXmlName) throws Exception {
        // Uses the normal connection rather than the test one.
        this(pCodLocal,pReport,pNameProcedimiento,pParametros,pXmlName,false);
    }
    
    /**
     * Constructor de la clase, usado para correr la aplicacion
     * Esta puede se modificada tanto para el la cnx a Test o no
     * @param pCodLocal
     * @param pReport
     * @param pNameProcedimiento
     * @param pParametros
     * @param pXmlName
     * @param pTest
     * @throws Exception
     */
    public ReadFormat(String pCodLocal,String pReport,String pNameProcedimiento,String pParametros,String pXmlName,boolean pTest) throws Exception {
        
        // Each run gets its own log file, named with the current time in milliseconds.
        Utilitarios.loadLog("log4j.appender.read.File", "readXXX","read".concat(String.valueOf(new GregorianCalendar().getTime().getTime())));
        logger.info("***********************************************************************************************");
        
        this.test = pTest;
        
        // The connection is opened here for the local code, so building the object already needs
        // database access.
        if(test){
        	this.cnx = Utilitarios.getConnectionTest(pCodLocal); 
        }else {
        	 this.cnx = Utilitarios.getConnection(pCodLocal);
		}
        
        this.report= pReport;
        this.nameProcedimiento = pNameProcedimiento;
        this.parametros = pParametros;
        this.xmlName = pXmlName;
        
        logger.info("Parámetros de ejecución: ");
        logger.info("======================== ");
        logger.info("   Local:              " + pCodLocal);
        logger.info("   Modo:               " + test);
        logger.info("   report:             " + this.report);
        logger.info("   nameProcedimiento:  " + this.nameProcedimiento + " (" + parametros + ")");
        logger.info("   xmlName:            " + this.xmlName);
        logger.info("");
    }
    
    /**
     * Metodo para dividir los parametros ingresado para ejecutar los procedimientos almecenados
     * que esten divididos por el ";"
     * @param pParametros
     * @return
     */
    private ArrayList getParameters(String pParametros) {
    	return Utilitarios.splitString(pParametros, ";");
    }

    /**
     * Metodo que lee el archivo segun la estructura del xml y almacena sus lineas en la BD
     * @throws Exception
     */
    public void leer() throws Exception {
        BufferedReader br = null;
        try {
            String linea = "";
            //Seccion para obtener los objetos de XML (para su validacion con las lineas)
            logger.info("Inicio de Proceso: Obtener configuración del archivo XML");
            // When the XML cannot be read or parsed, parseXml rethrows the error, which sends the
            // run to the rollback in the catch.
            templateGlobal = getTemplateInterface();
            TemplateInterfaceDocument.TemplateInterface template = templateGlobal.getTemplateInterface();
            Identifier identificador = template.getIdentifier();
            Head head = template.getHead();
            Detail details = template.getDetail();
            Foot foots = template.getFoot();
            readLogDetalleXML(identificador, head, details, foots);
            logger.info("Fin de Proceso: Obtener configuración del archivo XML");

            //Seccion donde se lee el reporte para almacenar en la bd
            File file = new File(report);
            br = new BufferedReader(new FileReader(file));
            logger.info("Inicio de Proceso: Lectura del archivo: " + report);
            
            // La lectura termina al final del archivo o en la primera linea vacia
            while ((linea = br.readLine()) != null) {
                if (linea.trim().length() == 0) {
                	break;
				}
                
                // Each line goes to the first section whose line template's first-word description
                // is a prefix of it. The order is identifier, head, detail, foot. A line matching
                // no section is skipped without storing anything.
                if (isIdentifier(identificador, linea)) {
                    continue;
                }

                if (isHead(head, linea)) {
                    continue;
                }

                if (isDetail(details, linea)) {
                    continue;
                }

                if (isFoot(foots, linea)) {
                    continue;
                }
            }
            br.close();
            logger.info("Fin de Proceso: Lectura del archivo: " + report);
            
            //Seccion para consultar toda la tabla COTX_FI_TRANSACCION_SAP_T y almacenarla en un arraylist
            if (test) {
            	DBUtilitarios.executeSQLStoredProcedureArrayList(cnx, datos, "select * from COTX_FI_TRANSACCION_SAP_T ORDER BY ID_TRANSACCION");
            }
            
            //Ejecución de los procedimientos para generar data en las tablas de la BD
            DBUtilitarios.executeSQLStoredProcedure(cnx, nameProcedimiento, this.getParameters(parametros));
            
            
            logger.info("Se terminó de leer el archivo: " + report);
            
            // The inserts and the procedure are committed or rolled back together only if the
            // connection does not auto-commit. The file is deleted only once the commit is done.
            cnx.commit();
            logger.info("Se confirmó la información de la base de datos");

            //Eliminación del archivo
            File archivo = new File(report);
            if(archivo.exists()) {
            	archivo.delete();
            }
            logger.info("Se procede a eliminar el archivo: " + report);
            logger.info("***********************************************************************************************");
        } catch (Exception e) {
            // Any failure, including a parse or slicing error, rolls back and is rethrown to the
            // caller after logging.
            if (br != null) {
                br.close();
            }
            cnx.rollback();
            logger.info("Problemas al leer el archivo: " + report,e);
            logger.info("***********************************************************************************************");
            throw e;
        } finally {
            cnx.close();
        }

    }

    /**
     * Leer el Identifier, Head, Detail y Foot
     * @param pIdentificador
     * @param pHead
     * @param pDetails
     * @param pFoots
     */
    private void readLogDetalleXML(Identifier pIdentificador, Head pHead, Detail pDetails, Foot pFoots) {
        // A missing section is logged as zero lines and is simply never matched while reading.
        if (pIdentificador != null) {
            logger.info("   - Líneas del Identificador: " + pIdentificador.getLineArray().length);
        } else {
            logger.info("   - Líneas del Identificador: 0");
        }

        if (pHead != null) {
            logger.info("   - Líneas de la cabecera: " + pHead.getLineArray().length);
        } else {
            logger.info("   - Líneas de la cabecera: 0");
        }

        if (pDetails != null) {
            logger.info("   - Líneas del detalle: " + pDetails.getLineArray().length);
        } else {
            logger.info("   - Líneas del detalle: 0");
        }

        if (pFoots != null) {
            logger.info("   - Líneas de las condiciones: " + pFoots.getLineArray().length);
        } else {
            logger.info("   - Líneas de las condiciones: 0");
        }
    }

    /**
     * Metodo para verificar si la linea leida es el identificador en el xml
     * @param pIdentificador
     * @param pLinea
     * @return
     * @throws Exception
     */
    private boolean isIdentifier(Identifier pIdentificador, String pLinea) throws Exception {
        if (pIdentificador == null) {
            return false;
        }

        // Only the first identifier line is tried. Every template line is expected to have at
        // least one word.
        if (pLinea.startsWith(pIdentificador.getLineArray(0).getWordArray(0).getDescription())) {
            decodificaLinea(pIdentificador.getLineArray(0), pLinea);
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Metodo para verificar si la linea leida es el header en el xml
     * @param pHead
     * @param pLinea
     * @return
     * @throws Exception
     */
    private boolean isHead(Head pHead, String pLinea) throws Exception {
        if (pHead == null) {
            return false;
        }

        for (int i = 0; i < pHead.getLineArray().length; i++) {
            if (pLinea.startsWith(pHead.getLineArray(i).getWordArray(0).getDescription())) {
                decodificaLinea(pHead.getLineArray(i), pLinea);
                return true;
            }
        }

        return false;
    }
    
    /**
     * Metodo para verificar si la linea leida es el detail en el xml
     * @param pDetails
     * @param pLinea
     * @return
     * @throws Exception
     */
    private boolean isDetail(Detail pDetails, String pLinea) throws Exception {
        if (pDetails == null) {
            return false;
        }

        for (int i = 0; i < pDetails.getLineArray().length; i++) {
            if (pLinea.startsWith(pDetails.getLineArray(i).getWordArray(0).getDescription())) {
                decodificaLinea(pDetails.getLineArray(i), pLinea);
                return true;
            }
        }

        return false;
    }

    /**
     * Metodo para verificar si la linea leida es el foot en el xml
     * @param pFoots
     * @param pLinea
     * @return
     * @throws Exception
     */
    private boolean isFoot(Foot pFoots, String pLinea) throws Exception {
        if (pFoots == null) {
            return false;
        }
        
        for (int i = 0; i < pFoots.getLineArray().length; i++) {
            if (pLinea.startsWith(pFoots.getLineArray(i).getWordArray(0).getDescription())) {
                decodificaLinea(pFoots.getLineArray(i), pLinea);
                return true;
            }
        }

        return false;
    }
    
    /**
     * Este metodo es para decodificar la linea leido.
     * Divide la linea leida palabra por palabra y lo almacena en la tabla con un identificador
     * @param pLine
     * @param pLinea
     * @throws Exception
     */
    private void decodificaLinea(Line pLine, String pLinea) throws Exception {
        Word[] words = pLine.getWordArray();
        int contador = 0;
        String values = "";
        String campos = "";
        // Marcadores y valores para la sentencia parametrizada
        String marcas = "";
        ArrayList<String> valores = new ArrayList<>();
        
        // The line is cut into fixed-width fields in template order, each starting where the
        // previous one ended. With word sizes 3, 5 and 4 and the line "ABC12345XY", the values are
        // "ABC", "12345" and "XY". The last word always takes whatever is left of the line.
        for (int i=0; i<words.length; i++) {
            values = values.concat("DE_VALOR_").concat(Utilitarios.completeString(String.valueOf(i+1),3,"0","D")).concat(",");
            marcas = marcas.concat("?,");
            
            if (i == words.length - 1) {
                if (contador > pLinea.length()){
                    campos = campos.concat("' ',");
                    valores.add(" ");
                }else {
                	campos = campos.concat("'").concat(pLinea.substring(contador,pLinea.length())).concat("',");
                	valores.add(pLinea.substring(contador,pLinea.length()));
				}
            } else {
                Word tmpWord = words[i + 1];

                // A field may run past the end of the line only when the next word is optional. It
                // is then cut short, or stored as " " once the offset is already beyond the end.
                // Otherwise a line too short for its fields throws here, and leer rolls back the
                // whole file.
                if (tmpWord.getOpcional()) {
                    if (contador > pLinea.length()) {
                        campos = campos.concat("' ',");
                        valores.add(" ");
                    } else if (contador + words[i].getSize() > pLinea.length()) {
                        campos = campos.concat("'").concat(pLinea.substring(contador,pLinea.length())).concat("',");
                        valores.add(pLinea.substring(contador,pLinea.length()));
                    } else {
                        campos = campos.concat("'").concat(pLinea.substring(contador,contador + words[i].getSize())).concat("',");
                        valores.add(pLinea.substring(contador,contador + words[i].getSize()));
                    }
                } else {
                    campos = campos.concat("'").concat(pLinea.substring(contador, contador + words[i].getSize())).concat("',");
                    valores.add(pLinea.substring(contador, contador + words[i].getSize()));
                }
            }

            contador = contador + words[i].getSize();
        }
        
        // Each of these strings drops its trailing comma. A template line with no words leaves
        // them empty, and the substring to length -1 throws.
        values = values.substring(0,values.length()-1);
        campos = campos.substring(0,campos.length()-1);
        marcas = marcas.substring(0,marcas.length()-1);
        
        logger.info("   Linea ".concat(String.valueOf(contadorLineas)).concat(":  ").concat(campos));
        contadorLineas++;
        //COTX_FI_TRANSACCION_SAP_T
        PreparedStatement statement = cnx.prepareStatement("INSERT INTO COTX_FI_TRANSACCION_SAP_T (ID_TRANSACCION,".concat(values).concat(") VALUES (").concat(String.valueOf(contadorLineas)).concat(",").concat(marcas).concat(")"));
        // Only the values in valores are bound as parameters. The quoted text in campos is used
        // only for the log line.
        for (int i = 0; i < valores.size(); i++) {
            statement.setString(i + 1, valores.get(i));
        }
        statement.execute();
        statement.close();
    }
    
    /**
     * Metodo para obtener el XML
     * @return
     */
    private TemplateInterfaceDocument getTemplateInterface() throws XmlException, IOException {
        return parseXml(xmlName);
    }
    
    /**
     * Metodo para parsear el archivo XML
     * @param xmlFilePath
     * @return
     */
    private TemplateInterfaceDocument parseXml(String xmlFilePath) throws XmlException, IOException {
        File poFile = new File(xmlFilePath);
        TemplateInterfaceDocument poDoc = null;

        try {
            poDoc = TemplateInterfaceDocument.Factory.parse(poFile);
        } catch (XmlException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        
        return poDoc;
    }

    // Variable para obtener el dato almacenado del resulset de la consulta
    private ArrayList datos = new ArrayList();
    
    public ArrayList getDatos() {
       	return datos;
    }
    
    public static void main(String[] args) {

    }
}
