/*
 * Starts the stub mail server script with a temporary key folder and waits until port 3465 accepts
 * connections. It points the JVM trust store at the folder's confianza.p12, generates a PDF for
 * one member only, sends to two members, then checks the log and reads the first member's inbox
 * over IMAP on port 3143. The live tesorero config value is swapped for the send and restored in
 * finally, where the server process is also stopped.
 */
package envio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.Socket;
import java.util.Map;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import data.Usuario;
import data.config;
import gui.Generar_enviar_reportes;
import gui.select_usuarios_multiples;
import utils.Log;

/**
 * Envio de reportes al servidor de correo de prueba de stubs/, en el puerto y con el usuario del
 * config.yaml por defecto.
 */
public class CorreoTest {

	@Test
	@SuppressWarnings("unchecked")
	public void enviar_reportes_entrega_el_pdf_de_cada_miembro(@TempDir File claves) throws Exception {
		// vars is the configuration's own map, so a put here changes what the send uses. The
		// original value is kept in tesorero for the restore.
		Map<String, Object> vars = (Map<String, Object>) ((Map<String, Object>) config.obtener().get("latex")).get("vars");
		Object tesorero = vars.get("tesorero");
		// The script path is relative, so it depends on the test's working directory.
		Process servidor = new ProcessBuilder("bash", "../../stubs/servidor_correo.sh", claves.getPath())
				.redirectErrorStream(true).redirectOutput(new File(claves, "servidor.log")).start();
		try {
			esperar_puerto(3465);
			// Set before any connection is made, so the TLS connection to the stub server trusts
			// its key.
			System.setProperty("javax.net.ssl.trustStore", claves + "/confianza.p12");
			System.setProperty("javax.net.ssl.trustStorePassword", "tesoreria");

			Usuario con_pdf = new Usuario("Carla", "Pino", "carla@localhost", "88.888.888-8", 2020, null, null);
			con_pdf.guardar();
			Usuario sin_pdf = new Usuario("Ines", "Toro", "ines@localhost", "10.101.010-4", 2020, null, null);
			sin_pdf.guardar();
			Generar_enviar_reportes panel = new Generar_enviar_reportes();
			select_usuarios_multiples.La_ventana.seleccionados.put(con_pdf.nombre_completo(), con_pdf);
			// Only Carla is selected when the PDFs are built. Deleting Ines_Toro.pdf makes sure
			// she has no attachment even if an earlier run left one.
			panel.generar_docs();
			new File("latex/build/Ines_Toro.pdf").delete();
			// el miembro sin pdf va primero: se registra el error y se envia al siguiente
			select_usuarios_multiples.La_ventana.seleccionados.put(sin_pdf.nombre_completo(), sin_pdf);
			// un valor con $ o \ va tal cual al texto del correo
			vars.put("tesorero", "Tesorero (cuota $5000 \\ anual)");
			panel.enviar_docs();

			// The failure for Ines is logged, and the send to Carla still succeeds.
			assertTrue(Log.get_logs_as_string().contains("ERROR:   no se pudo , para: Ines Toro"));
			assertTrue(Log.get_logs_as_string().contains("envio exitoso"));
			Store imap = Session.getInstance(new Properties()).getStore("imap");
			// The stub server accepts the address itself as the password.
			imap.connect("127.0.0.1", 3143, "carla@localhost", "carla@localhost");
			Folder entrada = imap.getFolder("INBOX");
			entrada.open(Folder.READ_ONLY);
			// Exactly one message arrives, since only Carla had a PDF.
			assertEquals(1, entrada.getMessageCount());
			Message recibido = entrada.getMessage(1);
			assertEquals("carla@localhost", recibido.getRecipients(Message.RecipientType.TO)[0].toString());
			Multipart partes = (Multipart) recibido.getContent();
			String texto = (String) partes.getBodyPart(0).getContent();
			assertTrue(texto.contains("Estimado(a) Carla Pino:"));
			assertTrue(texto.contains("Tesorero (cuota $5000 \\ anual)"), texto);
			Part adjunto = partes.getBodyPart(1);
			assertTrue(adjunto.getFileName().endsWith(".pdf"));
			// The attachment must start with the PDF signature bytes.
			assertArrayEquals("%PDF".getBytes(), adjunto.getInputStream().readNBytes(4));
			imap.close();
		} finally {
			vars.put("tesorero", tesorero);
			servidor.destroy();
			servidor.waitFor();
		}
	}

	/**
	 * Tries up to 600 times, 100 ms apart (about 60 seconds). Each probe socket is closed at once.
	 */
	private static void esperar_puerto(int puerto) throws Exception {
		for (int i = 0; i < 600; i++) {
			try (Socket s = new Socket("127.0.0.1", puerto)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		fail("el servidor de correo no inicio");
	}
}
