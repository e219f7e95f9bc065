/*
 * A Swing form for creating one Boleta. Two filter fields narrow the user combo box, a second
 * combo picks a cuota type, a masked field takes the number of cuotas and a text area takes an
 * optional reason. actualizar_usrs and actualizar_tipos load users and types into static maps, and
 * filter edits rebuild the user combo from filtrado. Pressing Ingresar parses the chosen rut back
 * out of the combo text and builds a Boleta. It saves it and runs Sinchronizer.sinc_boletas only
 * when existe reports no duplicate.
 */
package gui;

import data.Boleta;
import data.Tipo_cuota;
import data.Usuario;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.MaskFormatter;

public class Ingresar_cuotas extends JPanel {
	
	private JComboBox<String> select_usr;
	private JComboBox<String> select_tipo_cuota;
	private JTextField in_sel_usr;
	private JFormattedTextField num_cuotas;
	private JButton btn_ingresar;
	private JFormattedTextField in_rut_usr;
	private static final long serialVersionUID = 4850593575516811264L;
	
	/**
	 * Static, so every Ingresar_cuotas panel shares and refreshes the same user and type maps.
	 */
	private static HashMap<String, Usuario> usrs_disponibles;
	private static HashMap<String, Tipo_cuota> tipos_cuotas_disponibles;
	/**
	 * Points at the most recently constructed panel.
	 */
	public static Ingresar_cuotas La_ventana;
	private JSeparator separator;
	private JTextArea razon;
	/**
	 * Kept by the num_cuotas listener: it turns true only after an insertion leaves a nonzero
	 * number. Ingresar creates nothing while it is false.
	 */
	private boolean num_valido;

	public Ingresar_cuotas() {
			La_ventana = this;
			JLabel lbl_filtro_nombre = new JLabel("Filtro Nombre/apellido");
			JLabel lbl_filtro_rut = new JLabel("Filtro rut");
			JLabel lbl_select_usr = new JLabel("Seleccionar usuario");
			lbl_select_usr.setHorizontalAlignment(SwingConstants.CENTER);
			JLabel lbl_select_tipo_cuota = new JLabel("Seleccionar tipo de cuota");
			lbl_select_tipo_cuota.setHorizontalAlignment(SwingConstants.CENTER);
			JLabel lbl_num_cuotas = new JLabel("Numero de cuotas");
			JLabel lbl_razon = new JLabel("Razon especial");
			// The components must exist before the layout groups below reference them, so
			// init_componentes runs first.
			init_componentes();
			
			separator = new JSeparator();
			JScrollPane scrollPane = new JScrollPane();
			GroupLayout groupLayout = new GroupLayout(this);
			groupLayout.setHorizontalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(groupLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addGroup(groupLayout.createSequentialGroup()
								.addComponent(separator, GroupLayout.DEFAULT_SIZE, 209, Short.MAX_VALUE)
								.addContainerGap())
							.addGroup(groupLayout.createSequentialGroup()
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
									.addGroup(groupLayout.createSequentialGroup()
										.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
											.addGroup(groupLayout.createSequentialGroup()
												.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
													.addComponent(lbl_filtro_nombre)
													.addComponent(in_sel_usr, GroupLayout.DEFAULT_SIZE, 122, Short.MAX_VALUE))
												.addPreferredGap(ComponentPlacement.UNRELATED)
												.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
													.addComponent(in_rut_usr, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
													.addComponent(lbl_filtro_rut)))
											.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
												.addComponent(lbl_select_usr, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addComponent(select_usr, GroupLayout.Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addComponent(select_tipo_cuota, GroupLayout.Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addComponent(lbl_select_tipo_cuota, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 208, Short.MAX_VALUE)))
										.addGap(1))
									.addGroup(groupLayout.createSequentialGroup()
										.addComponent(lbl_num_cuotas)
										.addGap(51)
										.addComponent(lbl_razon))
									.addGroup(groupLayout.createSequentialGroup()
										.addComponent(num_cuotas, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(ComponentPlacement.RELATED)
										.addComponent(scrollPane)))
								.addContainerGap())
					.addGroup(groupLayout.createSequentialGroup()
						.addComponent(btn_ingresar, GroupLayout.DEFAULT_SIZE, 258, Short.MAX_VALUE)
						.addGap(7)))));
			groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(groupLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
							.addComponent(lbl_filtro_nombre)
							.addComponent(lbl_filtro_rut))
						.addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
							.addComponent(in_sel_usr, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(in_rut_usr, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(lbl_select_usr)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(select_usr, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(lbl_select_tipo_cuota)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(select_tipo_cuota, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addComponent(separator, GroupLayout.PREFERRED_SIZE, 4, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
							.addComponent(lbl_razon)
							.addComponent(lbl_num_cuotas))
						.addGap(6)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(num_cuotas, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE)
							.addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 112, GroupLayout.PREFERRED_SIZE))
						.addGap(36)
						.addComponent(btn_ingresar)
						.addGap(81))
			);
			
			// The text area is created after the layout and put into the already placed scroll
			// pane, so only the pane takes part in the layout.
			razon = new JTextArea();
			razon.setToolTipText("Mensaje opcional para identificar la cuota");
			scrollPane.setViewportView(razon);
			razon.setWrapStyleWord(true);
			razon.setRows(4);
			razon.setLineWrap(true);
			setLayout(groupLayout);

	}
	
	private void init_componentes() {
		
		MaskFormatter mask = null;
		try {
			// In a MaskFormatter, # takes a digit and A takes a letter or digit, so the last slot
			// can hold a K check digit. Empty slots show as X, which filtrado turns into
			// wildcards.
			mask = new MaskFormatter("##.###.###-A");
			mask.setCommitsOnValidEdit(true);
			mask.setPlaceholderCharacter('X');
		} catch (Exception e) {
			e.printStackTrace();
		}
		in_rut_usr = new JFormattedTextField(mask);
		in_rut_usr.setFocusLostBehavior(JFormattedTextField.COMMIT);
		in_rut_usr.setColumns(12);
		
		// The user combo is rebuilt whenever text is inserted into the rut field; removals alone
		// trigger nothing here.
		in_rut_usr.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				opciones_usuario();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
			
		});
		
		
		in_sel_usr = new JTextField();
		// The name filter reacts to both insertions and removals, so clearing it widens the list
		// again at once.
		in_sel_usr.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				opciones_usuario();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				opciones_usuario();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		
		select_usr = new JComboBox<String>();
		// select_usr has to exist before actualizar_usrs runs, because that method ends by filling
		// this combo.
		actualizar_usrs();
		
		
		select_tipo_cuota = new JComboBox<String>();
		actualizar_tipos();
		
		MaskFormatter mask_num = null;
		try {
			mask_num = new MaskFormatter("##");
			mask_num.setCommitsOnValidEdit(true);
			// Empty digit slots show as 0, so typing only 5 in the first slot leaves the text
			// "50".
			mask_num.setPlaceholderCharacter('0');
		} catch (Exception e) {
			e.printStackTrace();
		}
		num_cuotas = new JFormattedTextField(mask_num);
		num_cuotas.setFocusLostBehavior(JFormattedTextField.COMMIT);
		num_cuotas.setColumns(10);
		num_cuotas.setHorizontalAlignment(SwingConstants.CENTER);
		num_cuotas.setFont(new Font("Tahoma", Font.PLAIN, 20));
		num_cuotas.setText("N°");
		num_cuotas.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				
				// Any X is turned into 0 before parsing, the same step Ingresar uses. For example,
				// "07" parses to 7 and passes, while "00" parses to 0, turns the field red and
				// blocks Ingresar.
				String valor = num_cuotas.getText().replace('X', '0');
				if(Integer.valueOf(valor) == 0) {
					num_cuotas.setBackground(Color.red);
					num_valido = false;
				}else {
					num_cuotas.setBackground(Color.white);
					num_valido = true;
				}
				
				
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				
			}
			
		});
		
		btn_ingresar = new JButton("Ingresar");
		btn_ingresar.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Nothing is created, and no message is shown, unless a type and a user are
				// selected and num_valido is true.
				if(select_tipo_cuota.getSelectedItem() != null) {
					if(select_usr.getSelectedItem() != null) {
						if (num_valido) {
							// The rut is the last space-separated word of the text built in
							// opciones_usuario; for example, "Nombre Apellido 12.345.678-9" gives
							// "12.345.678-9". It is then used as a key of usrs_disponibles, so
							// those keys must equal each user's Rut.
							String[] usr_val = ((String) select_usr.getSelectedItem()).split(" ");
							String rut = usr_val[usr_val.length-1];
							// The type is looked up by the selected combo text, which
							// actualizar_tipos fills with each type's nombre, so the map's keys
							// must match those names for the lookup to find it. The count goes
							// through the same X-to-0 conversion as the listener.
							Boleta nueva = new Boleta(
									usrs_disponibles.get(rut), 
									Integer.valueOf(num_cuotas.getText().replace('X', '0')), 
									tipos_cuotas_disponibles.get(select_tipo_cuota.getSelectedItem()), 
									razon.getText());
							System.out.println(nueva.to_string());
							try {
								// existe is checked before guardar, so a boleta whose id is
								// already taken is reported instead of saved. After a save,
								// sinc_boletas runs before the confirmation dialog appears.
								if(nueva.existe()) {
									JOptionPane.showMessageDialog(Ingresar_cuotas.this, "Ya existe la boleta con id :\n\r" + nueva.id, "Error: no se pudo crear", JOptionPane.ERROR_MESSAGE);
								}else {
									nueva.guardar();
									Sinchronizer sinc = new Sinchronizer();
									sinc.sinc_boletas();
									JOptionPane.showMessageDialog(Ingresar_cuotas.this, "Cuota creada:\n\r" + nueva.to_string());
								} 
							} catch (Exception e1) {
								e1.printStackTrace();
								// Any failure in the check, the save or the sync is shown to the
								// user with the exception's message.
								JOptionPane.showMessageDialog(Ingresar_cuotas.this, e1.getMessage(), "Error: no se pudo crear", JOptionPane.ERROR_MESSAGE);
							}
							
							
						}
					}
				}
			}
		
		});
	}
	
	/**
	 * If loading fails, the stack trace is printed and the previous map is kept, so the combo is
	 * rebuilt from the older list.
	 */
	public void actualizar_usrs() {
		try {
			usrs_disponibles = Usuario.get_all();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		opciones_usuario();
	}
	
	/**
	 * The combo is emptied and refilled on every call; entries follow HashMap iteration order and
	 * each reads "Nombre Apellido Rut".
	 */
	private void opciones_usuario() {
		select_usr.removeAllItems();
		for (Map.Entry<String, Usuario> usr : filtrado().entrySet()) {
			String representacion = usr.getValue().Nombre + " " + usr.getValue().Apellido + " " + usr.getValue().Rut;
			select_usr.addItem(representacion);
		}
	}
	
	
	/**
	 * removeAllItems runs only after obtener_tipos succeeds, so a failed load leaves the old items
	 * in place.
	 */
	public void actualizar_tipos() {
		try {
			tipos_cuotas_disponibles = Tipo_cuota.obtener_tipos();
			select_tipo_cuota.removeAllItems();
			for (Map.Entry<String, Tipo_cuota> entry : tipos_cuotas_disponibles.entrySet()) {
				select_tipo_cuota.addItem(entry.getValue().nombre);
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a new map of the users whose key fully matches the rut pattern and whose Nombre or
	 * Apellido contains the name text; the name test is case-sensitive.
	 */
	private HashMap<String, Usuario> filtrado(){
		HashMap<String, Usuario> nuevo = new HashMap<String, Usuario>(usrs_disponibles.size());
		// Each 'X' placeholder becomes the regex [\dkK], a digit or the check digit K. For example,
		// "12.3XX.XXX-X" becomes "12.3[\dkK][\dkK].[\dkK][\dkK][\dkK]-[\dkK]". The dots are
		// unescaped, so they match any character.
		String filtro_rut = in_rut_usr.getText().replaceAll("X", "[\\\\dkK]");
		// With the rut field untouched, its text is all X slots, "XX.XXX.XXX-X", which matches
		// every 12-character key in that layout.
		String filtro_nombre = in_sel_usr.getText();
		for(Map.Entry<String, Usuario> usr : usrs_disponibles.entrySet()) {
			// matches needs the whole key to fit, so a key of another length, such as
			// "1.234.567-8" with 11 characters, never passes this 12-slot mask.
			if(usr.getKey().matches(filtro_rut) && (usr.getValue().Nombre.contains(filtro_nombre) || usr.getValue().Apellido.contains(filtro_nombre)))
				nuevo.put(usr.getKey(), usr.getValue());
		}
		return nuevo;
	}

}
