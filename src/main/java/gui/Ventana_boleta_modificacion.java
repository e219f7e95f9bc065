/*
 * Lets a user edit or delete one existing Boleta. The constructor copies the Boleta's id, cuota
 * count, date and razon into Swing fields, and fills the two combo boxes from
 * Tipo_cuota.obtener_tipos and Usuario.get_all with its current tipo and owner preselected. While
 * the user types a date, a caret listener keeps fecha_valido current. Ejecutar builds a new Boleta
 * with the same id from the fields, shows an old-versus-new summary and, on a YES answer, calls
 * guardar; Eliminar calls eliminar on the original. After either succeeds, sinc.sinc_usr runs and
 * the dialog is disposed, while a failure is shown in a message box and leaves the dialog open.
 */
package gui;

import data.Boleta;
import data.Tipo_cuota;
import data.Usuario;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map.Entry;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.MaskFormatter;

public class Ventana_boleta_modificacion extends JDialog {
	private static final long serialVersionUID = 7857664306121681768L;
	private final JPanel contentPanel = new JPanel();

	private JTextField in_id;
	private JComboBox<String> select_usr;
	private JFormattedTextField in_numero_cuotas;
	private Boleta bol;
	private JFormattedTextField in_fecha;
	private JComboBox<String>select_tipo_cuota;
	private boolean mail_valido;
	private boolean nombre_valido;
	private boolean apellido_valido;
	private boolean fecha_valido;
	private JButton btn_ejecutar;
	private JButton btn_eliminar;
	private JButton btn_cancelar;
	/**
	 * Called after each successful save or delete, just before the dialog is disposed.
	 */
	private Sinchronizer sinc = new Sinchronizer();
	/**
	 * Filled by actualizar_tipos; get_selected_tipo looks the chosen name up among its keys.
	 */
	private HashMap<String, Tipo_cuota> tipos_cuotas_disponibles;
	/**
	 * Filled by actualizar_usrs; get_selected_usr looks the chosen Rut up among its keys.
	 */
	private HashMap<String, Usuario> usrs_disponibles;
	private JTextArea razon;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			// Any exception while building or showing the dialog is printed instead of ending main
			// with an error.
			Ventana_boleta_modificacion dialog = new Ventana_boleta_modificacion(new Boleta("id", new Usuario("nombre","apellido","correo","11.111.111-1",2015,"",""), 1, new Tipo_cuota(10, "tipo cuota"), "razon"));
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public Ventana_boleta_modificacion(Boleta modificar) {
		bol = modificar;

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 344, 272);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		// All flags start true so an unchanged Boleta can be saved at once; fecha_valido is only
		// recomputed when the date field's caret moves.
		mail_valido 		= true;
		nombre_valido 		= true;
		fecha_valido		= true;
		
		apellido_valido 	= true;
		
		JLabel lbl_id 			= new JLabel("Id de boleta");
		JLabel lbl_usuario 		= new JLabel("Seleccione usuario");
		JLabel lbl_cantidad 	= new JLabel("Numero de cuotas");
		JLabel lbl_fecha 		= new JLabel("Fecha de boleta");
		JLabel lbl_tipo 		= new JLabel("Seleccione Tipo");
	
		
		// Must run before the layout below, which adds in_id, razon, the combos and the formatted
		// fields built there; they are null until this call.
		init_componentes();
		
		JLabel lbl_razon 		= new JLabel("Razon");
		GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		gl_contentPanel.setHorizontalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
							.addComponent(in_id, GroupLayout.PREFERRED_SIZE, 117, GroupLayout.PREFERRED_SIZE)
							.addComponent(lbl_id)
							.addComponent(lbl_cantidad)
							.addGroup(gl_contentPanel.createParallelGroup(Alignment.TRAILING, false)
								.addComponent(lbl_fecha, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(in_numero_cuotas, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 117, Short.MAX_VALUE)))
						.addComponent(in_fecha, GroupLayout.PREFERRED_SIZE, 117, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED, 64, Short.MAX_VALUE)
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING, false)
						.addComponent(razon)
						.addGroup(Alignment.TRAILING, gl_contentPanel.createParallelGroup(Alignment.LEADING)
							.addComponent(lbl_razon)
							.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING, false)
								.addComponent(lbl_tipo)
								.addComponent(lbl_usuario)
								.addComponent(select_usr, 0, 117, Short.MAX_VALUE)
								.addComponent(select_tipo_cuota, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
					.addContainerGap())
		);
		gl_contentPanel.setVerticalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_contentPanel.createSequentialGroup()
							.addComponent(lbl_id)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(in_id, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_contentPanel.createSequentialGroup()
							.addComponent(lbl_usuario)
							.addGap(6)
							.addComponent(select_usr, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
					.addGap(18)
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_contentPanel.createSequentialGroup()
							.addComponent(lbl_cantidad)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(in_numero_cuotas, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addGap(24)
							.addComponent(lbl_fecha)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(in_fecha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_contentPanel.createSequentialGroup()
							.addComponent(lbl_tipo)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(select_tipo_cuota, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addComponent(lbl_razon)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(razon, GroupLayout.DEFAULT_SIZE, 46, Short.MAX_VALUE)))
					.addContainerGap())
		);
		contentPanel.setLayout(gl_contentPanel);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				btn_ejecutar = new JButton("Ejecutar");
				btn_ejecutar.setActionCommand("OK");
				buttonPane.add(btn_ejecutar);
				// Pressing Enter in the dialog activates Ejecutar.
				getRootPane().setDefaultButton(btn_ejecutar);
			}
			{
				btn_eliminar = new JButton("Eliminar");
				buttonPane.add(btn_eliminar);
			}
			{
				btn_cancelar = new JButton("Cancelar");
				btn_cancelar.setActionCommand("Cancel");
				buttonPane.add(btn_cancelar);
			}
		}
		
		// Runs last because it attaches listeners to the three buttons created just above.
		btns_listeners();
	}


	private void init_componentes() {
		MaskFormatter mask_fecha = null;
		MaskFormatter mask_num_cuotas = null;
		
		// If building a mask throws, the trace is printed and the matching field is created with a
		// null formatter, so no mask applies to it.
		try {
			mask_fecha = new MaskFormatter("##/##/####");
			mask_fecha.setCommitsOnValidEdit(true);
			// Unfilled positions show '0' instead of a blank, so the text always has full width; a
			// cleared count reads "00".
			mask_fecha.setPlaceholderCharacter('0');

			mask_num_cuotas = new MaskFormatter("##");
			mask_num_cuotas.setCommitsOnValidEdit(true);
			mask_num_cuotas.setPlaceholderCharacter('0');

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		 // Declared final because the caret listener below also parses with it.
		 final DateFormat f = new SimpleDateFormat("dd/MM/yyyy");
		in_fecha = new JFormattedTextField(mask_fecha);
		// PERSIST keeps whatever was typed when focus leaves instead of reverting to the last
		// committed value; the save handler parses this text.
		in_fecha.setFocusLostBehavior(JFormattedTextField.PERSIST);
		in_fecha.setColumns(4);
		in_fecha.setText(f.format(new Date(bol.fecha)));
		
		
		in_id = new JTextField(bol.id);
		// Disabled because saving copies the id from bol, not from this field.
		in_id.setEnabled(false);
		
		in_numero_cuotas = new JFormattedTextField(mask_num_cuotas);
		in_numero_cuotas.setFocusLostBehavior(JFormattedTextField.PERSIST);
		in_numero_cuotas.setColumns(4);
		// Pads one-digit counts so the text fits the two-digit mask: 7 / 10 is 0, giving "07"; 12
		// / 10 is 1, so "12" is used as is.
		if(bol.numero_cuotas/10==0) {
			in_numero_cuotas.setText('0'+bol.numero_cuotas.toString());
		}else {
			in_numero_cuotas.setText(bol.numero_cuotas.toString());
		}
		
		razon = new JTextArea(bol.razon);
		razon.setWrapStyleWord(true);
		razon.setRows(4);
		razon.setLineWrap(true);
		
		
		select_tipo_cuota = new JComboBox<String>();
		actualizar_tipos();
		
		
		select_usr = new JComboBox<String>();
		actualizar_usrs(); 
	
		
		
		/* listeners */
		in_fecha.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent e) {
				if(!in_fecha.getText().isEmpty()) {
					try {
						// A date is valid only if strictly before now and strictly after 1
						// February 2000, since the deprecated Date constructor adds 1900 to the
						// year and counts months from 0. Text that does not parse throws, leaving
						// both the colour and fecha_valido unchanged. The parser is lenient by
						// default, so 32/01/2020 reads as 1 February 2020 and passes.
						if(f.parse(in_fecha.getText()).before(new Date(System.currentTimeMillis())) && f.parse(in_fecha.getText()).after(new Date(100,1,1))) {
							in_fecha.setBackground(Color.green);
							fecha_valido = true;
						}else {
							in_fecha.setBackground(Color.red);	
							fecha_valido = false;
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
		});
	}
	
	
	/**
	 * crea los listeners para los botones 
	 */
	private void btns_listeners() {
		btn_ejecutar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// Uses the same dd/MM/yyyy pattern as the date mask, both to parse the field and
				// to format the two dates in the summary.
				DateFormat f = new SimpleDateFormat("dd/MM/yyyy");

				
				// Only fecha_valido is changed in this dialog; the other three flags are set true
				// in the constructor and never cleared, so the date and a chosen tipo gate the save.
				if(fecha_valido && mail_valido && nombre_valido && apellido_valido && select_tipo_cuota.getSelectedItem() != null) {

					// The count is read back from the masked text, so "07" gives 7; reusing bol.id
					// makes this a change to the same record rather than a new one.
					Boleta cambios = new Boleta(bol.id, get_selected_usr(), Integer.valueOf(in_numero_cuotas.getText()), get_selected_tipo(), razon.getText());
					// la boleta guarda la fecha escrita en el campo, no la del momento
					try {
						// A date that no longer parses ends the handler with only a stack trace;
						// no summary is shown and nothing is saved.
						cambios.fecha = f.parse(in_fecha.getText()).getTime();
					} catch (Exception e1) {
						e1.printStackTrace();
						return;
					}
					String mensaje =  "usuario:          %s -->  %s\n"
									+ "Tipo cuota:    %s -->  %s\n"
									+ "Numero cuotas:\t%s -->  %s\n"
									+ "Fecha:         %s -->  %s\n"
									+ "\nRazon:         %s -->  %s";
					
					// Each line pairs the old value from bol with the new one from cambios; the
					// ten arguments fill the ten %s in order, and both dates are formatted back to
					// dd/MM/yyyy.
					mensaje = String.format(mensaje, bol.dueño.Nombre+"/"+bol.dueño.Rut, cambios.dueño.to_string()+"/"+cambios.dueño.Rut,bol.tipo.nombre, 			cambios.tipo.nombre,							bol.numero_cuotas, cambios.numero_cuotas, 			f.format(new Date(bol.fecha)), f.format(new Date(cambios.fecha)), bol.razon, cambios.razon);
					
					
					// Only a YES answer saves; NO or closing the prompt returns with nothing
					// written and the dialog still open.
					int resultado = JOptionPane.showConfirmDialog(Ventana_boleta_modificacion.this, mensaje, "Confirma modificacion", JOptionPane.YES_NO_OPTION);
					
					if(resultado == JOptionPane.YES_OPTION) {
						try {
							// guardar runs first; if it throws, sinc_usr and dispose are skipped
							// and the error is shown while the edited fields stay in place for
							// another try.
							cambios.guardar();
							sinc.sinc_usr();
							dispose();

						} catch (Exception e1) {
							System.out.println("no se pudo guradar los cambios");
							e1.printStackTrace();
							JOptionPane.showMessageDialog(Ventana_boleta_modificacion.this, e1.getMessage(), "Error: no se pudo guardar", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}
		});

		
		btn_cancelar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Closes without saving; edits in the fields are discarded.
				dispose();
			}
		});
		
		btn_eliminar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// bol.eliminar acts on the original Boleta, so unsaved edits in the fields play no
				// part in the delete.
				try {
					// eliminar runs with no confirmation prompt; a failed delete is shown and the
					// dialog stays open.
					boolean eliminada = bol.eliminar();
					System.out.println("eliminacion exitosa?: "+eliminada+" de id: "+bol.id);
					if (!eliminada) throw new Exception("no se pudo eliminar: " + bol.id);
					sinc.sinc_usr();
					dispose();
				} catch (Exception e1) {
					e1.printStackTrace();
					JOptionPane.showMessageDialog(Ventana_boleta_modificacion.this, e1.getMessage(), "Error: no se pudo eliminar", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}
	
	
	/**
	 * @return el tipo de cuota en base al nombre seleccionado
	 */
	private Tipo_cuota get_selected_tipo() {
		// Assumes an item is selected; the save handler checks that before calling.
		String name =  (String) select_tipo_cuota.getSelectedItem ();
		
		for(Entry<String, Tipo_cuota> tipo : this.tipos_cuotas_disponibles.entrySet()) {
			System.out.println(tipo.getKey());
			
			// Compares the displayed name with map keys, while actualizar_tipos fills the combo
			// from each value's nombre, so a match needs the keys to be those names; otherwise
			// null is returned.
			if(name.equals(tipo.getKey())) {
				return tipo.getValue();
			}
		}
		
		System.out.println("no se encontro: "+name);
		return null;
	}
		

	/**
	 * @return un Usr definido por la rut contenida en el Select_item
	 */
	private Usuario get_selected_usr() {
		// The combo text is built as Nombre + " " + Apellido + " " + Rut, so the Rut is the last
		// token even when a name contains a space.
		String[] usr_val 	= ((String)select_usr.getSelectedItem()).split(" ");
		String usr_rut 		= usr_val[usr_val.length-1];

		// A match needs the map to be keyed by Rut; an unmatched Rut returns null.
		for(Entry<String, Usuario> usr : this.usrs_disponibles.entrySet()) {
			if(usr_rut.equals(usr.getKey())) {
				return usr.getValue();
			}
		}
		
		System.out.println("no se encontro: "+usr_rut);
		return null;
	}
	
	/**
	 * actualiza los datos de los tipos de cuotas disponibles
	 */
	public void actualizar_tipos() {
		try {
			// If obtener_tipos throws, the old map and the combo's items stay as they were, since
			// removeAllItems has not yet run.
			this.tipos_cuotas_disponibles = Tipo_cuota.obtener_tipos();
			select_tipo_cuota.removeAllItems();
			
			for(Entry<String, Tipo_cuota> tipo: tipos_cuotas_disponibles.entrySet()) {
				 // Adding the first item to an empty combo selects it, so when no nombre matches
				 // the Boleta's tipo that first entry stays selected; HashMap iteration order
				 // decides which one it is.
				 select_tipo_cuota.addItem(tipo.getValue().nombre); 
				 
				 if(tipo.getValue().nombre.equals(bol.tipo.nombre))
					 select_tipo_cuota.setSelectedItem(tipo.getValue().nombre);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * actualiza los datos de los usuarios disponibles
	 */
	public void actualizar_usrs() {
		String usr_gui_nombre;
		
		try {
			// If get_all throws, usrs_disponibles and the combo keep their previous contents,
			// since removeAllItems has not yet run.
			this.usrs_disponibles = Usuario.get_all();
			
			select_usr.removeAllItems();
			
			for(Entry<String, Usuario> usr: usrs_disponibles.entrySet()) {
				 // The Rut goes last in the displayed text; get_selected_usr relies on that layout
				 // to recover it.
				 usr_gui_nombre = usr.getValue().Nombre+" "+usr.getValue().Apellido+" "+usr.getValue().Rut;
				 select_usr.addItem(usr_gui_nombre); 

				 // The preselected owner is matched by Rut, so users sharing a name are told apart;
				 // if none match, the combo keeps its default first item.
				 if(usr.getValue().Rut.equals(bol.dueño.Rut))
					 select_usr.setSelectedItem(usr_gui_nombre);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
