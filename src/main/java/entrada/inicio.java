/*
 * Loads every boleta once and prints the total. It then loads all users and passes that same
 * boleta map to each user's filtrar_boletas, printing the user's name after each one. Any
 * exception is caught and its stack trace printed.
 */
package entrada;

import data.Boleta;
import data.Usuario;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class inicio {

	public static void main(String[] args) throws IOException, InterruptedException {
		try {
			//recuperar todas las boletas
			HashMap<String, Boleta> boletas = Boleta.obtener_boletas();
			System.out.println("numero de boletas totales " + boletas.size());
			
			//recuperar todos los usuarios
			HashMap<String, Usuario> usuarios = Usuario.get_all();
			
			for(Map.Entry<String, Usuario> user : usuarios.entrySet()) {
				Usuario us = user.getValue();
				us.filtrar_boletas(boletas);
				System.out.println("reporte de: " + us.nombre_completo());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}
}
