/*
 * Dialog that changes the amount of an existing Tipo_cuota while its name stays fixed. init builds
 * the read-only name field, the buttons and a masked amount field filled from the type. A document
 * listener keeps valor_valido in step with what is typed into that field. btns_listeners then
 * wires the buttons: Acualizar saves a new Tipo_cuota with the same name and the new amount and
 * resyncs types, Eliminar deletes the type and resyncs, and Cancel only closes. A failed save or
 * delete is shown in a message and the dialog stays open.
 */
package gui;

import data.Tipo_cuota;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.MaskFormatter;

import utils.miutils;

public class Ventana_modificar_tipo_cuota extends JDialog {

	private static final long serialVersionUID = 6872861293814806886L;
	private final JPanel contentPanel = new JPanel();
	private JPanel buttonPane;
	private JTextField nombre;
	private JFormattedTextField in_valor;
	private JButton okButton;
	private JButton eliminarBoton;
	private JButton cancelButton;
	/**
	 * Starts true and is changed only by the insert handler on the amount field; the update button
	 * reads it.
	 */
	private Boolean valor_valido;
	private Tipo_cuota modificando;
	private Sinchronizer sinc;
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) 
	{
		try 
			{
				// Opens the dialog on its own with a sample type worth 10000.
				Tipo_cuota ejemplo = new Tipo_cuota(10000, "ejemplo");
				Ventana_modificar_tipo_cuota dialog = new Ventana_modificar_tipo_cuota(ejemplo);
				dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				dialog.setVisible(true);
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
}

	/**
	 * Create the dialog.
	 */
	public Ventana_modificar_tipo_cuota(Tipo_cuota modificar) 
		{
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setResizable(false);
		sinc = new Sinchronizer();
		modificando = modificar;
		// init must come first: it creates the fields and buttons that btns_listeners and both
		// layouts use.
		init();
		btns_listeners();
		setBounds(100, 100, 300, 170);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		
		// Enter triggers the update button.
		getRootPane().setDefaultButton(okButton);
		buttonPane.add(okButton);
		buttonPane.add(cancelButton);
		buttonPane.add(eliminarBoton);
		GroupLayout groupLayout = new GroupLayout(getContentPane());
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.TRAILING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(10)
							.addComponent(buttonPane, GroupLayout.DEFAULT_SIZE, 239, Short.MAX_VALUE))
						.addComponent(contentPanel, GroupLayout.DEFAULT_SIZE, 239, Short.MAX_VALUE))
					.addGap(10))
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(buttonPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(7))
		);
		
		JLabel lbl_nombre = new JLabel("Nombre tipo");
		lbl_nombre.setHorizontalAlignment(SwingConstants.CENTER);
		
		JLabel lbl_valor = new JLabel("Valor cuota");
		lbl_valor.setHorizontalAlignment(SwingConstants.CENTER);
		GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		gl_contentPanel.setHorizontalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lbl_nombre, GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE)
						.addComponent(nombre, GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE))
					.addGap(18)
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(in_valor)
						.addComponent(lbl_valor)))
		);
		gl_contentPanel.setVerticalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.BASELINE)
						.addComponent(lbl_nombre)
						.addComponent(lbl_valor))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.BASELINE)
						.addComponent(nombre, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(in_valor, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(139, Short.MAX_VALUE))
		);
		contentPanel.setLayout(gl_contentPanel);
		
		getContentPane().setLayout(groupLayout);
	}
	
	private void init()
	{
		nombre = new JTextField(modificando.nombre);
		nombre.setColumns(10);
		nombre.setEditable(false);
		valor_valido =true;
		
		okButton = new JButton("Acualizar");
		okButton.setActionCommand("OK");
		eliminarBoton = new JButton("Eliminar");
		cancelButton = new JButton("Cancel");
		cancelButton.setActionCommand("Cancel");
		MaskFormatter mask_num = null;
		try 
		{
			// A literal '$' followed by five digit positions, so amounts up to 99999 fit; the
			// handlers strip the '$' before parsing.
			mask_num = new MaskFormatter("$#####");
			mask_num.setCommitsOnValidEdit(true);
			mask_num.setPlaceholder("");
		} catch(Exception e) 
		{
			e.printStackTrace();
		}
		in_valor = new JFormattedTextField(mask_num);
		// On focus loss a valid edit is committed, and otherwise the typed text is kept instead of
		// reverting.
		in_valor.setFocusLostBehavior(JFormattedTextField.COMMIT);
		in_valor.setColumns(10);
		in_valor.setHorizontalAlignment(SwingConstants.CENTER);
		in_valor.setFont(new Font("Tahoma", Font.PLAIN, 20));
        	
		// pad with leading zeros to fill the five-digit mask
		String temp = modificando.valor_cuota.toString();
		int largo = temp.length();
		// e.g. 1500 becomes "01500" and 500 becomes "00500".
		while (largo < 5) {temp = "0" + temp; largo = temp.length();}
		in_valor.setText(temp);

		// Only insertions recheck the amount; deleting characters leaves valor_valido and the
		// colour as they were.
		in_valor.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				// Strips the '$' and any spaces, so "$01500" becomes "01500", which parses to
				// 1500.
				String valor = in_valor.getText().replace("$","").replace(" ", "");
				// Blank text counts as invalid and returns before any parsing.
				if (miutils.isBlanc(valor)) {in_valor.setBackground(Color.red); valor_valido = false; return;}
				// Zero is rejected, e.g. "$00000" turns red; any other value restores white.
				if (Integer.valueOf(valor) == 0) {in_valor.setBackground(Color.red); valor_valido = false;} else {in_valor.setBackground(Color.white); valor_valido = true;}
			}

			@Override
			public void removeUpdate(DocumentEvent e) {}

			@Override
			public void changedUpdate(DocumentEvent e) {}
			
		});
	}

	private void btns_listeners()
	{
		okButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// An invalid amount makes the click do nothing.
				if (!valor_valido) { return;}
				try {
					// The saved object keeps the original name and takes the parsed amount; the
					// name field is not editable, so only the amount can change.
					Tipo_cuota nuevo = new Tipo_cuota(Integer.valueOf(in_valor.getText().replace("$", "").replace(" ", "")), modificando.nombre);
					nuevo.guardar();
					// A local Sinchronizer is created here instead of using the sinc field;
					// sinc_tipos runs only after guardar returns.
					Sinchronizer sinc = new Sinchronizer();
					sinc.sinc_tipos();
					Ventana_modificar_tipo_cuota.this.dispose();
				} catch (Exception e1) 
				{
					e1.printStackTrace();
					JOptionPane.showMessageDialog(Ventana_modificar_tipo_cuota.this, e1.getMessage(), "Error: no se pudo guardar", JOptionPane.ERROR_MESSAGE);
				}
				
				
			}
		});
		cancelButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				Ventana_modificar_tipo_cuota.this.dispose();
			}
		});
		eliminarBoton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				try {
				// Deletes without asking for confirmation; a failed delete is shown and the dialog
				// stays open.
				boolean eliminado = modificando.eliminar();
				System.out.println("eliminacion exitosa?: " + eliminado + " de tipo: " + modificando.nombre);
				// A false result becomes an exception so it reaches the same error message as a
				// thrown failure.
				if (!eliminado) throw new Exception("no se pudo eliminar: " + modificando.nombre);
				// Types are resynced only after a successful delete.
				sinc.sinc_tipos();
				Ventana_modificar_tipo_cuota.this.dispose();
				} catch (Exception e1) {e1.printStackTrace(); JOptionPane.showMessageDialog(Ventana_modificar_tipo_cuota.this, e1.getMessage(), "Error: no se pudo eliminar", JOptionPane.ERROR_MESSAGE);}
				
			}
		});
	}



}
