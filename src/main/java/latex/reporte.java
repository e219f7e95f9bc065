/*
 * Generates one user's PDF report on its own thread. It fills a LatexWriter file with the config
 * variables and the cuota definitions from reporte_cuotas. It then runs pdflatex with output to
 * carpeta + "build" and auxiliary files to carpeta + "temporal". main fills every user's boletas,
 * starts one thread per user, waits for all of them and then shows the log panel in a window.
 */
package latex;

import data.Boleta;
import data.Usuario;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;

import utils.Log;

public class reporte  implements Runnable{

	public Usuario usr;
	public int año_origen;

	public static void main(String[] args) {
		try {
			int año = 2015;
			// obtener_boletas recarga los usuarios, y cada uno recibe sus boletas antes de los hilos
			HashMap<String, Boleta> boletas = Boleta.obtener_boletas();
			HashMap<String, Usuario> usuarios = Usuario.get_all();
			for (Usuario usuario : usuarios.values()) {
				usuario.filtrar_boletas(boletas);
			}
			ArrayList<Thread> hilos = new ArrayList<Thread>(usuarios.size()); 
			for(Map.Entry<String, Usuario> entry :usuarios.entrySet()) {
				// Each thread is named with the user's key, which the join loop prints.
				Thread hilo = new Thread(new reporte(entry.getValue(),año),entry.getKey());
				 
				hilo.start();
				hilos.add(hilo);
			}
			
			// Joining each thread in turn returns only after all reports have finished.
			for ( Thread thread : hilos) {
				thread.join();
				System.out.println("hilo terminado para: "+thread.getName());
			}
			JPanel consola = Log.logs_to_panel();
			
			JFrame cuadro = new JFrame();
			cuadro.setVisible(true);
			cuadro.setSize(new Dimension(720, 570));
			cuadro.setContentPane(consola);

			
		}catch(Exception e) {
			e.printStackTrace();
		}

	}
	
	public reporte(Usuario usr, int año_origen) {
		this.usr = usr;
		this.año_origen = año_origen;
	}
	
	@Override
	public void run() {
		Log.INFO("Generando reporte para usuario: "+usr.to_string() + "   desde fecha: "+año_origen);
		try {
			LatexWriter escritor = new LatexWriter(usr);
			escritor.remplazar_vars();
			System.out.println("falta pagar: "+usr.calcular_cuotas_restantes(año_origen)+" cuotas"	);
			
			// Reads usr.boletas_usuario, so the user's boletas must be filtered before the thread
			// runs, as main does.
			String rep_cuo_str = reporte_cuotas.string_reporte_cuotas(año_origen, usr.boletas_usuario, usr);

			escritor.add_cuotas(rep_cuo_str);
			
			// argumentos separados para que rutas o nombres con espacios no se dividan; con
			// nonstopmode un error de LaTeX termina pdflatex en vez de esperar una respuesta
			String[] comando_args = {"pdflatex", "-interaction=nonstopmode", "-output-directory="+LatexWriter.carpeta+"build",
					"-aux-directory="+LatexWriter.carpeta+"temporal", escritor.archivoUsuario.getAbsolutePath()};
			// Joined only for printing; exec receives the array.
			String comando = String.join(" ", comando_args);
			System.out.println(comando);
			
			Process ejecucion =  Runtime.getRuntime().exec(comando_args);
			// salida de pdflatex, se muestra solo si falla
			StringBuilder out = new StringBuilder();
	        // The output is drained before waitFor, so pdflatex cannot block on a full pipe.
	        BufferedReader reader = new BufferedReader(new InputStreamReader(ejecucion.getInputStream()));
	        String line;
	        while ((line = reader.readLine()) != null) {
	            out.append(line + "\n");
	        }
	        reader.close();
			
			

			

			int exit  = ejecucion.waitFor();
			
			// A nonzero exit logs the failure and prints the captured output; a zero exit falls
			// through to print the PDF path.
			if (exit != 0) {
				System.out.println("no se pudo generar reporte de: "+" "+usr.nombre_completo());
				Log.ERROR("Reporte fallido para usuario: "+usr.to_string());
				System.out.println(out);
				return;
			}

			System.out.println("reporte generado para:    "+ usr.nombre_completo() +
					"\n      "+ LatexWriter.carpeta +"build/" + escritor.archivoUsuario.getName().replace(".tex", ".pdf"));

			
			}catch(Exception e) {
				e.printStackTrace();
			}
		
	}
}
