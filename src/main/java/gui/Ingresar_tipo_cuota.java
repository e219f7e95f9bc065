/*
 * Builds a Swing form that creates a fee type (Tipo_cuota) from a name and a whole-number value.
 * Document listeners re-check a field on edits, paint it red or white and set nombre_valido or
 * valor_valido. The Crear button acts only when both flags are true. It strips "$" and spaces from
 * the value, builds the Tipo_cuota, reports an error if that name already exists, and otherwise
 * saves it and refreshes the fee type views through Sinchronizer.
 */
package gui;

import data.Tipo_cuota;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.MaskFormatter;

import utils.miutils;

public class Ingresar_tipo_cuota extends JPanel{
	private static final long serialVersionUID = 8743064983231217999L;
	
	private JTextField in_nombre;
	private JFormattedTextField in_valor;
	private JButton btn_crear;


	/**
	 * Both flags start false, so an untouched form cannot submit.
	 */
	private Boolean valor_valido = false;
	private Boolean nombre_valido = false;
	
	public Ingresar_tipo_cuota(){
		
		
		JLabel lblnombre = new JLabel("Nombre del tipo de cuota");
		JLabel lblvalor = new JLabel("Valor del tipo");
		
		init_componentes();
		
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
						.addComponent(btn_crear, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 203, Short.MAX_VALUE)
						.addComponent(in_nombre, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 203, Short.MAX_VALUE)
						.addComponent(lblnombre, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 203, Short.MAX_VALUE)
						.addComponent(lblvalor, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 203, Short.MAX_VALUE)
						.addComponent(in_valor, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 203, Short.MAX_VALUE))
					.addContainerGap())
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(lblnombre)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(in_nombre, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(18)
					.addComponent(lblvalor)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(in_valor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(18)
					.addComponent(btn_crear, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(126, Short.MAX_VALUE))
		);
		setLayout(groupLayout);
	}
	
	
	void init_componentes(){
		in_nombre = new JTextField();
		in_nombre.setColumns(10);
		in_nombre.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
				// removeUpdate and insertUpdate apply the same rule: empty text, or text for which
				// miutils.hasnumber reports a digit, fails; "Anual" passes and "Cuota 2" fails.
				// changedUpdate reports attribute changes rather than text, so it does nothing.
				if((miutils.hasnumber(in_nombre.getText())) || (in_nombre.getText().isEmpty())){
					in_nombre.setBackground(Color.red);
					nombre_valido = false;
				}else{
					in_nombre.setBackground(Color.white);
					nombre_valido = true;
				}
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				if((miutils.hasnumber(in_nombre.getText())) || (in_nombre.getText().equals(""))){
					in_nombre.setBackground(Color.red);
					nombre_valido = false;
				}else{
					in_nombre.setBackground(Color.white);
					nombre_valido = true;
				}

			}

			@Override
			public void changedUpdate(DocumentEvent e) {

			}
		});
		
		
		
		MaskFormatter mask_num = null;
		try {
			// A literal "$" followed by up to five digits, so the value ranges from 0 to 99999;
			// with an empty placeholder string, untyped positions show as spaces, which is why the
			// spaces are stripped before parsing.
			mask_num = new MaskFormatter("$#####");
			mask_num.setCommitsOnValidEdit(true);
			mask_num.setPlaceholder("");

		} catch (Exception e) {
			e.printStackTrace();
		}

		in_valor = new JFormattedTextField(mask_num);
		in_valor.setFocusLostBehavior(JFormattedTextField.COMMIT);

		in_valor.setColumns(10);
		in_valor.setHorizontalAlignment(SwingConstants.CENTER);
		in_valor.setFont(new Font("Tahoma", Font.PLAIN, 20));
		
		
		
		// Only insertions re-run the check; removeUpdate leaves the colour and valor_valido as
		// they were.
		in_valor.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
				

			}
			@Override
			public void insertUpdate(DocumentEvent e) {

				// Stripping "$" and the spaces leaves only the typed digits: "$150  " becomes
				// "150", while a field with nothing typed becomes blank and turns red.
				String valor = in_valor.getText().replace("$", "").replace(" ", "");

				if(miutils.isBlanc(valor)){ 
					in_valor.setBackground(Color.red);
					valor_valido = false;
					return;
				}

				// Zero is rejected, so "$0" or "$000" turns red, while any value from 1 to 99999
				// passes.
				if((Integer.valueOf(valor)) == 0){
					in_valor.setBackground(Color.red);
					valor_valido = false;
				}else{
					in_valor.setBackground(Color.white);
					valor_valido = true;
				}
			}

			@Override
			public void changedUpdate(DocumentEvent e) {

			}
		});
		
		btn_crear = new JButton("Crear");
		btn_crear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(valor_valido && nombre_valido){
					// The value goes through the same "$" and space stripping as the listener, so
					// "$150  " is stored as 150.
					Tipo_cuota nuevo = new Tipo_cuota(Integer.valueOf(in_valor.getText().replace("$", "").replace(" ", "")), in_nombre.getText());
					try {
						
						// The check is by name, as the error message reports; success shows no
						// dialog, and the new type only appears through the refresh.
						if(nuevo.existe()){
							System.out.println("ya existe: "+nuevo.to_string());
							JOptionPane.showMessageDialog(Ingresar_tipo_cuota.this, "Ya existe un tipo de cuota con nombre: " + nuevo.nombre, "Error: no se pudo crear", JOptionPane.ERROR_MESSAGE);
						}else{
							nuevo.guardar();
							Sinchronizer sinc = new Sinchronizer();
							sinc.sinc_tipos();
						}
							
					} catch (Exception e1) {
						e1.printStackTrace();
						JOptionPane.showMessageDialog(Ingresar_tipo_cuota.this, e1.getMessage(), "Error: no se pudo crear", JOptionPane.ERROR_MESSAGE);
					}				
				}
			}
				
		});
	}
}
