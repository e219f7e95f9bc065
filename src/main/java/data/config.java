/*
 * Loads the program's YAML settings once, keeps them in static fields, and during that load makes
 * sure the files the program needs exist on disk. The constructor copies the bundled config.yaml
 * out when the named file is missing, parses the file and publishes the result. It then seeds the
 * LaTeX folder, the mail message file and, for a local database, the SQLite file from bundled
 * resources when they are absent. obtener builds the instance only on the first call, while
 * recargar and restaurar_config always rebuild it and replace the static data map.
 */
package data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class config {

    private static config configuracion;
    private static Yaml server_config;

    /**
     * The top-level YAML map; the parser returns nested sections as LinkedHashMap, which the casts
     * below depend on.
     */
    private static Map<String,Object> data;

    /**
     * Set once the first instance is built and never reset, so later obtener calls return the
     * cached instance.
     */
    private static boolean creado = false;

    private config(String nombre_archivo){
        server_config = new Yaml();
        InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("config.yaml");

        // verificacion de existencia del archivo de configuracion
        try {
            File config_file = new File(nombre_archivo);
            // createNewFile returns true only when the file did not already exist, so an existing
            // config is never overwritten.
            if (config_file.createNewFile()) {
                try (OutputStream escritor_config = new FileOutputStream(config_file)) {
                    escritor_config.write(inputStream.readAllBytes());
                }
                System.out.println("archivo de config creado");
            }
            // Reads the file on disk. If an exception occurs before this point, the bundled
            // config.yaml is loaded instead, from a stream opened anew.
            inputStream = new FileInputStream(config_file);
        } catch (Exception e) {
            e.printStackTrace();
            inputStream = this.getClass().getClassLoader().getResourceAsStream("config.yaml");
        }

        Map<String, Object> config_temporal = server_config.load(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // The settings are published before the folders are seeded, so a failure below still
        // leaves them loaded.
        data = config_temporal;
        configuracion = this;
        creado = true;

        try {
            LinkedHashMap<String, Object> latex_conf = (LinkedHashMap)data.get("latex");
            // carpeta is joined to names by plain concatenation, so it needs a trailing separator;
            // mkdirs on its build subfolder also creates carpeta itself.
            String carpeta = (String)latex_conf.get("carpeta");

            new File(carpeta + "build").mkdirs();
            if (!new File(carpeta).exists()) {
                System.out.println("no se pudo crear la carpeta: " + carpeta);
            }else{
                String salida = carpeta + (String)latex_conf.get("template");
                
                // The template is copied only when absent, so an edited copy is kept; its contents
                // are also printed.
                if (!new File(salida).exists()) {
                    try (InputStream archivo = this.getClass().getClassLoader().getResourceAsStream("template.tex");
                            OutputStream nuevo_latex_template = new FileOutputStream(salida)) {
                        byte[] contenido = archivo.readAllBytes();
                        nuevo_latex_template.write(contenido);
                        System.out.println(new String(contenido));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                new File(carpeta + "img").mkdirs();
                if (!new File(carpeta + "img").exists()) {
                    System.out.println("no se pudo crear la carpeta de imagenes(img) en: " + carpeta);
                }
                else if (new File(carpeta + "img").exists()) {    
                    try {

                        // Each image is copied from the bundled resources only if that file is
                        // missing, so replaced images survive.
                        for (String imagen : new String[]{"logo.png","vara_verde.png"}) {
                            if (!new File(carpeta + "img/" + imagen).exists()) {
                                System.out.println("creando archivo: " + imagen);
                                try (InputStream archivo = this.getClass().getClassLoader().getResourceAsStream(imagen);
                                        OutputStream img = new FileOutputStream(carpeta + "img/" + imagen)) {
                                    byte[] contenido = archivo.readAllBytes();
                                    img.write(contenido);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Reads correo.archivo_mensaje; the bundled correo.txt is copied there only when the
            // file is missing.
            File archivo_correo = new File((String)((LinkedHashMap)data.get("correo")).get("archivo_mensaje"));
            if (!archivo_correo.exists()) {
                try (InputStream correo_data = this.getClass().getClassLoader().getResourceAsStream("correo.txt");
                        OutputStream nuevo_correo = new FileOutputStream(archivo_correo)) {
                    nuevo_correo.write(correo_data.readAllBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Only the local setting seeds a database: the bundled base_de_datos.db is written to
            // sqlite_path when that file is absent. A missing key or a wrong type in any section
            // above ends up in the catch below.
            if ((Boolean)((LinkedHashMap)data.get("base de datos")).get("local")) {
                LinkedHashMap<String, Object> db_config = (LinkedHashMap<String, Object>)((LinkedHashMap<?, ?>) data.get("base de datos")).get("sqlite");
                if(!new File((String)db_config.get("sqlite_path")).exists()){
                    try (InputStream db_default = this.getClass().getClassLoader().getResourceAsStream("base_de_datos.db")) {

                        byte[] contenido = db_default.readAllBytes();
                        try (OutputStream nuevo_db = new FileOutputStream((String)db_config.get("sqlite_path"))) {
                            nuevo_db.write(contenido);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("no se pudo obtener conexion a la base de datos");
        }
        
    }

    public static config obtener(String full_path) {
        // The path matters only on the first call; after that the cached instance is returned
        // whatever path is given.
        if (!creado) {
            configuracion = new config(full_path);
        }
        return configuracion;
    }

    public static config obtener()throws Exception {
        if (!creado) {
            // A relative name, so it resolves against the working directory.
            configuracion = new config("config.yaml");
        }
        return configuracion;
    }

    public Map<String, Object> get_data(){
        return data;
    }

    public Object get(String key){
        return data.get(key);
    }

    /**
     * vuelve a (re)cargar la configrucion desde el archivo de configuracion
     * regenera el archivo en caso de que este no exista.
     */
    public static void recargar(String nombre_archivo){
        // Always rebuilds, even when an instance exists, and creates the file again from the
        // bundled copy if it was removed.
        configuracion = new config(nombre_archivo);
    }

    /**
     * elimina el archivo de configuracion, y genera uno nuevo con los datos por defecto.
     *
     * @param nombre_archivo ruta completa al archivo de configuracion
     */
    public static void restaurar_config(String nombre_archivo){
        try {
            File config_file = new File(nombre_archivo);
            // A false from delete is accepted when the file was already absent; only a file that
            // still exists is an error. The rebuild then writes the bundled defaults.
            if (!config_file.delete()) {
                if (config_file.exists()) {
                    throw new Exception("no se pudo eliminar");
                }
            }
            configuracion = new config(nombre_archivo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
