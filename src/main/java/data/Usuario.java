/*
 * Represents a member of the Miembros table, identified by Rut, together with the receipts that
 * belong to it. Every constructed instance registers itself in a static map keyed by Rut. get_all
 * clears that map, refills it from the table and returns it. guardar chooses insert or update
 * through existe. filtrar_boletas copies a member's receipts out of a full receipt map, and
 * calcular_cuotas_restantes then subtracts their fees from the months elapsed since a start year.
 */
package data;

import java.sql.ResultSet;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Usuario{
    public String Nombre;
    public String Apellido;
    public String Correo; 
    public String Rut;
    public String Nombre_extra;
    public String Apellido_extra;
    public Integer ano_ingreso;

    private static HashMap<String, Usuario> Usuarios;

    /**
     * Starts empty and is filled only by filtrar_boletas, keyed by receipt id.
     */
    public HashMap<String, Boleta> boletas_usuario;
    
    public Usuario(String name, String apellido, String email, String rut,int año, String name_extra, String apellido_extra){
        this.Nombre = name;
        this.Apellido = apellido;
        this.Correo = email; 
        this.Rut = rut;
        this.ano_ingreso = año;
        this.Apellido_extra = apellido_extra;
        this.Nombre_extra = name_extra;
        boletas_usuario = new HashMap<String, Boleta>(10);
        if (Usuarios == null) {
            Usuarios = new HashMap<String, Usuario>(1);
        }
        // A second member with the same Rut replaces the first in the map.
        Usuarios.put(Rut, this);
    }
    
    public static HashMap<String, Usuario> get_all() throws Exception {
        try {
            if (Usuarios != null) {
                Usuarios.clear();
            }else{
                Usuarios = new HashMap<String, Usuario>(10);
            }
            ResultSet obtenidos = db.consultar("select * from Miembros");
            while (obtenidos.next()){
                // The constructor has already registered the member, so this put stores the same
                // object again under the same key.
                Usuarios.put( obtenidos.getString("Rut"),
                new Usuario(obtenidos.getString("Nombre"), obtenidos.getString("Apellido"),
                obtenidos.getString("Correo"), obtenidos.getString("Rut"),
                obtenidos.getInt("Año_ingreso"), obtenidos.getString("Nombre_extra"),
                obtenidos.getString("Apellido_extra")));
            }
            return Usuarios;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("no se pudo obtener los ususarios");
        }
    } 

    /**
     * An overload of Object.equals taking a Usuario, so it is chosen only when the argument's
     * static type is Usuario; members compare by Rut alone.
     */
    public Boolean equals(Usuario otro){
        if (Rut.equals(otro.Rut)) {
            return true;
        }
        return false;
    }

    public boolean guardar() throws Exception{
        
        if(!existe()){
            return crear();
        }else{
            return actualizar();
        }
    }

    private boolean crear() throws Exception{
        // Positional insert: the values follow the table's column order, with Rut third, before
        // Correo.
        String query = "insert into Miembros values(?,?,?,?, ? ,?,?)";
        return db.modificar(query, Nombre, Apellido,Rut,Correo,ano_ingreso, Nombre_extra, Apellido_extra);
    }

    private boolean actualizar() throws Exception{
        String query = "update Miembros set" +
        " Nombre = ?, Apellido  = ?, Correo  = ?, año_ingreso  = ?, Nombre_extra = ?, Apellido_extra = ?" +
        " where Rut = ?";
        
        // Rut is the last parameter because it feeds the where clause, so an update cannot change
        // it.
        return db.modificar(query, Nombre, Apellido, Correo, ano_ingreso, Nombre_extra, Apellido_extra, Rut);
    }

    public boolean existe()throws Exception{
        try { 
            return db.consultar("select * from Miembros where Rut = ?", Rut).next();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("no se pudo confirmar existencia de: " + Nombre + " " + Apellido + "  rut: " + Rut);
        }
    }

    public boolean eliminar() throws Exception{
        try {        
            if(!existe()){
                return true;
            }
            String query = "delete from Miembros where Rut = ?";
            System.out.println(query);
            return db.modificar(query, Rut);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("no se pudo eliminar: " + Nombre + " " + Apellido + "  rut: " + Rut);
        }
    }

    public String to_string(){
        String respuesta = "";
        respuesta += "nombre: "+ Nombre + " " + Apellido +"    rut: " + Rut ;
        respuesta += "\n\taño de ingreso: " + ano_ingreso + "     correo: " + Correo;
        return respuesta;
    }

    @Override
    public String toString() {
        return to_string();
    }

    public void filtrar_boletas(HashMap<String, Boleta> originales){

        for(Map.Entry<String, Boleta> orgs : originales.entrySet()){

            Boleta bol = orgs.getValue();
            // Matches by Rut through the Usuario overload of equals; receipts are added to what
            // boletas_usuario already holds, and one with the same id replaces the old entry.
            if (bol.dueño.equals(this)) {
                this.boletas_usuario.put(bol.id, bol);
            }

        }
    }

    // cuotas mensuales adeudadas desde el año de origen menos las ya pagadas en las boletas
    public Integer calcular_cuotas_restantes(int origen){
        int pagadas = 0;

        for(Map.Entry<String, Boleta> bol : this.boletas_usuario.entrySet()){
            pagadas += bol.getValue().numero_cuotas;
        }

        // Calendar.MONTH counts from 0, so the current month is not yet owed. Example: two years
        // after origen, in March (MONTH 2), gives 2*12+2 = 26 fees owed; with 10 paid, 16 remain.
        // Paying more than is owed gives a negative result.
        int restante = ((Calendar.getInstance().get(Calendar.YEAR) - origen ) *12) - pagadas+ Calendar.getInstance().get(Calendar.MONTH);
        System.out.println("para: " + this.Nombre + "   pagadas: "+ pagadas + "  restante: " + restante 
        + "  total cuotas: " + ((12 * ( Calendar.getInstance().get(Calendar.YEAR) - origen )) + Calendar.getInstance().get(Calendar.MONTH))
        + "  años dif: " + (Calendar.getInstance().get(Calendar.YEAR) - origen));

        return restante;
    }

    public Integer calcular_cuotas_restantes(){
        // ano_ingreso is unboxed here, so it must not be null.
        return calcular_cuotas_restantes(this.ano_ingreso);
    }

    public String nombre_completo(){
        String respuesta = this.Nombre;
        // Extra names are added only when present: Nombre N, Nombre_extra null, Apellido A and
        // Apellido_extra X give "N A X".
        if(Nombre_extra != null){
            respuesta += " " + this.Nombre_extra;
        }
        respuesta += " " + this.Apellido;
        if(Apellido_extra != null){
        respuesta += " " + this.Apellido_extra;
        }

        return respuesta;
    }
}
