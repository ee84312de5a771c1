package util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Llamadas a la base de datos de ReadFormat y WriteFormat.
 * No confirma ni deshace: eso lo hacen quienes llaman.
 */
public class DBUtilitarios {

  /**
   * Ejecuta la funcion llamada (por ejemplo "PAQUETE.FUNCION(?,?)"), que devuelve un cursor,
   * con los parametros en orden, y agrega cada fila a datos como un ArrayList de String.
   */
  public static void executeSQLStoredProcedureArrayList(Connection cnx, ArrayList datos, String llamada,
                                                        ArrayList parametros) throws SQLException {
    CallableStatement statement = cnx.prepareCall("{? = call " + llamada + "}");
    try {
      statement.registerOutParameter(1, Types.REF_CURSOR);
      for (int i = 0; i < parametros.size(); i++) {
        statement.setString(i + 2, (String)parametros.get(i));
      }
      statement.execute();
      addFilas(datos, (ResultSet)statement.getObject(1));
    } finally {
      statement.close();
    }
  }

  /**
   * Ejecuta la consulta sql y agrega cada fila a datos como un ArrayList de String.
   */
  public static void executeSQLStoredProcedureArrayList(Connection cnx, ArrayList datos, String sql)
      throws SQLException {
    PreparedStatement statement = cnx.prepareStatement(sql);
    try {
      addFilas(datos, statement.executeQuery());
    } finally {
      statement.close();
    }
  }

  /**
   * Ejecuta el procedimiento llamada con los parametros en orden.
   */
  public static void executeSQLStoredProcedure(Connection cnx, String llamada, ArrayList parametros)
      throws SQLException {
    CallableStatement statement = cnx.prepareCall("{call " + llamada + "}");
    try {
      for (int i = 0; i < parametros.size(); i++) {
        statement.setString(i + 1, (String)parametros.get(i));
      }
      statement.execute();
    } finally {
      statement.close();
    }
  }

  // Oracle devuelve el texto vacio como NULL, por eso un NULL se agrega como texto vacio.
  private static void addFilas(ArrayList datos, ResultSet rs) throws SQLException {
    try {
      int columnas = rs.getMetaData().getColumnCount();
      while (rs.next()) {
        ArrayList fila = new ArrayList();
        for (int i = 1; i <= columnas; i++) {
          String valor = rs.getString(i);
          fila.add(valor == null ? "" : valor);
        }
        datos.add(fila);
      }
    } finally {
      rs.close();
    }
  }
}
