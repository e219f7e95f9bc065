/*
 * Holds a fee type, made of a name and a per-fee amount, and stores it in the Tipo_cuota table
 * keyed by name. Every constructed instance registers itself in a shared static map. obtener_tipos
 * clears that map, refills it from the table and returns it, so all callers share the one map.
 * guardar picks insert or update through existe, which matches on nombre.
 */
package data;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Objects;

public class Tipo_cuota {
    
    public Integer valor_cuota;
    public String nombre;
    /**
     * Keyed by nombre; a later instance with the same name replaces the earlier entry.
     */
    private static HashMap<String, Tipo_cuota> tipos;

    public Tipo_cuota(int valor,String nombre){
        this.valor_cuota = valor;
        this.nombre = nombre;
        if (tipos == null){
            tipos = new HashMap<String,Tipo_cuota>(1);
        }
        tipos.put(this.nombre,this);
    }  

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Tipo_cuota other = (Tipo_cuota) obj;
        if (!Objects.equals(this.nombre, other.nombre))
            return false;
        return true;
    }
    
    public static HashMap<String, Tipo_cuota> obtener_tipos() throws Exception{
        try {
            if (tipos != null) {
                // Clearing rather than replacing keeps the same map object, so maps returned by
                // earlier calls also change to the new contents.
                tipos.clear();
            }else{
                tipos = new HashMap<String, Tipo_cuota>(3);
            }
            ResultSet obtenidos = db.consultar("select * from Tipo_cuota");
            while (obtenidos.next()){
                // el constructor registra el tipo en el mapa estatico
                new Tipo_cuota(obtenidos.getInt("valor"), obtenidos.getString("nombre"));
            }
            return tipos;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("no se pudo obtener los tipos de cuotas");
        }
    } 
    
    public boolean guardar() throws Exception{
        
        if(!existe()){
            return crear();
        }else{
            return actualizar();
        }
    }

    private boolean crear() throws Exception{
        // There is no column list, so the values go in the table's column order, nombre then
        // valor.
        String query = "insert into Tipo_cuota values" +
        "(?,?)";
        return db.modificar(query, nombre, valor_cuota);
    }

    private boolean actualizar() throws Exception{
        String query = "update Tipo_cuota set" +
        " valor=? " + " where nombre = ?";
        // Only valor changes; nombre identifies the row and cannot be renamed through this method.
        return db.modificar(query,valor_cuota, nombre);
    }

    public boolean existe()throws Exception{
        try { 
            return db.consultar("select * from Tipo_cuota where nombre = ?", nombre).next();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("no se pudo confirmar existencia de: " + nombre + "/" + valor_cuota);
        }
    }

    public boolean eliminar() throws Exception{
        try {        
            // A type that is not stored counts as already deleted and returns true.
            if(!existe()){
                return true;
            }
            String query = "delete from Tipo_cuota where nombre = ?";
            
            return db.modificar(query, nombre);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("no se pudo eliminar: " + nombre);
        }
    }

    public String to_string(){
        return "nombre: "+ nombre + "\tvalor: "+  valor_cuota  ;
    } 
}
