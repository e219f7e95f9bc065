/*
 * Creates a fee type and three 2020 members, with two receipts, with none, and with one whose
 * reason contains a $. It selects all three in the shared select_usuarios_multiples and runs
 * generar_docs under a two-minute preemptive timeout. Then it checks the log for the failed report
 * and the first page block of each generated .tex: the total line and twelve month lines carrying
 * receipt ids. A second test logs from four threads at once and checks that no entry is lost.
 */
package latex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

import data.Boleta;
import data.Tipo_cuota;
import data.Usuario;
import gui.Generar_enviar_reportes;
import gui.select_usuarios_multiples;
import utils.Log;

/**
 * Reportes de cuotas: cada miembro recibe sus boletas y el total del año cuenta cada cuota una vez.
 */
public class ReporteTest {

	@Test
	public void generar_pdf_muestra_las_boletas_del_miembro_y_su_total() throws Exception {
		Tipo_cuota tipo = new Tipo_cuota(5000, "cuota reporte");
		tipo.guardar();
		Usuario con_boletas = new Usuario("Pedro", "Lagos", "pedro@localhost", "66.666.666-6", 2020, null, null);
		con_boletas.guardar();
		Usuario sin_boletas = new Usuario("Rosa", "Vidal", "rosa@localhost", "77.777.777-7", 2020, null, null);
		sin_boletas.guardar();
		Boleta primera = new Boleta(con_boletas, 3, tipo, "primer pago");
		primera.guardar();
		Boleta segunda = new Boleta(con_boletas, 2, tipo, "segundo pago");
		// Moves the second receipt 1000 ms after the first, so it comes after the first when the
		// months are filled.
		segunda.fecha = primera.fecha + 1000;
		segunda.guardar();
		// un signo $ en la razon es un error de LaTeX: pdflatex no espera una respuesta que no llega
		Usuario con_error = new Usuario("Sara", "Mena", "sara@localhost", "67.676.767-6", 2020, null, null);
		con_error.guardar();
		new Boleta(con_error, 1, tipo, "pago de $5000").guardar();

		Generar_enviar_reportes panel = new Generar_enviar_reportes();
		select_usuarios_multiples.La_ventana.seleccionados.put(con_boletas.nombre_completo(), con_boletas);
		select_usuarios_multiples.La_ventana.seleccionados.put(sin_boletas.nombre_completo(), sin_boletas);
		select_usuarios_multiples.La_ventana.seleccionados.put(con_error.nombre_completo(), con_error);
		// A preemptive timeout turns a pdflatex run stuck waiting for input into a test failure
		// instead of a hang.
		assertTimeoutPreemptively(Duration.ofMinutes(2), panel::generar_docs);
		assertTrue(Log.get_logs_as_string().contains("Reporte fallido para usuario: " + con_error.to_string()));

		String año_2020 = pagina_2020("Pedro_Lagos");
		// The total is 5000 × (3 + 2) = 25000, which counts each fee once.
		assertTrue(año_2020.contains("\\cuotas{2020}{\\$25000}"), año_2020);
		String[] casillas = año_2020.split("\n");
		// Each line is one month. Months 0–2 carry the first receipt (3 fees), months 3–4 the
		// second (2 fees), and the other seven carry n/a.
		for (int i = 0; i < 12; i++) {
			String id = i < 3 ? primera.id : i < 5 ? segunda.id : "n/a";
			assertTrue(casillas[i].contains("{" + id + "}"), casillas[i]);
		}
		assertTrue(casillas[0].contains("{cuota reporte}") && casillas[0].contains("{primer pago}"));
		assertTrue(casillas[4].contains("{segundo pago}"));
		// Month 5, the first one unpaid, reads "no pagada".
		assertTrue(casillas[5].contains("{no pagada}"));
		assertTrue(new File("latex/build/Pedro_Lagos.pdf").exists());

		// cada reporte lleva el nombre de su miembro, aunque se escriben a la vez
		assertFalse(Files.readString(Path.of("latex", "Rosa_Vidal.tex")).contains("Pedro Lagos"));
		String vacio = pagina_2020("Rosa_Vidal");
		assertTrue(vacio.contains("\\cuotas{2020}{\\$0}"));
		// Splitting with limit -1 keeps trailing empty pieces, so pieces minus one equals the
		// number of "{n/a}" found. Twelve means every month is empty.
		assertEquals(12, vacio.split("\\{n/a\\}", -1).length - 1);
	}

	@Test
	public void los_hilos_de_reportes_registran_todos_sus_logs() throws Exception {
		// Logs one entry before Log.logs.size() is recorded as the baseline.
		Log.INFO("inicio");
		int antes = Log.logs.size();
		// The latch holds all four threads until countDown, so they log at the same moment. 4 ×
		// 5000 = 20000 entries are expected. The new entries are removed from the shared Log.logs
		// before the assertion.
		CountDownLatch partida = new CountDownLatch(1);
		ArrayList<Thread> hilos = new ArrayList<Thread>();
		for (int h = 0; h < 4; h++) {
			Thread hilo = new Thread(() -> {
				try {
					partida.await();
				} catch (InterruptedException e) {
					return;
				}
				for (int i = 0; i < 5000; i++) {
					Log.INFO("reporte");
				}
			});
			hilo.start();
			hilos.add(hilo);
		}
		partida.countDown();
		for (Thread hilo : hilos) {
			hilo.join();
		}
		int registrados = Log.logs.size() - antes;
		Log.logs.subList(antes, Log.logs.size()).clear();
		assertEquals(20000, registrados);
	}

	/**
	 * Returns the text from the first "\def \idCuotaA" to the first "\newpage". If either marker
	 * is missing, indexOf returns -1 and substring throws.
	 */
	private String pagina_2020(String archivo) throws Exception {
		String tex = Files.readString(Path.of("latex", archivo + ".tex"));
		return tex.substring(tex.indexOf("\\def \\idCuotaA"), tex.indexOf("\\newpage"));
	}
}
