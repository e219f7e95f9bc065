/*
 * Runs the data layer against the sqlite base in the working folder. It saves, updates, reads back
 * and deletes members, fee types and receipts, and checks RUT check-digit validation, cascading
 * deletes, all-or-nothing bulk receipts and config restore. The tests all share one base and one
 * config.yaml. Each test uses its own RUTs and type names. The config test edits config.yaml on
 * disk and then restores it.
 */
package data;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Miembros, tipos de cuota y boletas en la base sqlite de la carpeta de trabajo.
 */
public class DatosTest {

	/**
	 * Calling guardar a second time on the same object, after changing a field, must also return
	 * true. So guardar covers both insert and update, and get_all (keyed by Rut) shows the updated
	 * value.
	 */
	@Test
	public void crud_de_miembro_tipo_y_boleta() throws Exception {
		Usuario usr = new Usuario("Ana", "Rojas", "ana@localhost", "11.111.111-1", 2015, "Maria", null);
		assertTrue(usr.guardar());
		usr.Correo = "ana.rojas@localhost";
		assertTrue(usr.guardar());
		assertEquals("ana.rojas@localhost", Usuario.get_all().get("11.111.111-1").Correo);

		Tipo_cuota tipo = new Tipo_cuota(5000, "mensual");
		assertTrue(tipo.guardar());
		tipo.valor_cuota = 6000;
		assertTrue(tipo.guardar());
		assertEquals(6000, Tipo_cuota.obtener_tipos().get("mensual").valor_cuota);

		// The id is filled in by the first guardar and is the key used by obtener_boletas. The
		// reloaded receipt must keep the edited count, the owner's Rut and the same fecha value.
		Boleta bol = new Boleta(usr, 3, tipo, "marzo");
		assertTrue(bol.guardar());
		assertNotNull(bol.id);
		bol.numero_cuotas = 2;
		assertTrue(bol.guardar());
		Boleta leida = Boleta.obtener_boletas().get(bol.id);
		assertEquals(2, leida.numero_cuotas);
		assertEquals("11.111.111-1", leida.dueño.Rut);
		assertEquals(bol.fecha, leida.fecha);

		// Deletes run receipt first, then type, then member. The next test shows that a type still
		// used by a receipt cannot be deleted.
		assertTrue(bol.eliminar());
		assertFalse(bol.existe());
		assertTrue(tipo.eliminar());
		assertFalse(tipo.existe());
		assertTrue(usr.eliminar());
		assertFalse(usr.existe());
	}

	/**
	 * Dots in the RUT are optional, and a K check digit is accepted in either case. The same body
	 * with the wrong digit fails: 12.345.678-5 passes while 12.345.678-9 does not.
	 */
	@Test
	public void digito_verificador_del_rut() {
		assertTrue(Rut.verificar("12.345.678-5"));
		assertTrue(Rut.verificar("30303030-1"));
		assertFalse(Rut.verificar("12.345.678-9"));
		assertTrue(Rut.verificar("10.000.013-K"));
		assertTrue(Rut.verificar("10000013-k"));
		assertFalse(Rut.verificar("10.000.013-5"));
	}

	@Test
	public void eliminar_miembro_elimina_sus_boletas_y_tipo_en_uso_no_se_elimina() throws Exception {
		Usuario usr = new Usuario("Luis", "Soto", "luis@localhost", "22.222.222-2", 2018, null, null);
		usr.guardar();
		Tipo_cuota tipo = new Tipo_cuota(1000, "anual");
		tipo.guardar();
		Boleta bol = new Boleta(usr, 1, tipo, "");
		bol.guardar();

		// eliminar throws while a receipt still points to the type, and the row stays in place.
		assertThrows(Exception.class, tipo::eliminar);
		assertTrue(tipo.existe());

		// Deleting the member also removes its receipt, which frees the type for deletion.
		assertTrue(usr.eliminar());
		assertFalse(bol.existe());
		assertTrue(tipo.eliminar());
	}

	@Test
	public void para_todos_guarda_una_copia_por_miembro_o_ninguna() throws Exception {
		Tipo_cuota tipo = new Tipo_cuota(2000, "extraordinaria");
		tipo.guardar();
		LinkedHashMap<String, Usuario> destinatarios = new LinkedHashMap<String, Usuario>();
		for (String rut : new String[] {"33.333.333-3", "44.444.444-4", "55.555.555-5"}) {
			Usuario usr = new Usuario("Socio", "Masivo", "socio@localhost", rut, 2019, null, null);
			usr.guardar();
			destinatarios.put(rut, usr);
		}
		// The template has a null owner. para_todos saves one copy per recipient, with razon
		// stored as "masivo: " plus the template's reason, so the three recipients give three
		// matching rows.
		Boleta bol = new Boleta(null, 1, tipo, "aniversario");

		assertTrue(Boleta.para_todos(destinatarios, bol));
		assertEquals(3, contar_masivas("masivo: aniversario"));

		// un miembro sin rut no se puede guardar: las copias ya guardadas se deshacen
		destinatarios.put("sin rut", new Usuario("Sin", "Rut", "x@localhost", null, 2019, null, null));
		// Reusing the template with a new reason keeps the failed batch's rows apart from the
		// three saved earlier.
		bol.razon = "fallida";
		assertFalse(Boleta.para_todos(destinatarios, bol));
		// The member without a RUT comes last in LinkedHashMap insertion order. That means three
		// copies are attempted before the failure, and a count of zero shows those copies were
		// undone.
		assertEquals(0, contar_masivas("masivo: fallida"));
	}

	/**
	 * Counts exact razon matches across the whole base, so rows with the same reason left by other
	 * runs would also be counted.
	 */
	private int contar_masivas(String razon) throws Exception {
		int n = 0;
		for (Boleta b : Boleta.obtener_boletas().values()) {
			if (razon.equals(b.razon)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void restaurar_config_vuelve_a_la_config_por_defecto() throws Exception {
		// Loads the configuration before the test reads config.yaml from disk.
		config.obtener();
		Path archivo = Path.of("config.yaml");
		// The on-disk edit only shows up after recargar. restaurar_config must then bring back the
		// default mail user.
		Files.writeString(archivo, Files.readString(archivo).replace("tesoreria@localhost", "otro@localhost"));
		config.recargar("config.yaml");
		assertEquals("otro@localhost", ((Map<?, ?>) config.obtener().get("correo")).get("usuario"));
		config.restaurar_config("config.yaml");
		assertEquals("tesoreria@localhost", ((Map<?, ?>) config.obtener().get("correo")).get("usuario"));
	}
}
