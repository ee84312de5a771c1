/*
 * Static helpers that pad, split and replace text, turn a local code into an Oracle JDBC
 * connection with auto-commit off, and reconfigure log4j after rewriting one setting. The
 * connection methods build a URL from the local code, but the cadena.conexion system property
 * overrides it. loadLog relies on replaceString, through replaceProperty, to edit the loaded log4j
 * value.
 */
package util;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import oracle.jdbc.OracleDriver;

import org.apache.log4j.PropertyConfigurator;

public class Utilitarios {


  public Utilitarios() {
  }

  /**
   * Pads with pChar repeated (pSize minus the trimmed length) times and keeps pCadena untrimmed;
   * "D" puts padding first, any other value after. Example: ("42", 5, "0", "D") gives "00042"; no
   * padding is added when the trimmed length is already pSize or more.
   */
  public static String completeString(String pCadena, int pSize, String pChar,
                                      String pAlineacion){
    String newCadena="";
    for(int i=0;i<(pSize-pCadena.trim().length());i++){
       newCadena = newCadena + pChar;
       }
    if(pAlineacion.equalsIgnoreCase("D")){
       newCadena = newCadena + pCadena;
    }else{
       newCadena = pCadena + newCadena;
    }
    return newCadena;
  }

  public static ArrayList splitString(String pParametros, String separador){

          ArrayList parametros = new ArrayList();
          // Each character of separador is a delimiter, and empty tokens are skipped, so "a,,b"
          // with "," gives [a, b].
          StringTokenizer st = new StringTokenizer(pParametros,separador);
          while (st.hasMoreTokens()) {
              parametros.add(st.nextToken());
          }
    return parametros;
  }

  public static String getReportFullPath(String pReportFileName) {
    String reportRootRelativePath = formatDirectory(pReportFileName);
    // If the classpath has no such resource, getResource returns null and this call throws
    // NullPointerException.
    return Utilitarios.class.getClassLoader().getResource(reportRootRelativePath).getFile();
  }

  public static String formatDirectory(String pTempDirectory) {
    String tempDirectory = pTempDirectory;
    // Null becomes ""; any other value gets a trailing "/" unless it already ends in "/" or "\",
    // so "" becomes "/".
    if (tempDirectory == null)
      tempDirectory = "";
    else if (!tempDirectory.endsWith("/") && !tempDirectory.endsWith("\\"))
      tempDirectory = tempDirectory + "/";
    return tempDirectory;
  }

  public static String replaceString(String pCadena, String pFind, String pReplace) {
    // Null or blank input returns "" rather than the input itself.
    if (pCadena == null || pCadena.trim().length() == 0) {
      return "";
    }
    int v_posini = 0;
    StringBuffer v_strBuff = new StringBuffer();
    boolean v_end = false;
    // Scans left to right and resumes after each match, so matches never overlap and inserted text
    // is not rescanned: ("aaa", "aa", "b") gives "ba".
    while (!v_end) {
      int v_posstartsearch = pCadena.indexOf(pFind, v_posini);
      if (v_posstartsearch >= 0) {
        int v_posendsearch = v_posstartsearch + pFind.length();
        v_strBuff.append(pCadena.substring(v_posini, v_posstartsearch));
        v_strBuff.append(pReplace);
        v_posini = v_posendsearch;
      } else {
        v_strBuff.append(pCadena.substring(v_posini));
        v_end = true;
      }
    }
    return v_strBuff.toString();
  }




  public static Connection getConnection(String pCodLocal) throws
      SQLException {
    String cadena = "jdbc:oracle:thin:USER/PASSWORD@";
    // A non-numeric code throws NumberFormatException here, before the "000" check.
    int codigo = Integer.parseInt(pCodLocal.trim());
    int segmento = 170;
    if (pCodLocal.equals("000")) {
      cadena = cadena + "192.168.0.120:1521:EDBPV000";
    }
    else {
      // each block of 254 local codes moves to the next subnet segment
      while(codigo>254){
        // Example: code "300" leaves codigo 46 with segmento 172; exactly 254 stays in segment
        // 170. The SID uses pCodLocal as given, not the reduced number.
        codigo -= 254;
        segmento+=2;
      }
      cadena = cadena + "192." + segmento + "." +
          codigo +".10:1521:EDBPV" +
          pCodLocal;
    }
    // The system property cadena.conexion, when set, is the JDBC URL used instead.
    cadena = System.getProperty("cadena.conexion", cadena);
    DriverManager.registerDriver(new OracleDriver());
    Connection cnx = DriverManager.getConnection(cadena);
    // Auto-commit is off, so callers must commit or roll back themselves.
    cnx.setAutoCommit(false);
    return cnx;
  }

  public static Connection getConnectionTest(String pCodLocal) throws
      SQLException {
    String cadena = "jdbc:oracle:thin:USER/PASSWORD@";
    // Only the listed codes append a host; for any other code nothing is appended to the URL.
    if(pCodLocal.equals("000")){
      cadena+="192.168.0.121:1521:EDBTEST2";
    }else if(pCodLocal.equals("021")){
      cadena+="203.0.113.196:1521:EDBPV021";
    }else if(pCodLocal.equals("002")){
      cadena+="192.168.0.172:1521:EDBPV002";
    }else if(pCodLocal.equals("005")){
      cadena+="203.0.113.152:1521:EDBPV005";
    }else if(pCodLocal.equals("268")){
      cadena+="203.0.113.34:1521:EDBPV268";
    }else if(pCodLocal.equals("318")){
      cadena+="203.0.113.15:1521:EDBPV318";
    }else if(pCodLocal.equals("026")){
      cadena+="203.0.113.154:1521:EDBPV006";
    }
    // The system property cadena.conexion, when set, is the JDBC URL used instead.
    cadena = System.getProperty("cadena.conexion", cadena);
    DriverManager.registerDriver(new OracleDriver());
    Connection cnx = DriverManager.getConnection(cadena);
    cnx.setAutoCommit(false);
    return cnx;
  }

  public static void loadLog(String pClave,String pTexto,String pReplace) throws IOException {
    InputStream stream = Utilitarios.class.getClassLoader().getResourceAsStream("log4j.properties");
    Properties properties = new Properties();
    // A missing log4j.properties yields a null stream, which makes load throw
    // NullPointerException.
    properties.load(stream);
    stream.close();

    replaceProperty(properties, pClave, pTexto, pReplace);

    PropertyConfigurator.configure(properties);

  }

  private static void replaceProperty(Properties properties, String key,String pTexto,String pReplace) {
    String filePath = (String) properties.get(key);
    // When the key is absent, the properties are passed to log4j unchanged.
    if (filePath == null) {
      return;
    }
    filePath = Utilitarios.replaceString(filePath,pTexto,pReplace);
    properties.put(key, filePath);
  }

}
