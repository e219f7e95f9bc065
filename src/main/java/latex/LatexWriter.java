/*
 * Produces a LaTeX source for one user by copying a template and filling its ~key~ markers. The
 * constructor copies carpeta plus the configured template to a .tex file named after the user.
 * remplazar_vars then fills the config "vars" plus "nombre", and add_cuotas fills ~pagos~. Both
 * read and rewrite the whole file, so they only work after construction. obtener_archivo_usuario
 * finds the PDF that pdflatex later builds from that file.
 */
package latex;

import data.Usuario;
import data.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class LatexWriter {
	private String original;

	public File archivoUsuario;
	private Usuario usuario;
	/**
	 * Loaded from the "latex" config section on first use and shared by every writer and by
	 * obtener_archivo_usuario.
	 */
	private static LinkedHashMap<String, Object> datos_latex;
	/**
	 * Joined to file names with no separator added, so it must end with one: "tex/" gives
	 * "tex/Nombre_Apellido.tex".
	 */
	public static String carpeta;


	public static void main(String[] args) {
		try {
			HashMap<String, Usuario> usuarios = Usuario.get_all();
			LatexWriter testwriter = new  LatexWriter(usuarios.get("12.345.678-9"));
			testwriter.remplazar_vars();
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		
		
	}

	public LatexWriter(Usuario usr) throws Exception {
		 this.usuario= usr;
		 
		 if (LatexWriter.datos_latex == null) 
			 LatexWriter.datos_latex = (LinkedHashMap<String, Object>) config.obtener().get("latex");

		 for (Map.Entry<String, Object> entry: LatexWriter.datos_latex.entrySet()) 
			 System.out.println(entry.getKey() + "  :  " + entry.getValue());
		 
		 if (LatexWriter.carpeta == null) 
			 LatexWriter.carpeta = (String) LatexWriter.datos_latex.get("carpeta");
		 
		 // Spaces become underscores, so "Nombre Apellido" becomes carpeta +
		 // "Nombre_Apellido.tex".
		 String nombre_archivo = carpeta + usuario.nombre_completo().replace(" ", "_") + ".tex";
		 
		 
		 
		 FileInputStream archivo_template = new FileInputStream(carpeta + LatexWriter.datos_latex.get("template"));
		 this.original = new String(archivo_template.readAllBytes());
		 archivo_template.close();
		 
		 this.archivoUsuario = new File(nombre_archivo);
		 // Overwrites any existing file for this user with the plain template, so each new writer
		 // starts from unfilled markers.
		 OutputStream salida = new FileOutputStream(nombre_archivo);
		 System.out.println(nombre_archivo);
		 salida.write(this.original.getBytes());
		 salida.close();
		 
	}
	
	
	public void remplazar_vars( ) throws IOException {
		try {
			FileInputStream entrada = new FileInputStream(archivoUsuario);
			String dataArchivo = new String(entrada.readAllBytes());
			entrada.close();

			// A copy of the config vars: the reports of several users are written at once, each with
			// its own "nombre".
			LinkedHashMap<String, String> vars = new LinkedHashMap<String, String>((LinkedHashMap<String, String>) datos_latex.get("vars"));
			
			vars.put("nombre", usuario.nombre_completo());

			// Every occurrence of each ~key~ is replaced; markers without a key, such as ~pagos~,
			// are left for add_cuotas.
			for (Map.Entry<String, String> var : vars.entrySet())
				dataArchivo = dataArchivo.replace("~" + var.getKey() + "~", var.getValue());
			
			FileOutputStream salida = new FileOutputStream(archivoUsuario);
			salida.write(dataArchivo.getBytes());
			salida.close();
			}catch (IOException e) {
			e.printStackTrace();
			System.out.println("no se pudo remplazar las variables par el archivo del usuario: " + " " + usuario.nombre_completo() );
			System.out.println (	"en el archivo: " + "\n     " +   archivoUsuario.getAbsolutePath());
			// Rethrown after printing so the caller still sees the failure.
			throw e;
		}
		
	}


	public void add_cuotas(String cuotas) throws Exception {
		try {
			FileInputStream entrada = new FileInputStream(archivoUsuario);
			String dataArchivo = new String(entrada.readAllBytes());
			entrada.close();
			
			dataArchivo = dataArchivo.replace("~pagos~", cuotas);
			FileOutputStream salida = new FileOutputStream(this.archivoUsuario);
			salida.write(dataArchivo.getBytes());
			salida.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("no se pudo remplazar las variables par el archivo del usuario: " + " " + usuario.nombre_completo() );
			System.out.println (	"en el archivo: " + "\n     " +   archivoUsuario.getAbsolutePath());
			throw e;
		}
		
	}



	/**
	 * Returns the PDF that pdflatex wrote into carpeta + "build/". It throws if that file has not
	 * been generated yet.
	 */
	public static File obtener_archivo_usuario(Usuario usr) throws Exception {

		if (LatexWriter.datos_latex == null) 
			 LatexWriter.datos_latex = (LinkedHashMap<String, Object>) config.obtener().get("latex");
	
		
		 // Unlike the constructor, this reloads carpeta from the config on every call.
		 carpeta =  (String) LatexWriter.datos_latex.get("carpeta");
		 
		 
		 // Follows the constructor's naming inside a build/ folder, the output directory reporte
		 // passes to pdflatex.
		 String nombre_archivo = carpeta + "build/" + usr.nombre_completo().replace(" ", "_") + ".pdf";

		 File archivoUsuario = new File(nombre_archivo);
		 if (!archivoUsuario.exists()) throw new Exception("el archivo no existe");
		 return  archivoUsuario;
		 
	}



}
