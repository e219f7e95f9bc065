/*
 * Runs entrada.inicio as a separate JVM, twice, in an empty temporary folder. The first run must
 * create the config, the mail text, the database and the latex tree, and must report zero
 * receipts. Between the runs, the test edits config.yaml and inserts rows directly over JDBC. The
 * second run must count the inserted receipt, report on its member and keep the config edit.
 */
package entrada;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Arranque en una carpeta vacia, como lo hace un usuario: entrada.inicio en un proceso aparte.
 */
public class InicioTest {

	/**
	 * Uses the test's own java binary and classpath, with the child's working directory set to
	 * carpeta so its files land there. Stderr is merged into the output, which becomes the failure
	 * message when the exit code is not 0.
	 */
	private String correr(File carpeta) throws Exception {
		Process proceso = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8",
				"-cp", System.getProperty("java.class.path"), "entrada.inicio")
				.directory(carpeta).redirectErrorStream(true).start();
		// Reading to end-of-stream before waitFor keeps the child from blocking on a full output
		// pipe.
		String salida = new String(proceso.getInputStream().readAllBytes());
		assertEquals(0, proceso.waitFor(), salida);
		return salida;
	}

	@Test
	public void primera_ejecucion_crea_los_archivos_y_la_siguiente_los_mantiene(@TempDir File carpeta) throws Exception {
		assertTrue(correr(carpeta).contains("numero de boletas totales 0"));
		for (String archivo : new String[] {"config.yaml", "correo.txt", "base_de_datos.db", "latex/template.tex",
				"latex/img/logo.png", "latex/img/vara_verde.png", "latex/build"}) {
			assertTrue(new File(carpeta, archivo).exists(), archivo);
		}

		Path config = new File(carpeta, "config.yaml").toPath();
		Files.writeString(config, Files.readString(config).replace("\"Club\"", "\"Club Editado\""));
		// These inserts go around the application. Miembros takes positional values, while Boletas
		// names its columns and uses Fecha 0.
		try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + new File(carpeta, "base_de_datos.db"))) {
			conn.createStatement().execute("insert into Miembros values('Ana','Rojas','11.111.111-1','ana@localhost',2015,null,null)");
			conn.createStatement().execute("insert into Tipo_cuota values('mensual',5000)");
			conn.createStatement().execute("insert into Boletas(Fecha,Numero_cuotas,Rut_miembro,Razon_especial,tipo_cuota)"
					+ " values(0,2,'11.111.111-1','','mensual')");
		}

		String salida = correr(carpeta);
		assertTrue(salida.contains("numero de boletas totales 1"), salida);
		assertTrue(salida.contains("reporte de: Ana Rojas"), salida);
		// The edited club name survives the second run, so an existing config.yaml is not
		// rewritten.
		assertTrue(Files.readString(config).contains("\"Club Editado\""));
	}
}
