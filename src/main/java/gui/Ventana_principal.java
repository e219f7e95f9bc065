/*
 * Builds the main window as one tabbed pane filling the content pane, where each tab holds a split
 * pane with one panel on each side. init_componentes runs first and adds the "Reportes" tab, so
 * the tab order is Reportes, Cuotas, Usuarios, Tipo cuota.
 */
package gui;

import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import utils.Log;

public class Ventana_principal extends JFrame {

	private JTabbedPane tabbedPane ; 
	private static final long serialVersionUID = 1L;

	/**
	 * Create the frame of principal.
	 */
	public Ventana_principal() {
		this.setVisible(true);
		this.setMaximumSize(new Dimension(1280, 720));
		this.setMinimumSize(new Dimension(750, 600));
		this.setPreferredSize(new Dimension(720, 576));
		this.setSize(new Dimension(743, 576));
		this.setTitle("LGS-Tesoreria");
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.X_AXIS));
		
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.setToolTipText("");
		this.getContentPane().add(tabbedPane);
		// Needs tabbedPane to exist already, because it adds its tab to it; calling it here puts
		// Reportes at index 0.
		init_componentes();
		JSplitPane paneles_cuota = new JSplitPane();
		tabbedPane.addTab("Cuotas", null, paneles_cuota, null);
		// Index 0 at this point is the Reportes tab, not Cuotas, since init_componentes added it
		// first.
		tabbedPane.setEnabledAt(0, true);
		Ingresar_cuotas ingresar_cuotas = new Ingresar_cuotas();
		paneles_cuota.setLeftComponent(ingresar_cuotas);
		Modificar_cuotas modificar_cuotas = new Modificar_cuotas();
		paneles_cuota.setRightComponent(modificar_cuotas);
		
		JSplitPane paneles_usuarios = new JSplitPane();
		tabbedPane.addTab("Usuarios", null, paneles_usuarios, null);
		Modificar_usuario modificar_usuario = new Modificar_usuario();
		paneles_usuarios.setRightComponent(modificar_usuario);
		Ingresar_miembro ingresar_miembro = new Ingresar_miembro();
		paneles_usuarios.setLeftComponent(ingresar_miembro);
		// Index 1 is the Cuotas tab, the second one added.
		tabbedPane.setEnabledAt(1, true);
		
		
		JSplitPane paneles_tipo_cuota = new JSplitPane();
		// A weight of 0.5 splits extra width equally between the two panels when the window is
		// resized.
		paneles_tipo_cuota.setResizeWeight(0.5);
		tabbedPane.addTab("Tipo cuota", null, paneles_tipo_cuota, null);
		Ingresar_tipo_cuota ingresar_tipo_cuota = new Ingresar_tipo_cuota();
		paneles_tipo_cuota.setLeftComponent(ingresar_tipo_cuota);
		Modificar_tipo_cuota modificar_tipo_cuota = new Modificar_tipo_cuota();
		paneles_tipo_cuota.setRightComponent(modificar_tipo_cuota);
	}
	public static void main(String[] args) {
		Ventana_principal ven = new Ventana_principal();
		ven.setVisible(true);
	}
	
	/*
	 * Agrega la pestaña de reportes: generacion/envio a la izquierda y logs a la derecha
	 */
	private void init_componentes() {
		JSplitPane reportes = new JSplitPane();
		// Disabling the split pane stops the user from dragging its divider.
		reportes.setEnabled(false);
		reportes.setResizeWeight(0.5);
		tabbedPane.addTab("Reportes", null, reportes, null);
		
		// The log panel goes on the right and report generation on the left.
		JPanel pder = Log.logs_to_panel();
		JPanel pizq = new Generar_enviar_reportes();
		
		reportes.setLeftComponent(pizq);
		reportes.setRightComponent(pder);
		
		}
}
