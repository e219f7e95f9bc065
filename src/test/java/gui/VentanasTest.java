/*
 * Builds Ventana_principal on the event thread once for the whole class. A daemon thread queues an
 * event-thread task every 100 ms, and that task finds each showing window holding a JOptionPane,
 * records its message and answers YES. Tests fill private form fields through reflection, fire
 * focus-lost by hand and click buttons. They then check the database and the lists held by the
 * Ingresar_cuotas and select_usuarios_multiples singletons, so all tests share that UI state.
 */
package gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import data.Boleta;
import data.Tipo_cuota;
import data.Usuario;

/**
 * La ventana principal con sus pestañas, bajo un display (xvfb-run). Los dialogos modales se
 * contestan con "Si" desde otro hilo, y su mensaje queda en ultimo_mensaje.
 */
public class VentanasTest {

	private static Ventana_principal ventana;
	private static Thread contestador;
	/**
	 * Written on the event thread and read on the test thread, hence volatile.
	 */
	private static volatile String ultimo_mensaje = "";

	@BeforeAll
	public static void abrir() throws Exception {
		// invokeAndWait makes sure ventana is set before any test runs.
		SwingUtilities.invokeAndWait(() -> ventana = new Ventana_principal());
		contestador = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				// Runs on the event thread. While a modal dialog is open, Swing keeps handling
				// queued events, so this task still reaches the dialog that is blocking a click.
				SwingUtilities.invokeLater(() -> {
					for (Window w : Window.getWindows()) {
						JOptionPane pane = buscar(w, JOptionPane.class);
						if (w.isShowing() && pane != null) {
							ultimo_mensaje = String.valueOf(pane.getMessage());
							// Setting the value closes a dialog built by JOptionPane, which then
							// returns YES_OPTION to the code that showed it.
							pane.setValue(JOptionPane.YES_OPTION);
						}
					}
				});
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// Daemon, so the JVM can still exit if the thread is never interrupted.
		contestador.setDaemon(true);
		contestador.start();
	}

	@AfterAll
	public static void cerrar() throws Exception {
		// Interrupting breaks the sleep, and the thread returns.
		contestador.interrupt();
		SwingUtilities.invokeAndWait(() -> ventana.dispose());
	}

	/**
	 * Depth-first search that checks c itself before its children. Returns the first match, or
	 * null when there is none.
	 */
	private static <T> T buscar(Component c, Class<T> clase) {
		if (clase.isInstance(c)) {
			return clase.cast(c);
		}
		if (c instanceof Container) {
			for (Component hijo : ((Container) c).getComponents()) {
				T encontrado = buscar(hijo, clase);
				if (encontrado != null) {
					return encontrado;
				}
			}
		}
		return null;
	}

	/**
	 * getDeclaredField only looks at obj's exact class, not its superclasses. The result is cast
	 * without checking to whatever T the caller expects.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T campo(Object obj, String nombre) throws Exception {
		Field f = obj.getClass().getDeclaredField(nombre);
		f.setAccessible(true);
		return (T) f.get(obj);
	}

	/**
	 * Each row of the reports list has a JTextField holding the member name as its first
	 * component. The text is trimmed before it is collected.
	 */
	private static ArrayList<String> nombres_en_reportes() throws Exception {
		ArrayList<String> nombres = new ArrayList<String>();
		for (JPanel fila : VentanasTest.<ArrayList<JPanel>>campo(select_usuarios_multiples.La_ventana, "elementos")) {
			nombres.add(((JTextField) fila.getComponent(0)).getText().trim());
		}
		return nombres;
	}

	private static ArrayList<String> usuarios_en_cuotas() throws Exception {
		ArrayList<String> items = new ArrayList<String>();
		JComboBox<String> combo = campo(Ingresar_cuotas.La_ventana, "select_usr");
		for (int i = 0; i < combo.getItemCount(); i++) {
			items.add(combo.getItemAt(i));
		}
		return items;
	}

	/**
	 * setText does not move focus, so each focus listener's focusLost is called by hand to run the
	 * checks tied to leaving a field. Then guardar is clicked. Everything happens inside one
	 * event-thread task.
	 */
	private static void ingresar_miembro(String nombre) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				Ingresar_miembro form = buscar(ventana, Ingresar_miembro.class);
				for (String[] valor : new String[][] {{"in_nombre", nombre}, {"In_mail", "marta@club.cl"},
						{"in_rut", "10.000.013-K"}, {"in_año", "2019"}}) {
					JTextField campo = campo(form, valor[0]);
					campo.setText(valor[1]);
					for (FocusListener l : campo.getFocusListeners()) {
						l.focusLost(new FocusEvent(campo, FocusEvent.FOCUS_LOST));
					}
				}
				VentanasTest.<AbstractButton>campo(form, "btn_in_guardar").doClick();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void miembro_ingresado_o_eliminado_se_ve_en_reportes_y_cuotas() throws Exception {
		// sin coma no se sabe cuales son los apellidos: no se guarda
		ingresar_miembro("Marta Leiva");
		// Without the comma the member is not saved, so the RUT is absent.
		assertFalse(Usuario.get_all().containsKey("10.000.013-K"));
		ingresar_miembro("Marta , Leiva");
		// After saving "Marta , Leiva", the reports list shows "Marta  Leiva" with two spaces,
		// while the fees combo shows the name followed by the RUT. The last dialog message is used
		// as the failure text.
		assertTrue(nombres_en_reportes().contains("Marta  Leiva"), ultimo_mensaje);
		assertTrue(usuarios_en_cuotas().contains("Marta Leiva 10.000.013-K"));

		// Enter pulsa Ejecutar sin que el campo editado pierda el foco: igual se valida
		SwingUtilities.invokeAndWait(() -> {
			try {
				Ventana_modificacion_usuario dialogo = new Ventana_modificacion_usuario(Usuario.get_all().get("10.000.013-K"));
				VentanasTest.<JTextField>campo(dialogo, "in_nombre").setText("Marta2");
				// Clicks the default button directly, so in_nombre never loses focus. The edit is
				// refused and the stored name stays Marta.
				dialogo.getRootPane().getDefaultButton().doClick();
				dialogo.dispose();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals("Marta", Usuario.get_all().get("10.000.013-K").Nombre);

		SwingUtilities.invokeAndWait(() -> {
			try {
				Ventana_modificacion_usuario dialogo = new Ventana_modificacion_usuario(Usuario.get_all().get("10.000.013-K"));
				// The delete confirmation is answered YES by the background thread. Both lists
				// must then drop the member.
				VentanasTest.<AbstractButton>campo(dialogo, "btn_eliminar").doClick();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertFalse(nombres_en_reportes().contains("Marta  Leiva"));
		assertFalse(usuarios_en_cuotas().contains("Marta Leiva 10.000.013-K"));
	}

	@Test
	public void boleta_modificada_guarda_la_fecha_escrita() throws Exception {
		Tipo_cuota tipo = new Tipo_cuota(3000, "cuota ventana");
		tipo.guardar();
		Usuario usr = new Usuario("Raul", "Vera", "raul@localhost", "40.404.040-5", 2016, null, null);
		usr.guardar();
		Boleta bol = new Boleta(usr, 1, tipo, "original");
		bol.guardar();

		SwingUtilities.invokeAndWait(() -> {
			try {
				Ventana_boleta_modificacion dialogo = new Ventana_boleta_modificacion(Boleta.obtener_boletas().get(bol.id));
				VentanasTest.<JTextField>campo(dialogo, "in_fecha").setText("15/03/2021");
				VentanasTest.<AbstractButton>campo(dialogo, "btn_ejecutar").doClick();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The confirmation message shows the new date after an arrow. The stored fecha is read
		// back as epoch milliseconds and formatted in the default time zone as 15/03/2021.
		assertTrue(ultimo_mensaje.contains("-->  15/03/2021"), ultimo_mensaje);
		Date guardada = new Date(Boleta.obtener_boletas().get(bol.id).fecha);
		assertEquals("15/03/2021", new SimpleDateFormat("dd/MM/yyyy").format(guardada));
	}

	@Test
	public void boleta_modificada_conserva_su_dueño() throws Exception {
		// dos miembros con el mismo nombre, que tiene un espacio
		Tipo_cuota tipo = new Tipo_cuota(2500, "cuota dueño");
		tipo.guardar();
		String[] ruts = {"51.515.151-5", "52.525.252-5"};
		for (String rut : ruts) {
			new Usuario("Jose Luis", "Mora", "jose@localhost", rut, 2018, null, null).guardar();
		}
		// Each receipt is opened and saved unchanged. Its owner must keep its own RUT, even though
		// both members are named "Jose Luis Mora".
		for (String rut : ruts) {
			Boleta bol = new Boleta(Usuario.get_all().get(rut), 1, tipo, "propia");
			bol.guardar();
			SwingUtilities.invokeAndWait(() -> {
				try {
					Ventana_boleta_modificacion dialogo = new Ventana_boleta_modificacion(Boleta.obtener_boletas().get(bol.id));
					VentanasTest.<AbstractButton>campo(dialogo, "btn_ejecutar").doClick();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			assertEquals(rut, Boleta.obtener_boletas().get(bol.id).dueño.Rut, ultimo_mensaje);
		}
	}

	@Test
	public void tabla_editada_abre_el_registro_de_la_fila() throws Exception {
		new Tipo_cuota(4000, "cuota tabla").guardar();
		new Usuario("Eva", "Paz", "eva@localhost", "53.535.353-5", 2017, null, null).guardar();
		ArrayList<String> abiertos = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				// Both syncs run first, because the row search below expects the new rows to be in
				// the tables.
				new Sinchronizer().sinc_tipos();
				new Sinchronizer().sinc_usr();
				for (Object[] caso : new Object[][] {{Modificar_tipo_cuota.la_ventana, "tbl_tipos", "cuota tabla"},
						{Modificar_usuario.la_ventana, "tbl_usuarios", "53.535.353-5"}}) {
					JTable tabla = campo(caso[0], (String) caso[1]);
					int fila = 0;
					// Linear search on column 0. If the key is missing, getValueAt eventually
					// throws.
					while (!caso[2].equals(tabla.getValueAt(fila, 0))) {
						fila++;
					}
					// el usuario escribe sobre la celda de la clave antes de pulsar Modificar
					if (tabla.editCellAt(fila, 0)) {
						((JTextField) tabla.getEditorComponent()).setText("editado");
						tabla.getCellEditor().stopCellEditing();
					}
					// After the key cell is overwritten with "editado", the row is selected and
					// Modificar is clicked. The window that opens must still show the original
					// key.
					tabla.setRowSelectionInterval(fila, fila);
					VentanasTest.<AbstractButton>campo(caso[0], "btn_modificar").doClick();
				}
				// Collects the key field of each showing modification window and disposes of it.
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof Ventana_modificar_tipo_cuota) {
						abiertos.add(VentanasTest.<JTextField>campo(w, "nombre").getText());
						w.dispose();
					} else if (w.isShowing() && w instanceof Ventana_modificacion_usuario) {
						abiertos.add(VentanasTest.<JTextField>campo(w, "txt_rut").getText());
						w.dispose();
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Exactly two windows opened, one per table.
		assertEquals(2, abiertos.size());
		assertTrue(abiertos.contains("cuota tabla") && abiertos.contains("53.535.353-5"), abiertos.toString());
	}
}
