/*
 * Holds one shared JDBC connection and runs every query in the program through it. get reads the
 * database section of the configuration and opens a SQLite connection on first use or after close.
 * consultar and modificar call get before each statement so that conn is ready. The query methods
 * hand back open result sets, while the update methods close their statements themselves.
 */
package data;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;

public class db {
    private static Connection conn;
    public static Connection get() throws Exception {
        try {
            config con = config.obtener();
            
            LinkedHashMap<String,Object> db_conf = (LinkedHashMap<String,Object>)con.get("base de datos");
            
            // Only the local SQLite branch opens a connection; otherwise the current conn,
            // possibly null, is returned.
            if((Boolean)db_conf.get("local")){
                db_conf = (LinkedHashMap<String,Object>)db_conf.get("sqlite");
                
                if (conn == null) {
                    String base = "jdbc:sqlite:" + db_conf.get("sqlite_path");
                    conn = DriverManager.getConnection(base);
                    
                }else if( conn.isClosed() ){
                    // Reopening after a close lets close be called without breaking later queries.
                    String base = "jdbc:sqlite:" + db_conf.get("sqlite_path");
                    conn = DriverManager.getConnection(base);
                }
            } else {
                System.out.println("base de datos externa uan no implementada");
            }
            return conn;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("no se pudo obtener conexion a la base de datos");
        }

    }

    public static ResultSet consultar(String query) throws Exception{
        try {
            get();
            // The statement is not closed, because closing it would also close the returned
            // ResultSet.
            Statement stm =conn.createStatement();
            return stm.executeQuery(query);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("no se puede ejecutar consulta: " + query);
        }
    }

    // consulta con los valores enlazados a los '?' de la query
    public static ResultSet consultar(String query, Object... parametros) throws Exception{
        try {
            get();
            PreparedStatement stm = conn.prepareStatement(query);
            // JDBC parameters are 1-based, so argument i binds to placeholder i+1.
            for (int i = 0; i < parametros.length; i++) {
                stm.setObject(i + 1, parametros[i]);
            }
            return stm.executeQuery();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("no se puede ejecutar consulta: " + query);
        }
    }

    /**
     * A call with only a query string picks this overload over the varargs one.
     */
    public static boolean modificar(String query) throws Exception{
        try{
            get();
            try (Statement stm = conn.createStatement()) {
                // execute returns true only when the first result is a ResultSet, so inserts and
                // updates give false here.
                return stm.execute(query);
            }
        }catch(Exception e){
            e.printStackTrace();
            throw new Exception("no se pudo relizar modificacion: " + query);
        }
    }

    // modificacion con los valores enlazados a los '?' de la query
    public static boolean modificar(String query, Object... parametros) throws Exception{
        try{
            get();
            try (PreparedStatement stm = conn.prepareStatement(query)) {
                for (int i = 0; i < parametros.length; i++) {
                    stm.setObject(i + 1, parametros[i]);
                }
                // verdadero si la insercion, actualizacion o eliminacion cambio alguna fila
                return stm.executeUpdate() > 0;
            }
        }catch(Exception e){
            e.printStackTrace();
            throw new Exception("no se pudo relizar modificacion: " + query);
        }
    }

    public static void close() {
        try {
            // Closes the shared connection; the next get reopens it because isClosed is then true.
            conn.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
