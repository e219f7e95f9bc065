/*
 * Represents a fee receipt row of the Boletas table and moves it between memory and the database
 * through the static helpers in db. obtener_boletas loads every row and resolves owner and fee
 * type through the maps returned by Usuario.get_all and Tipo_cuota.obtener_tipos. guardar chooses
 * between insert and update by asking existe whether the id is already stored. A new receipt has
 * no id until crear runs and reads back the row id the database assigned. para_todos builds on
 * guardar and eliminar to save one copy per recipient and to undo the saved ones if any save
 * fails.
 */
package data;

import java.sql.Date;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class Boleta implements Comparable<Boleta>{
    
    /**
     * Null for a receipt built with the four-argument constructor until crear stores it; equals
     * compares only this field.
     */
    public String id;
    public long fecha;
    public Usuario dueño;
    public Integer numero_cuotas;
    public Tipo_cuota tipo;
    public String razon;

    
    public Boleta(String ID, Usuario dueño, Integer cantidad, Tipo_cuota tipo, String razon){
        this.id = ID;
        this.tipo = tipo;
        this.dueño = dueño;
        this.numero_cuotas = cantidad;
        // fecha holds milliseconds since the epoch.
        this.fecha = System.currentTimeMillis();
        this.razon = razon;
        
    }

    // la id la asigna la base de datos al crear la boleta
    public Boleta(Usuario dueño, Integer cantidad, Tipo_cuota tipo, String razon){
        this.tipo = tipo;
        this.dueño = dueño;
        this.numero_cuotas = cantidad;
        this.fecha = System.currentTimeMillis();
        this.razon = razon;
    }


    /**
     * Used when loading from the database, so the stored id and timestamp are kept instead of
     * taking the current time.
     */
    private Boleta(Usuario dueño, Integer cantidad, Tipo_cuota tipo, String razon, String id, long timestamp){
        this.tipo = tipo;
        this.dueño = dueño;
        this.numero_cuotas = cantidad;
        this.fecha = timestamp;
        this.id = id;
        this.razon = razon;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Boleta other = (Boleta) obj;
        // Two receipts are equal when their ids match, so two unsaved receipts, both with null
        // ids, also compare equal.
        if (!Objects.equals(this.id, other.id))
            return false;
        return true;
    }

    public static HashMap<String, Boleta> obtener_boletas() throws Exception {
        try {
            HashMap<String, Boleta> bol = new HashMap<String,Boleta>(50);
            // Rows arrive newest first, but the returned HashMap does not keep that order;
            // compareTo orders receipts by fecha instead.
            ResultSet obtenidos = db.consultar("select * from boletas order by Fecha desc");
            // Both calls rebuild their static maps, so the owner and type objects here are fresh
            // instances; a Rut or type name with no matching entry leaves that field null.
            HashMap<String, Usuario> usuarios = Usuario.get_all();
            HashMap<String, Tipo_cuota> tipos = Tipo_cuota.obtener_tipos();
            while (obtenidos.next()){

                bol.put( obtenidos.getString("Id_boleta"),
                 new Boleta(usuarios.get(obtenidos.getString("Rut_miembro")), obtenidos.getInt("Numero_cuotas"), 
                 tipos.get(obtenidos.getString("tipo_cuota")),obtenidos.getString("Razon_especial"), 
                 obtenidos.getString("Id_boleta"), obtenidos.getLong("Fecha")) );
                
            }
            return bol;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("no se pudo obtener los tipos de cuotas");
        }
    } 

    /**
     * An unsaved receipt has a null id, and Id_boleta = NULL matches no row in SQL, so it goes to
     * crear.
     */
    public boolean guardar() throws Exception{
        
        if(!existe()){
            return crear();
        }else{
            return actualizar();
        }
    }


    public boolean crear() throws Exception{
        
        String query = "insert into Boletas(Fecha,Numero_cuotas,Rut_miembro,Razon_especial,tipo_cuota) values("+
            " ?, ?, ?, ?, ?)";
        // Id_boleta is not listed because the database assigns it; the id it got is read back.
        boolean creada = db.modificar(query, fecha, numero_cuotas, dueño.Rut, razon, tipo.nombre);
        // last_insert_rowid reports the last insert on the same connection; db keeps one shared
        // connection, so this read must follow the insert with no other insert in between.
        ResultSet nueva_id = db.consultar("select last_insert_rowid()");
        nueva_id.next();
        id = nueva_id.getString(1);
        return creada;
    }

    private boolean actualizar() throws Exception{
        String query = "update Boletas set " +
        " Fecha = ?, Numero_cuotas = ?, Rut_miembro = ?, Razon_especial = ?, tipo_cuota = ?" +
        " where Id_boleta = ?";
        
        // The id goes last to match the placeholder order, because the where clause comes after
        // the set list.
        return db.modificar(query, fecha, numero_cuotas, dueño.Rut, razon ,tipo.nombre, id);
    }

    public boolean existe()throws Exception{
        try { 
            return db.consultar("select * from Boletas where Id_boleta = ?", id).next();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("no se pudo confirmar existencia de: " + id + " para el susario:"+dueño.to_string() );
        }
    }

    public boolean eliminar() throws Exception{
        try {        
            // A receipt that is not stored counts as already deleted and returns true without
            // running the delete.
            if(!existe()){
                return true;
            }
            String query = "DELETE from Boletas WHERE Id_boleta = ?";
            
            return db.modificar(query, id);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("no se pudo eliminar: " + id);
        }
    }

    public String to_string(){
        // dueño and tipo must be non-null here; fecha is printed through java.sql.Date, which
        // shows only the year-month-day part.
        return "id: "+ id + "\n"+
        "rut: " + dueño.Rut   + "\n"+
        "cantidad: "+ numero_cuotas   + "\n"+
        "tipo: "+ tipo.nombre   + "\n"+
        " razon: "+ razon + "\n" +
        "fecha: " + new Date(fecha).toString();
    }

    @Override
    public int compareTo(Boleta o) {
        // Orders by creation time in milliseconds, oldest first, without looking at id.
        return Long.compare(this.fecha, o.fecha);
    }

    // crea una copia de la boleta para cada destinatario; si alguna no se guarda, se deshacen las guardadas
    public static boolean para_todos(HashMap<String, Usuario> destinatarios, Boleta bol)throws Exception {
        // Holds only copies that were actually stored, so the rollbacks below delete exactly
        // those.
        ArrayList<Boleta> guardadas = new ArrayList<Boleta>(destinatarios.size());

        try {
            for(Map.Entry<String, Usuario> entry : destinatarios.entrySet()){
                // Each copy takes the current time and a razon prefixed with "masivo: "; the
                // four-argument constructor leaves id null, so guardar inserts it.
                Boleta actual = new Boleta(entry.getValue(), bol.numero_cuotas, bol.tipo, "masivo: " + bol.razon);

                if (actual.guardar()){
                    guardadas.add(actual);
                }else{
                    // A save that returned false undoes every copy stored so far, and no copies
                    // are made for the remaining recipients.
                    for (Boleta boleta : guardadas) {
                        boleta.eliminar();
                    }
                    return false;
                }
            }
            // With an empty recipient map the loop never runs and true is returned with nothing
            // saved.
            return true;
        } catch (Exception e) {
            // Failures are not rethrown here as they are elsewhere: the stored copies are removed
            // and false is returned.
            for (Boleta boleta : guardadas) {
                boleta.eliminar();
            }
            e.printStackTrace();
            return false;
        }
    }

}
