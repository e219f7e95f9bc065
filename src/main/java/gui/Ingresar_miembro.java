/*
 * Builds a Swing form for a member's full name, RUT, email and year of entry, checks each field as
 * the user edits it, and saves a Usuario only when all four checks pass. Each field's listener
 * paints its field white or red and sets one of four Boolean flags. The Ingresar button reads all
 * four flags and acts only if every one is true. It then splits the name text at its commas into
 * given names and surnames, rejects a RUT that already exists, saves the record and refreshes the
 * member views through Sinchronizer.
 */
package gui;

import data.Rut;
import data.Usuario;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.MaskFormatter;

import utils.miutils;

public class Ingresar_miembro extends JPanel{
	private static final long serialVersionUID = 4289760217546580338L;
	private JTextField in_nombre;
	private JFormattedTextField in_rut;
	private JTextField In_mail;
	private JFormattedTextField in_año;
	private JLabel lbl_in_año;
	private JButton btn_in_guardar;

	/**
	 * The four flags start false in the constructor, so a field the user never touches blocks
	 * saving; each flag is written only by its own field's listener.
	 */
	private Boolean mail_valido;
	private Boolean nombre_valido;
	private Boolean rut_valido;
	private Boolean fecha_valido;
	
	public Ingresar_miembro(){
		JLabel lbl_in_nombre = new JLabel("Nombre completo");
		lbl_in_nombre.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		JLabel lbl_in_rut = new JLabel("Rut");
		lbl_in_rut.setHorizontalAlignment(SwingConstants.TRAILING);
		lbl_in_rut.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		JLabel lbl_in_mail = new JLabel("Correo electronico");
		lbl_in_mail.setFont(new Font("Tahoma", Font.BOLD, 11));

		in_nombre = new JTextField();

		in_nombre.setToolTipText("Nombres y apellidos separados por coma: \r\n\t nombre nombre ... nombre , apellido apellido ... apellido");
		in_nombre.setColumns(10);	
		
		mail_valido= false;
		nombre_valido= false;	
		rut_valido= false;
		fecha_valido= false;
		
		lbl_in_año = new JLabel("Año de ingreso");
		lbl_in_año.setHorizontalAlignment(SwingConstants.TRAILING);
		lbl_in_año.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		In_mail = new JTextField();
		
		In_mail.setColumns(10);

		btn_in_guardar = new JButton("Ingresar");		
		
		// Must run at this point: it creates in_rut and in_año and attaches listeners to
		// in_nombre, In_mail and btn_in_guardar, so those three must already exist, and the layout
		// below needs all six fields non-null.
		init_componentes();
		
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.TRAILING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
						.addComponent(btn_in_guardar, GroupLayout.DEFAULT_SIZE, 239, Short.MAX_VALUE)
						.addGroup(groupLayout.createSequentialGroup()
							.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(in_nombre, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(lbl_in_nombre)
								.addComponent(lbl_in_mail)
								.addComponent(In_mail, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(ComponentPlacement.RELATED, 41, Short.MAX_VALUE)
							.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(lbl_in_año)
								.addGroup(Alignment.TRAILING, groupLayout.createParallelGroup(Alignment.LEADING, false)
									.addComponent(in_año)
									.addComponent(lbl_in_rut)
									.addComponent(in_rut)))))
					.addContainerGap())
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(lbl_in_nombre)
						.addComponent(lbl_in_rut))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(in_nombre, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(in_rut, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(lbl_in_mail)
						.addComponent(lbl_in_año))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(In_mail, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(in_año, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(18)
					.addComponent(btn_in_guardar)
					.addContainerGap(35, Short.MAX_VALUE))
		);
		setLayout(groupLayout);
	}
	
	private void init_componentes(){
		// In a mask, # takes a digit and A a letter or digit, so a RUT reads like 12.345.678-K;
		// placeholder '0' fills untyped positions, which keeps the text at the full mask length.
		MaskFormatter mask = null;
		MaskFormatter mask_año = null;
		try {
			mask = new MaskFormatter("##.###.###-A");
			mask.setCommitsOnValidEdit(true);
			mask.setPlaceholderCharacter('0');

			mask_año = new MaskFormatter("####");
			mask_año.setCommitsOnValidEdit(true);
			mask_año.setPlaceholderCharacter('0');

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		in_rut = new JFormattedTextField(mask);
		in_año = new JFormattedTextField(mask_año); 
		
		// COMMIT makes the field commit its text as its value when focus leaves, if the text
		// parses; unparsable text is left in place.
		in_rut.setFocusLostBehavior(JFormattedTextField.COMMIT);
		in_año.setFocusLostBehavior(JFormattedTextField.COMMIT); 
		
		in_rut.setColumns(12);
		in_año.setColumns(4);
		
		In_mail.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {

				if(In_mail.getText().contains("@") && In_mail.getText().contains(".") && (In_mail.getText().length() != 0)){
					In_mail.setBackground(Color.white);	
					mail_valido= true;	
				}else{
					In_mail.setBackground(Color.red);
					mail_valido= false;		
				}
			}
		});	
		
		in_nombre.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {																								//no debe tener numeros ('0'--'9'), no debe tener signos raros ('!',"$"))
				// Every focus loss starts from valid, and each rule below can only turn it red; in
				// the loop a digit or symbol, as in "Ana2" or "Ana!", fails.
				in_nombre.setBackground(Color.white);
				nombre_valido= true;
				
				for (char letra: in_nombre.getText().toCharArray()) {
					if (!Character.isLetter(letra) && (letra !=' ') && (letra !=',')) {
						in_nombre.setBackground(Color.red);
						nombre_valido= false;
					}					
				}
				
				// At least two space-separated pieces are required. "Ana,Perez" gives one piece
				// and fails, while "Ana , Perez" passes. A comma with names before it and surnames
				// after it is required too, so "Ana Perez" and "Ana ," fail.
				String[] partes = in_nombre.getText().split(",");
				if( (in_nombre.getText().length() == 0) || 
					(in_nombre.getText().split(" ").length < 2) ||
					partes.length < 2 || miutils.isBlanc(partes[0]) || miutils.isBlanc(partes[1])){
					in_nombre.setBackground(Color.red);					
					nombre_valido= false;
				}
				
			}
		});	
		
		in_rut.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent e) {
				// 12 is the full length of "##.###.###-A"; shorter text leaves the colour and
				// rut_valido as they were, and only full-length text goes to Rut.verificar.
				if(in_rut.getText().length() >= 12){
					if(Rut.verificar(in_rut.getText())){
						in_rut.setBackground(Color.white);
						rut_valido= true;
					}else{
						in_rut.setBackground(Color.red);
						rut_valido= false;
					}
				}
			}
		});
		
		in_año.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent e) {
				// Accepted years run from 2001 up to the current calendar year inclusive; 2000
				// fails, and the placeholder text "0000" parses to 0 and fails.
				int año_actual = Calendar.getInstance().get(Calendar.YEAR);

				if(!in_año.getText().isEmpty()){
					if((Integer.valueOf(in_año.getText())) > 2000 && (Integer.valueOf(in_año.getText())) <= año_actual){
						in_año.setBackground(Color.white);
						fecha_valido= true;
					}else{
						in_año.setBackground(Color.red);
						fecha_valido= false;
					}
				}
			}
		});
		
		btn_in_guardar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// If any flag is false the click is ignored and no message is shown.
				if(fecha_valido && mail_valido && nombre_valido && rut_valido){
					Usuario nuevo;
					String name, apellido, name_extra, apellido_extra;
					name_extra = ""; apellido_extra = "";

					// split(",")[0] is the text before the first comma and [1] the text after it,
					// up to any second comma; the name check on focus loss required both pieces to
					// be non-blank.
					ArrayList<String> nombres = miutils.separar_por_espacios(in_nombre.getText().split(",")[0]);
					ArrayList<String> apellidos = miutils.separar_por_espacios(in_nombre.getText().split(",")[1]);

					// The first entry of each list becomes the main name or surname; the remaining
					// entries are joined, each followed by one space, so extra names [Maria] give
					// name_extra "Maria ".
					name = nombres.get(0); apellido = apellidos.get(0);

					System.out.println("nombre" + nombres + "apellidos" + apellidos);

					for (int i = 1; i < nombres.size(); i++) {
						name_extra += nombres.get(i) + " ";
					}

					for (int i = 1; i < apellidos.size(); i++) {
						apellido_extra += apellidos.get(i) + " ";
					}

					// The RUT is passed with its mask dots and dash as shown in the field, and the
					// year as the integer parsed from the four digits.
					nuevo = new Usuario(name, apellido, In_mail.getText(), in_rut.getText(), Integer.valueOf(in_año.getText())
							,name_extra, apellido_extra);

					try {
						// existe runs first, so a clash is reported and nothing is saved; an
						// exception from existe, guardar or the refresh ends in the error dialog
						// with the exception's message.
						if(nuevo.existe()){
							JOptionPane.showMessageDialog(Ingresar_miembro.this, "El rut ya existe:\n\r"+nuevo.to_string(), "Error: no se pudo crear", JOptionPane.ERROR_MESSAGE);
						}else{
							nuevo.guardar(); 
							// After saving, every view that shows members is refreshed.
							new Sinchronizer().sinc_usr();
							JOptionPane.showMessageDialog(Ingresar_miembro.this, "El usuario creado:\n\r"+nuevo.to_string());
						}					
						
					} catch (Exception e1) {
						e1.printStackTrace();
						JOptionPane.showMessageDialog(Ingresar_miembro.this, e1.getMessage(), "Error: no se pudo crear", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	}
}
