package report;

import beans.Depends;
import beans.Detail;
import beans.Foot;
import beans.GroupDepends;
import beans.Head;
import beans.Identifier;
import beans.Line;
import beans.Log;
import beans.TemplateInterfaceDocument;
import beans.Word;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import oracle.jdbc.OracleDriver;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;

import util.DBUtilitarios;
import util.Utilitarios;

/**
 * El objetivo de esta clase es crear una interfaz (archivo .txt) de acuerdo
 * a los resultados obtenidos de las sentencias SQL y la configuración del
 * archivo XML. Para ello se trabaja con un objeto de la clase Connection para
 * la conexión a la base de datos, además las sentencias se ejecutan a través 
 * de Stored Procedures que permiten pasar parametros y/o obtener resultados 
 * de un select. 
 * 
 * Secuencia de Uso:
 * 1. Crear el constructor con los parametros a usar
 * 2. Llamar al método imprimir
 * 3. Dejar de referenciar a la instancia.
 * 
 * El commit sólo se realiza si withCommit es true (por defecto), se puede
 * desactivar a través de setWithCommit.
 */
public class WriteFormat {    
    private static Logger logger = Logger.getLogger("writer.info");
    
    private Connection cnx;
    private String nameReport;
    private String nameProcHeader;
    private String nameProcDetail;
    private String nameProcCondition;    
    private String nameProcIdentifier;
    private String parametrosHeader;
    private String parametrosDetails;
    private String parametrosCondition;
    private String rootFile;
    private String xmlName;
    private int maxLines;
    private PrintWriter salida;
    protected List fileLine;
    private Depends[] depends;
    protected TemplateInterfaceDocument templateGlobal;
    private int secuencial = 0;
    private ArrayList paramsIdentifier;
    private boolean withCommit = true;
    // true when the connection was opened by this class, which then closes it
    private boolean cnxPropia = false;
    
    /**
     * Constructor que obtiene la conexión del local (sin modo de prueba).
     * @param pCodLocal
     * @param pRootFile
     * @param pNameReport
     * @param pNameProcHeader
     * @param pParamsHeader
     * @param pNameProcDetail
     * @param pParamsDetail
     * @param pNameProcCondition
     * @param pParamsCondition
     * @param pXmlName
     * @param pNameProcIdentifier
     * @param pMaxLines
     * @throws Exception
     */    
    public WriteFormat(String pCodLocal, String pRootFile, String pNameReport, String pNameProcHeader, 
                       String pParamsHeader, String pNameProcDetail, String pParamsDetail, String pNameProcCondition,
                       String pParamsCondition, String pXmlName, String pNameProcIdentifier, int pMaxLines) throws Exception {
        // Delegates with test mode off.
        this(pCodLocal,pRootFile,pNameReport,pNameProcHeader,
             pParamsHeader,pNameProcDetail,pParamsDetail,pNameProcCondition,
             pParamsCondition,pXmlName,pNameProcIdentifier, pMaxLines, false);
    }
    
    /**
     * Constructor que usa la conexión indicada (sin modo de prueba).
     * @param pCnx
     * @param pCodLocal
     * @param pRootFile
     * @param pNameReport
     * @param pNameProcHeader
     * @param pParamsHeader
     * @param pNameProcDetail
     * @param pParamsDetail
     * @param pNameProcCondition
     * @param pParamsCondition
     * @param pXmlName
     * @param pNameProcIdentifier
     * @param pMaxLines
     * @throws Exception
     */    
    public WriteFormat(Connection pCnx, String pCodLocal, String pRootFile, String pNameReport, String pNameProcHeader, 
                       String pParamsHeader, String pNameProcDetail, String pParamsDetail, String pNameProcCondition,
                       String pParamsCondition, String pXmlName, String pNameProcIdentifier, int pMaxLines) throws Exception {
        // Delegates with test mode off, keeping the caller's connection.
        this(pCnx, pCodLocal, pRootFile, pNameReport, pNameProcHeader, 
             pParamsHeader, pNameProcDetail, pParamsDetail, pNameProcCondition,
             pParamsCondition, pXmlName, pNameProcIdentifier, pMaxLines, false);
    }    
    
    public WriteFormat(String pCodLocal, String pRootFile, String pNameReport, String pNameProcHeader, 
                       String pParamsHeader, String pNameProcDetail, String pParamsDetail, String pNameProcCondition,
                       String pParamsCondition, String pXmlName, String pNameProcIdentifier, int pMaxLines, boolean pTest) throws Exception {
        
        // Cargar el archivo Log.
        Utilitarios.loadLog("log4j.appender.writer.File","writerXXX","writer" +new GregorianCalendar().getTime().getTime());        
        
        // Pequeño decorado :X
        logger.info("***********************************************************************************************");
        
        // Si es de Test se debe usar la conexión de prueba
        if (pTest) {
            // Test mode takes its connection from getConnectionTest for the same local code.
            cnx = Utilitarios.getConnectionTest(pCodLocal);
        } else {
            cnx = Utilitarios.getConnection(pCodLocal);
        }
        cnxPropia = true;
        
        this.rootFile = pRootFile;
        this.nameReport = pNameReport;
        this.nameProcHeader = pNameProcHeader;
        this.nameProcDetail = pNameProcDetail;
        this.nameProcCondition = pNameProcCondition;
        this.nameProcIdentifier = pNameProcIdentifier;
        this.parametrosHeader = pParamsHeader;
        this.parametrosDetails = pParamsDetail;
        this.parametrosCondition = pParamsCondition;
        this.xmlName = pXmlName;
        this.maxLines = pMaxLines;
        // The identifier data is read once, when the object is built, and the same row is used for
        // every identifier block.
        try {
            this.paramsIdentifier = getIdentifier(pCodLocal);
        } catch (Exception e) {
            cnx.close();
            throw e;
        }
        // Every output line is kept in memory and written to disk only at the end, by
        // generateFile.
        this.fileLine = new ArrayList();        
        logger.info("Parámetros de ejecución: ");
        logger.info("======================== ");
        logger.info("   Local:              " + pCodLocal);
        logger.info("   Modo:               " + pTest);
        logger.info("   rootFile:           " + rootFile);
        logger.info("   nameReport:         " + nameReport);
        logger.info("   nameProcHeader:     " + nameProcHeader + " (" + parametrosHeader + ")");
        logger.info("   nameProcDetail:     " + nameProcDetail + " (" + parametrosDetails + ")");
        logger.info("   nameProcCondition:  " + nameProcCondition + " (" + parametrosCondition + ")");
        logger.info("   nameProcIdentifier: " + nameProcIdentifier);
        logger.info("   xmlName:            " + xmlName);
        logger.info("   maxLines:           " + maxLines);
        
        // Salto de línea para separar los parametros de los hilos de ejecución.
        logger.info("");
    }
    
      public WriteFormat(Connection pCnx, String pCodLocal, String pRootFile, String pNameReport, String pNameProcHeader, 
                       String pParamsHeader, String pNameProcDetail, String pParamsDetail, String pNameProcCondition,
                       String pParamsCondition, String pXmlName, String pNameProcIdentifier, int pMaxLines, boolean pTest) throws Exception {
        
        // Cargar el archivo Log.
        Utilitarios.loadLog("log4j.appender.writer.File","writerXXX","writer" +new GregorianCalendar().getTime().getTime());
                
        // Pequeño decorado :X
        logger.info("***********************************************************************************************");
        logger.info("Cadena de conexion seteada desde el inkventa");
        // The caller's connection is used as given; pTest is only written to the log in this
        // constructor.
        cnx = pCnx;
        
        this.rootFile = pRootFile;
        this.nameReport = pNameReport;
        this.nameProcHeader = pNameProcHeader;
        this.nameProcDetail = pNameProcDetail;
        this.nameProcCondition = pNameProcCondition;
        this.nameProcIdentifier = pNameProcIdentifier;
        this.parametrosHeader = pParamsHeader;
        this.parametrosDetails = pParamsDetail;
        this.parametrosCondition = pParamsCondition;
        this.xmlName = pXmlName;
        this.maxLines = pMaxLines;
        this.paramsIdentifier = getIdentifier(pCodLocal);
        this.fileLine = new ArrayList();        
        logger.info("Parámetros de ejecución: ");
        logger.info("======================== ");
        logger.info("   Local:              " + pCodLocal);
        logger.info("   Modo:               " + pTest);
        logger.info("   rootFile:           " + rootFile);
        logger.info("   nameReport:         " + nameReport);
        logger.info("   nameProcHeader:     " + nameProcHeader + " (" + parametrosHeader + ")");
        logger.info("   nameProcDetail:     " + nameProcDetail + " (" + parametrosDetails + ")");
        logger.info("   nameProcCondition:  " + nameProcCondition + " (" + parametrosCondition + ")");
        logger.info("   nameProcIdentifier: " + nameProcIdentifier);
        logger.info("   xmlName:            " + xmlName);
        logger.info("   maxLines:           " + maxLines);
        
        // Salto de línea para separar los parametros de los hilos de ejecución.
        logger.info("");
    }
      
    /**
     * Método principal, crea la interfaz a través de las sentencias SQL y a
     * la configuración del archivo XML.
     * 
     * No se imprimen aquellas cabeceras que no tienen detalle ni condiciones.
     * 
     * @throws Exception
     */
    public void imprimir() throws Exception {        
        try {
            // Recuperar la(s) cabecera(s) desde la base de datos.
            logger.info("Inicio de Proceso: Obtener cabecera");
            ArrayList cabecera = getHeaders();
            logger.info("Fin de Proceso: Obtener cabecera (Total de Datos: " + cabecera.size() + ")");
            
            // Obtener el XML, tener en cuenta que se usa el subconjunto 
            // TemplateInterfaceDocument, para poder usar las clases respectivas que
            // facilitan el mapeo del XML.
            logger.info("Inicio de Proceso: Obtener configuración del archivo XML");
            // The XML is read after the headers are fetched, so a wrong header procedure fails
            // before the file is parsed.
            this.templateGlobal = getTemplateInterface();
            TemplateInterfaceDocument.TemplateInterface template = templateGlobal.getTemplateInterface();
            Identifier identificador = template.getIdentifier();
            Head head = template.getHead();
            Detail details = template.getDetail();
            Foot foots = template.getFoot();
            Log logWords = template.getLog();
            
            // Mostrar la información del XML en el archivo LOG
            readLogDetalleXML(identificador, head, details, foots, logWords);
            logger.info("Fin de Proceso: Obtener configuración del archivo XML");
            
            // Guardar las dependencias de las secuencias
            logger.info("Inicio de Proceso: Guardado de dependencias");
            // The depends entries are taken from the XML once and then reused for every header.
            saveDepends(template);
            logger.info("Fin de Proceso: Guardado de dependencias");
            
            int totalLineasCabecera = 0;
            int totalLineas = 0;
            // When the XML defines an identifier, every printed header starts a new page with its
            // own identifier, and maxLines only splits details and conditions inside that header.
            boolean identificadorPorCabecera = identificador != null;
            
            // Se recorre todas las cabeceras encontradas                        
            logger.info("Recorriendo la(s) cabecera(s): ");
            
            for (int i = 0; i < cabecera.size(); i++) {
                logger.info("Cabecera en análisis " + getLogCabecera((ArrayList)cabecera.get(i),logWords));
                
                // Por cada cabecera se recupera el detalle y la condición, para ello se le pasa
                // el objeto ArrayList de la cabecera.
                ArrayList detalles = getDetails((ArrayList)cabecera.get(i));
                logger.info("   - Se obtuvo el detalle de la cabecera (Total de Datos: " + detalles.size() + ")");
                ArrayList conditions = getConditions((ArrayList)cabecera.get(i));
                logger.info("   - Se obtuvo la condición de la cabecera (Total de Datos: " + conditions.size() + ")");
                
                // Si se no se encontró detalle ni condiciones, no se debe de imprimir
                if (detalles.size() == 0 && conditions.size() == 0) {
                    // A header with neither details nor conditions writes no identifier and no
                    // head, and the line count is left as it was.
                    logger.info("NOTA: No se imprimen esta cabecera debido a que no tiene detalle ni condiciones");    
                } 
                // La condición de que está dentro del else es para los casos en donde si
                // existe datos para el detalle y/o la condición
                else {                
                    // Lines the whole header block can take: identifier + head + details × detail
                    // lines + conditions × foot lines. With 1 identifier line, 2 head lines, 3
                    // details of 1 line and 2 conditions of 2 lines, that is 1 + 2 + 3 + 4 = 10.
                    totalLineasCabecera = getCantidadLineas(identificador, head, details, foots, detalles.size(), conditions.size());
                    
                    // El total de lineas se inicializa en cada iteración, es decir se debe de 
                    // contar desde cero.
                    if (identificadorPorCabecera) {
                        addIdentificador(identificador, (ArrayList)cabecera.get(i), head);
                        totalLineas = 0;
                    } else {                    
                        // Si se ha definido maxLines entonces se debe de usar para las 
                        // condiciones de saltos de página (divisor de super datos).
                        if (maxLines != 0) {
                            // El total de líneas registradas más el total de líneas que contiene la cabecera y aquellas lineas que 
                            // podrian almacenar el detalle sea mayor al marcado entonces se debe de colocar el identificador.
                            if (totalLineas+totalLineasCabecera > maxLines) {
                                // The whole block would not fit in what is left of the page, so a
                                // new identifier and head start a new page. With maxLines 50, 45
                                // lines used and a block of 10, 55 > 50 starts a page.
                                addIdentificador(identificador, (ArrayList)cabecera.get(i), head);
                                totalLineas = 0;
                            }
                            // Si no hay registros entonces el total de líneas debe de ser cero.
                            else if (totalLineas == 0) {
                                // A count of zero means nothing has been written yet, so the file
                                // must open with the identifier and head.
                                addIdentificador(identificador, (ArrayList)cabecera.get(i), head);
                                totalLineas = 0;
                            }
                        } else {
                            addIdentificador(identificador, (ArrayList)cabecera.get(i), head);
                            totalLineas = 0;
                        }
                    }
                    
                    // Identificador: Si no hay identificador no se debe de incrementar
                    // el total de líneas
                    if (identificador != null) {
                        // The identifier lines are counted only when the XML has that section.
                        totalLineas += identificador.getLineArray().length;
                    }
                    totalLineas += head.getLineArray().length;                                                  
                    
                    // Si no hay detalle configurado entonces no se debe imprimir.
                    // Detalle: Iterar por los datos de detalle y colocar al final del
                    // archivo
                    if (details != null) {                
                        for (int j = 0; j < detalles.size(); j++) {
                            // Si la cantidad de registros junto a las lineas pasa de la configuración
                            // y maxLines es diferente de cero entonces se debe de agregar el identificador
                            if (totalLineas + details.getLineArray().length > maxLines && maxLines != 0) {
                                addIdentificador(identificador, (ArrayList)cabecera.get(i), head);
                                totalLineas = getCantidadLineas(identificador, head, details, foots, 0, 0);
                            }
                            addLineToFile(details.getLineArray(), (ArrayList)detalles.get(j));
                            totalLineas += details.getLineArray().length;
                        }
                        logger.info("   - Se terminó de imprimir el detalle de la cabecera");
                    }
                    
                    // Si no hay condiciones configuradas entonces no se debe imprimir.
                    // Condición: Iterar por los datos de condición y colocarlos al final del
                    // archivo
                    if (foots != null) {
                        // The counter and the depends values are reset before the conditions, so
                        // condition numbering starts again at 1 × factor, apart from the detail
                        // numbering.
                        secuencial = 0;
                        reiniciarSecuencias();
                        for (int j = 0; j < conditions.size(); j++) {
                            // Si la cantidad de registros junto a las lineas pasa de la configuración
                            // y maxLines es diferente de cero entonces se debe de agregar el identificador
                            if (totalLineas + foots.getLineArray().length > maxLines && maxLines != 0) {
                                addIdentificador(identificador, (ArrayList)cabecera.get(i), head);                            
                                totalLineas = getCantidadLineas(identificador, head, details, foots, 0, 0);
                            }
                            addLineToFile(foots.getLineArray(), (ArrayList)conditions.get(j));      
                            totalLineas += foots.getLineArray().length;                                                        
                        }
                        logger.info("   - Se terminó de imprimir las condiciones de la cabecera");
                    }
                }
            }
            
            // Una vez que se haya guardado la lista con las lineas permitidas 
            // se debe de guardar la lista en un archivo .txt
            generateFile(rootFile,nameReport);
            logger.info("Se generó el archivo: " + rootFile+nameReport);
            
            if (withCommit) {
                // The commit comes only after the file is written, so database changes are
                // confirmed only once the file exists.
                cnx.commit();
            }
            
            logger.info("Se confirmó la información de la base de datos");
            logger.info("Se terminó el proceso satisfactoriamente");
            
            // Pequeño decorado :X
            logger.info("***********************************************************************************************");
                        
        } catch (Exception e) {
            // Eliminando el archivo
            File file = new File(rootFile+nameReport);
            if (file.exists()) {
                file.delete();
            }            
            
            cnx.rollback();
            logger.info("Problemas al generar el archivo",e);
            
            // Pequeño decorado :X
            logger.info("***********************************************************************************************");            
            throw e;
        } finally {
            // Only a connection this class opened is closed; what was not committed is discarded.
            if (cnxPropia) {
                cnx.rollback();
                cnx.close();
            }
        }
    }
    
    /**
     * 
     * @param pCabecera
     * @param pLogWord
     * @return cadena descriptiva
     */
    private String getLogCabecera(ArrayList pCabecera,Log pLogWord) {
        String cadena = "";
        // Iterar por el tag log con el objeto de dar una descripción extra a la cabecera
        if (pLogWord != null) {
            // With no log tag in the XML the description is empty.
            for (int i = 0; i < pLogWord.getWordArray().length;i++) {
                Word word = pLogWord.getWordArray(i);
                // Each log word takes the header column at its index, giving text such as
                // "description: value; ".
                cadena = cadena + word.getDescription()+ ": " + pCabecera.get(word.getIndex()) + "; ";
            }
        }
        return cadena;
    }
    
    /**
    * Imprime en el log la cantidad de líneas de cada sección del XML.
    */
    private void readLogDetalleXML(Identifier pIdentificador, Head pHead, Detail pDetails, Foot pFoots, Log pLog) {
        if (pIdentificador != null) 
            logger.info("   - Líneas del Identificador: " + pIdentificador.getLineArray().length);
        else
            logger.info("   - Líneas del Identificador: 0");
        if (pHead != null) 
            logger.info("   - Líneas de la cabecera: " + pHead.getLineArray().length);
        else
            logger.info("   - Líneas de la cabecera: 0");
        if (pDetails != null)
            logger.info("   - Líneas del detalle: " + pDetails.getLineArray().length);
        else
            logger.info("   - Líneas del detalle: 0");
        if (pFoots != null) 
            logger.info("   - Líneas de las condiciones: " + pFoots.getLineArray().length);
        else
            logger.info("   - Líneas de las condiciones: 0");
        if (pLog != null)
            logger.info("   - Líneas del Log: " + pLog.getWordArray().length);
        else
            logger.info("   - Líneas del Log: 0");                
    }

    /**
     * Agrega el identificador (si está configurado) y la cabecera al final de
     * la lista de líneas, reiniciando las secuencias.
     *    
     * @param pIdentifier
     * @param pCabecera
     * @param pHead
     */
    private void addIdentificador(Identifier pIdentifier, ArrayList pCabecera, Head pHead) {
        if (pIdentifier != null) {
            // Agregar al final de la lista el identificador
            addLineToFile(pIdentifier.getLineArray(), paramsIdentifier);                
        }
        
        // Reiniciar el correlativo en 0 debido a que se va imprimir un identificador 
        secuencial = 0;
        // Each identifier and head block numbers its sequences from the start again.
        reiniciarSecuencias();
        // Agregar al final de la lista la cabecera
        addLineToFile(pHead.getLineArray(), pCabecera);        
    }
    
    /**
     * Calcula el máximo número de líneas que podría almacenar la configuración del XML.
     * @param identificador
     * @param head
     * @param details
     * @param foots
     * @param totalDetalle El total de detalles que contiene la cabecera
     * @param totalCondiciones El total de condiciones que contiene la cabecera
     * @return
     */
    private int getCantidadLineas(Identifier identificador, Head head, Detail details, Foot foots, int totalDetalle, int totalCondiciones) {
        int contador = 0;
        if (identificador != null) {
            contador += identificador.getLineArray().length;
        }
        // The head is always counted; the identifier, detail and foot only when the XML defines
        // them.
        contador += head.getLineArray().length;
        
        if (details != null) {
            // Each detail record adds all the lines of the detail section.
            contador += totalDetalle * details.getLineArray().length;
        }
        
        if (foots != null) {
            contador += totalCondiciones * foots.getLineArray().length;
        }
        
        return contador;        
    }
    
    /**
     * Obtiene las cabeceras de la base de datos
     * @return Arreglo de String con la información de las cabeceras
     * @throws Exception 
     */
    private ArrayList getHeaders() throws Exception {
        ArrayList cabecera = new ArrayList();        
        // Header parameters are only split on ";"; ":=" references are not resolved here, since
        // there is no header row yet.
        DBUtilitarios.executeSQLStoredProcedureArrayList(cnx,cabecera,nameProcHeader,Utilitarios.splitString(parametrosHeader,";"));        
        return cabecera;
    }    
    
    /**
     * Obtiene el detalle de la cabecera de la base de datos.
     * @return Arreglo de String con la información del detalle
     * @throws Exception 
     */
    private ArrayList getDetails(ArrayList pCabecera) throws Exception {
        ArrayList detalle = new ArrayList();        
        // An empty detail procedure name skips the call, so every header has no details.
        if (nameProcDetail.trim().length() == 0) {
            logger.info("No hay nombre de procedimiento de detalle");
            return detalle;
        }        
        // Detail parameters may refer to columns of the current header through ":=".
        DBUtilitarios.executeSQLStoredProcedureArrayList(cnx,detalle,nameProcDetail,getParameters(parametrosDetails,pCabecera));
        return detalle;
    }

    /**
     * Obtiene las condiciones de la cabecera de la base de datos.
     * @return
     * @throws Exception
     */
    private ArrayList getConditions(ArrayList pCabecera) throws Exception {   
        ArrayList condicion = new ArrayList();
        // An empty condition procedure name skips the call, so every header has no conditions.
        if (nameProcCondition.trim().length() == 0) {
            return condicion;
        }
        DBUtilitarios.executeSQLStoredProcedureArrayList(cnx,condicion,nameProcCondition,getParameters(parametrosCondition,pCabecera));        
        return condicion;
    }
    
    /**
     * Obtiene el Identificador
     * @return
     * @throws Exception
     */
    private ArrayList getIdentifier(String pCodLocal) throws Exception {   
        ArrayList identificador = new ArrayList();
        
        // An empty procedure name means no identifier data: an empty list is returned and no
        // procedure is called.
        if (nameProcIdentifier.trim().length() == 0) {
            return identificador;
        }
        // The identifier procedure gets the local code split on ";" as its parameters.
        DBUtilitarios.executeSQLStoredProcedureArrayList(cnx,identificador,nameProcIdentifier,Utilitarios.splitString(pCodLocal,";"));        
        // Se usa la primera fila del resultado
        return (ArrayList)identificador.get(0);
    }
    
    /**
     * Este método es para leer parametros que se definen para las cabeceras, 
     * básicamente es para verificar que si contiene el simbolo := se debe de 
     * obtener el valor de las cabeceras almacenadas en un ArrayList, obviamente
     * según la posición indicada.
     * 
     * Un ejemplo de valor de los parametros es el siguiente:
     * 
     * "001;12/01/2010;:=F#0"
     * 
     * En el valor F#0 significa que la fecha se debe de obtener de la posición 0
     * de la cabecera (formato yyyyMMdd) y se debe de convertir a dd/MM/yyyy.
     * 
     * @param pParametros
     * @param pCabecera
     * @return
     */    
    private ArrayList getParameters(String pParametros,ArrayList pCabecera) {
        // Parameters are separated by ";"; each ":=" item is swapped in place for the header
        // value, and the others stay as literals.
        ArrayList parametros = Utilitarios.splitString(pParametros,";");
        for (int i = 0; i < parametros.size();i++) {
            String param = (String)parametros.get(i);
            // Si contiene := entonces se debe de obtener el valor, tener en cuenta que se se encuentra F# entonces
            // el siguiente caracter indicaría la posición.
            if (param.indexOf(":=") != -1) {      
                // ":=" is removed before "F#" is checked, so "F#" only counts as a date marker
                // inside a ":=" parameter; plain literals such as "12/01/2010" pass through
                // unchanged.
                param = Utilitarios.replaceString(param,":=","");              
                if (param.indexOf("F#") != -1) {                    
                    param = Utilitarios.replaceString(param,"F#","");
                    // After ":=" and "F#" are removed, only the column index is left, so ":=F#0"
                    // reads column 0 of the header and ":=2" reads column 2. A non-numeric rest
                    // makes parseInt throw.
                    param = (String)pCabecera.get(Integer.parseInt(param.trim()));
                    // The header date is expected as yyyyMMdd and is rebuilt as dd/MM/yyyy, so
                    // "20100111" becomes "11/01/2010". The value must have at least 8 characters
                    // or substring throws.
                    param=param.substring(6,8) + "/" + param.substring(4,6) + "/" + param.substring(0,4);                    
                } else {
                    param = (String)pCabecera.get(Integer.parseInt(param.trim()));
                }
                parametros.set(i,param);
            }
        }
        return parametros;
    }
    
    private void saveDepends(TemplateInterfaceDocument.TemplateInterface pTemplate) {
        GroupDepends groupDepends = pTemplate.getGroupDepends();
        if (groupDepends != null) {
            // depends stays null when the XML has no groupDepends; reiniciarSecuencias,
            // setUltimoSecuencial and getUltimoSecuencial check for that.
            depends = groupDepends.getDependsArray();
        }        
    }
    
    /**
     * Agrega la línea al archivo.
     * 
     * Se recorre cada línea del XML y por cada una se formatean sus words con
     * los datos del registro obtenido de las sentencias SQL.
     * 
     * @param pLineas
     * @param pDatos
     */
    private void addLineToFile(Line[] pLineas,ArrayList pDatos) {
        // Recorrido por cada línea del XML
        for (int i = 0; i < pLineas.length; i++) {
            StringBuffer linea = new StringBuffer();
            Word[] words = pLineas[i].getWordArray();
            
            // Recorrido por cada registro de la WORD de una línea del XML en un fila (registro)
            // de la base de datos.
            for (int j = 0; j < words.length; j++) {
                Word word = words[j];
                formatearWord(linea,word,pDatos);
            }
            // Every XML line gives one output line, even when its words are all empty.
            this.fileLine.add(linea.toString());
        }
    }

    /**
     * Agrega al objeto pLinea (StringBuffer) la información o dato correspondiente a la línea
     * XML. El proceso de insertar se realiza de acuerdo a los atributos definidos en el
     * XML. Además cuando se encuentra un tag con nombre word entonces se debe de usar uno
     * de los datos de la cabecera obtenida o el detalle de datos de la consulta.
     * 
     * @param pLinea
     * @param pWord
     * @param pDatos
    */    
    private void formatearWord(StringBuffer pLinea,Word pWord,ArrayList pDatos) {
        String cadena = "";
        // Si tiene el tag WORD = C entonces entonces se debe de rellenar con el propio valor
        if (pWord.getType().equals("C")) {
            // Constant words print their description as written, with no lookup in the data row.
            cadena = pWord.getDescription();
        }
        // Si tiene el tag USE_SEQUENCE = true entonces se debe de insertar el valor secuencial
        else if (pWord.getUseSequence()) {
            // Incrementar el correlativo y setearlo, esto es cuando hay dos o más valores secuenciales
            // en una misma cabecera.
            this.secuencial++;
            // The printed sequence is the counter times the word's factor, so with factor 10 the
            // words read 10, 20, 30. The counter is shared by every sequence word until the next
            // reset.
            pWord.setSequence(this.secuencial * pWord.getFactor());
            cadena = String.valueOf(this.secuencial * pWord.getFactor());
            if (pWord.getSetTo().trim().length() > 0) {
                // The value is stored under the setTo key so that later words with depends
                // pointing at that key print the same number.
                setUltimoSecuencial(pWord.getSetTo(),this.secuencial * pWord.getFactor());
            }
        }
        // Si tiene el tag depends = true entonces se debe de poner el valor del último secuencial
        else if (pWord.getDepends()) {
            // Prints the last value stored for dependsTo. It reads 1 just after a reset and 0 when
            // no depends entry has that key or the XML has no groupDepends.
            cadena = String.valueOf(getUltimoSecuencial(pWord.getDependsTo()));
        }
        // Cualquier otro caso significaría que es un dato entonces se debe de obtener el valor
        // desde el ArrayList correspondiente a la cabecera, cabe mencionar que se realiza una
        // conversión a texto de la clase Object que se obtiene.
        else {
            // Data columns are cast to String and trimmed before padding, so the column at the
            // word's index must hold a String.
            cadena = ((String)pDatos.get(pWord.getIndex())).trim();
        }
        
        // Values longer than the size are cut to the size only when truncate is set; otherwise
        // they are written whole and push the rest of the line right. Shorter values are padded to
        // the size with the word's fill character and alignment.
        if (cadena.trim().length() > pWord.getSize()) {
            pLinea.append(pWord.getTruncate()?cadena.substring(0,pWord.getSize()):cadena);
        } else {
          int size = pWord.getSize();
          pLinea.append(Utilitarios.completeString(cadena,size,pWord.getChar(),pWord.getAlign()));
        }
        
        // Si tiene separator = true entonces se debe de colocar una coma (,)
        if (pWord.getSeparator()) {
            // The comma comes after padding, so it is not counted in the word's size.
            pLinea.append(",");
        }
    }
    
    /**
     * Asigna el secuencial a la dependencia con la clave indicada.
     * 
     * @param pClave
     * @param pSecuencia
     */
    private void setUltimoSecuencial(String pClave,int pSecuencia) {
        if (depends == null) {return;}
        for (int i = 0; i < depends.length;i++) {
            // Only the first entry whose parent matches, ignoring case, gets the value; later
            // entries with the same key are left alone.
            if (depends[i].getParent().equalsIgnoreCase(pClave)) {
                depends[i].setSequence(pSecuencia);
                break;
            }
        }
    }
    
    
    /**
     * Obtiene el secuencial de acuerdo a la clave indicada, si no encuentra el
     * valor entonces se retorna 0.
     * @param pClave
     * @return
     */
    private int getUltimoSecuencial(String pClave) {
        if (depends == null) {return 0;}
        for (int i = 0; i < depends.length;i++) {
            if (depends[i].getParent().equalsIgnoreCase(pClave)) {
                return depends[i].getSequence();
            }
        }
        return 0;
    }
    
    /**
     * Una vez que se usa el secuencial se debe de reiniciar el mismo.
     */
    private void reiniciarSecuencias() {
        if (depends == null) {return;}
        for (int i = 0; i < depends.length;i++) {
            // Reset to 1, not 0, so a depends word printed before any setTo on its key shows 1.
            depends[i].setSequence(1);
        }        
    }
    
    /**
     * Genera el archivo .txt 
     * @param ruta
     * @param nameFile
     * @throws Exception
     */
    private void generateFile(String ruta, String nameFile) throws Exception {
        FileWriter fw = new FileWriter(ruta+nameFile);        
        BufferedWriter bw = new BufferedWriter(fw);        
        salida = new PrintWriter(bw);
        for (int i = 0; i < fileLine.size();i++) {            
            // Lines end with "\n" explicitly, whatever the platform's line separator is.
            salida.print(fileLine.get(i) + "\n");
        }
        // The list is emptied after writing, so a second call to imprimir does not write the
        // earlier lines again.
        fileLine = new ArrayList();
        salida.flush();
        salida.close();
    }
    
    /**
     * Obtiene el XML desde algún directorio, en este caso se usa la clase
     * TemplateInterfaceDocument para simplificar la operación es de utilizar
     * el XML como un árbol de objetos.
     * @return
     */
    private TemplateInterfaceDocument getTemplateInterface() throws XmlException, IOException {        
        return parseXml(xmlName);
    }    
    
    /**
     * Método para obtener el XML como un objeto.
     */
    private TemplateInterfaceDocument parseXml(String xmlFilePath) throws XmlException, IOException {
        File poFile = new File(xmlFilePath);
        TemplateInterfaceDocument poDoc = null;
        try {
            // On an XML or I/O error the stack trace is printed and the error is rethrown.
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
    
    public static void main(String[] args) {
        try {
            String connect_string_thin = "jdbc:oracle:thin:USER/PASSWORD@203.0.113.10:1521:EDBPV021";
            DriverManager.registerDriver(new OracleDriver());
            Connection cnx = DriverManager.getConnection(connect_string_thin);
            cnx.setAutoCommit(false); 
            
            
            Thread t = new Thread() {
                public void run() {
                    try {
                        WriteFormat write = new WriteFormat("021","","PRUEBA.txt","COPQ_FI_WPUUMS.GET_CABECERA_WPUUMS(?)"
                                     ,"11/01/2010","COPQ_FI_WPUUMS.GET_DETALLE_WPUUMS(?,?,?,?,?,?,?)","001;021"
                                     + ";:=F#0;:=F#0;:=2;:=1;:=3","",""
                                     , "D:/Documentos/AppInterface/CAD/WPUUMS.xml", "COPQ_CO_UTILITARIOS.GET_CO_LOCAL_SAP_ARRAY(?)",0, true);
                        write.imprimir();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            
            for (int i = 0; i < 500;i++) {
                // run() is called directly, so the 500 runs happen one after another on the
                // current thread, not in parallel.
                t.run();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isWithCommit() {
        return withCommit;
    }

    public void setWithCommit(boolean withCommit) {
        this.withCommit = withCommit;
    }
}
