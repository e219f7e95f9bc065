/*
 * Dialog that edits an existing Usuario. The form is filled from the given user, and each editable
 * field is checked as it is edited or left; the result is kept in four boolean flags. Ejecutar
 * re-runs the name and mail checks and refuses to continue while any flag is false. It then splits
 * names and surnames into a first word plus extra words, asks for a before/after confirmation,
 * saves and calls the Sinchronizer. Eliminar deletes the user and resyncs; Cancelar only closes.
 * The Rut is shown read-only.
 */
package gui;

import data.Usuario;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Calendar;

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
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.MaskFormatter;

import utils.miutils;

public class Ventana_modificacion_usuario extends JDialog 
{

	private static final long serialVersionUID = 8281815752528557603L;
	private final JPanel contentPanel = new JPanel();
	private JTextField in_nombre;
	private JTextField txt_rut;
	private JTextField in_apellido;
	private Usuario usuario;
	private JFormattedTextField in_año;
	private JTextField In_mail;
	/**
	 * One flag per editable field, set by that field's listener in init_componentes and read
	 * together by the Ejecutar handler.
	 */
	private boolean mail_valido;
	private boolean nombre_valido;
	private boolean apellido_valido;
	private boolean fecha_valido;
	private JButton btn_ejecutar;
	private JButton btn_eliminar;
	private JButton btn_cancelar;
	/**
	 * sinc_usr is called on this after a successful save or a successful delete.
	 */
	private Sinchronizer sinc;
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) 
	{
		try 
			{
				// Runs the dialog on its own with a sample user, outside the rest of the program.
				Ventana_modificacion_usuario dialog = new Ventana_modificacion_usuario(new Usuario("name", "apellido", "coreo@mail.com", "13.245.678-8", 2020, "", ""));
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
	public Ventana_modificacion_usuario(Usuario usr) 
	{
		sinc = new Sinchronizer();
		// usuario must be set before init_componentes, which reads its fields to fill the form.
		usuario = usr;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 344, 272);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		mail_valido = true; nombre_valido = true; fecha_valido = true; apellido_valido = true;
		
		JLabel lbl_nombre = new JLabel("Nombres");
		in_nombre = new JTextField();
		in_nombre.setToolTipText("Nombres separados por espacios");
		in_nombre.setColumns(10);
		JLabel lbl_rut = new JLabel("Rut");
		txt_rut = new JTextField();
		txt_rut.setEditable(false);
		txt_rut.setColumns(10);
		JLabel lbl_apellido = new JLabel("Apellidos");
		in_apellido = new JTextField();
		in_apellido.setToolTipText("Apellidos separados por espacios");
		in_apellido.setColumns(10);
		JLabel lbl_año = new JLabel("Año ingreso");
		// This field is replaced by the masked one built in init_componentes, and that replacement
		// is the instance the layout and listeners use.
		in_año = new JFormattedTextField();
		in_año.setColumns(10);
		JLabel lblcorreo = new JLabel("Correo");
		In_mail = new JTextField();
		In_mail.setColumns(10);
		// Must run after the text fields above exist and before the layout, since it fills them
		// from usuario and swaps in the masked year field.
		init_componentes();
		
		GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		gl_contentPanel.setHorizontalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(in_año, GroupLayout.PREFERRED_SIZE, 117, GroupLayout.PREFERRED_SIZE)
						.addGroup(Alignment.TRAILING, gl_contentPanel.createSequentialGroup()
							.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
								.addComponent(in_nombre, GroupLayout.PREFERRED_SIZE, 117, GroupLayout.PREFERRED_SIZE)
								.addComponent(lbl_nombre)
								.addComponent(lbl_apellido)
								.addGroup(gl_contentPanel.createParallelGroup(Alignment.TRAILING, false)
									.addComponent(lbl_año, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.addComponent(in_apellido, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 117, Short.MAX_VALUE)))
							.addPreferredGap(ComponentPlacement.RELATED, 64, Short.MAX_VALUE)
							.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING, false)
								.addComponent(lblcorreo)
								.addComponent(lbl_rut)
								.addComponent(txt_rut, GroupLayout.DEFAULT_SIZE, 117, Short.MAX_VALUE)
								.addComponent(In_mail))))
					.addContainerGap())
		);
		gl_contentPanel.setVerticalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_contentPanel.createSequentialGroup()
							.addComponent(lbl_nombre)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(in_nombre, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_contentPanel.createSequentialGroup()
							.addComponent(lbl_rut)
							.addGap(6)
							.addComponent(txt_rut, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
					.addGap(18)
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_contentPanel.createSequentialGroup()
							.addComponent(lbl_apellido)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(in_apellido, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addGap(24)
							.addComponent(lbl_año)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(in_año, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_contentPanel.createSequentialGroup()
							.addComponent(lblcorreo)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(In_mail, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
					.addContainerGap(17, Short.MAX_VALUE))
		);
		contentPanel.setLayout(gl_contentPanel);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		btn_ejecutar = new JButton("Ejecutar");
		btn_ejecutar.setActionCommand("OK");
		buttonPane.add(btn_ejecutar);
		// Enter triggers Ejecutar from any field, so the edited field may never lose focus before
		// the click.
		getRootPane().setDefaultButton(btn_ejecutar);
		
		btn_eliminar = new JButton("Eliminar");
		buttonPane.add(btn_eliminar);
		
		btn_cancelar = new JButton("Cancelar");
		btn_cancelar.setActionCommand("Cancel");
		buttonPane.add(btn_cancelar);
		
		// Listeners are attached last, once all three buttons exist.
		btns_listeners();
	}
	
	/**
	 * Builds the masked year field, copies usuario into the form and attaches one check per
	 * editable field; each check paints its field green or red and sets its flag.
	 */
	private void init_componentes()
	{
		MaskFormatter mask_año = null;
		try 
		{
			// Four digit positions; unfilled positions show as '0', so the text stays made of
			// digits for Integer.valueOf.
			mask_año = new MaskFormatter("####");
			mask_año.setCommitsOnValidEdit(true);
			mask_año.setPlaceholderCharacter('0');
		} catch(Exception e) 
		{
			e.printStackTrace();
		}
		
		in_año =new JFormattedTextField(mask_año);
		// On focus loss a valid edit is committed, and otherwise the typed text is kept instead of
		// reverting.
		in_año.setFocusLostBehavior(JFormattedTextField.COMMIT);
		in_año.setColumns(4);
		
		txt_rut.setText(usuario.Rut);
		in_año.setText(usuario.ano_ingreso.toString());
		// Main and extra names are joined with one space, e.g. "Ana" and "María" show as "Ana
		// María".
		in_nombre.setText(usuario.Nombre + " " + usuario.Nombre_extra);
		in_apellido.setText(usuario.Apellido + " " + usuario.Apellido_extra);
		In_mail.setText(usuario.Correo);
		
		In_mail.addFocusListener(new FocusAdapter() {
		    @Override
		    public void focusLost(FocusEvent e) 
		    {
		    	if(In_mail.getText().contains("@") && In_mail.getText().contains(".") && In_mail.getText().length() != 0)
				{
					In_mail.setBackground(Color.green);
					mail_valido = true;
				}
				else
				{
					In_mail.setBackground(Color.red);
					mail_valido = false;
				}
		    }
		});
		in_nombre.addFocusListener(new FocusAdapter() {
		    @Override
		    public void focusLost(FocusEvent e) 
		    {
		    	// Starts green and valid, then any character that is neither a letter nor a space
		    	// turns it red; e.g. "Ana María" passes and "Ana2" fails.
		    	in_nombre.setBackground(Color.green);
		    	nombre_valido = true;
		    	for (char letra: in_nombre.getText().toCharArray())
		    	{
		    		if(!Character.isLetter(letra) && letra != ' ') {in_nombre.setBackground(Color.red); nombre_valido = false;}
		    	}
		    	// Empty text is invalid even though no character fails the loop.
		    	if (in_nombre.getText().length() == 0) {nombre_valido = false;}
		    }
		});
		in_apellido.addFocusListener(new FocusAdapter() {
		    @Override
		    public void focusLost(FocusEvent e) 
		    {
		    	// Same letter-or-space rule as the name field, applied to surnames.
		    	in_apellido.setBackground(Color.green);
		    	apellido_valido = true;
		    	for (char letra: in_apellido.getText().toCharArray())
		    	{
		    		if(!Character.isLetter(letra) && letra != ' ') {in_apellido.setBackground(Color.red); apellido_valido = false;}
		    	}
		    	if (in_apellido.getText().length() == 0) {apellido_valido = false;}
		    }
		});
		// A caret listener fires on every caret move, so the year is rechecked while typing, not
		// only when focus leaves.
		in_año.addCaretListener(new CaretListener() 
		{
			@Override
			public void caretUpdate(CaretEvent e) 
			{
				// Valid years are above 2000 and up to the current calendar year; e.g. 2000 is red
				// because the lower bound is exclusive, and any year after the current one is red
				// too.
				int año_actual = Calendar.getInstance().get(Calendar.YEAR);
				
				// Empty text leaves the flag and the colour as they were.
				if (!in_año.getText().isEmpty())
				{
					if(Integer.valueOf(in_año.getText())>2000 && Integer.valueOf(in_año.getText())<= año_actual)
					{
						in_año.setBackground(Color.green); fecha_valido = true;
					}
					else
					{
						in_año.setBackground(Color.red); fecha_valido = false;
					}
				}
			}
		});
	}
	
	/**
	 * Wires the three buttons; must run after the constructor has created them.
	 */
	private void btns_listeners()
	{
		btn_ejecutar.addActionListener(new ActionListener() 
		{	
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// Each flag starts true in the constructor and only changes when its listener
				// fires, so untouched fields are taken as valid. Enter presses this button while
				// the edited field keeps the focus, so the field checks run here again first.
				for (JTextField campo : new JTextField[] {in_nombre, in_apellido, In_mail}) {
					// Only listeners that are FocusAdapter instances are called, which include the
					// checks added in init_componentes; each gets a synthetic focus-lost event.
					for (FocusListener l : campo.getFocusListeners()) {
						if (l instanceof FocusAdapter) l.focusLost(new FocusEvent(campo, FocusEvent.FOCUS_LOST));
					}
				}
				// Any invalid field makes the click do nothing; the red background is the only
				// feedback.
				if (!fecha_valido || !mail_valido || !nombre_valido || !apellido_valido) {return;}
				
				String name_extra = "";
				String apellido_extra = "";
				ArrayList<String> nombres = miutils.separar_por_espacios(in_nombre.getText());
				ArrayList<String> apellidos = miutils.separar_por_espacios(in_apellido.getText());
				// Index 0 needs at least one word from separar_por_espacios; that first word
				// becomes the main name or surname.
				String name = nombres.get(0);
				String apellido = apellidos.get(0);
				System.out.println("nombre" + nombres + "apellidos" + apellidos);
				// Remaining words are appended each followed by a space; e.g. "Ana María José"
				// gives name "Ana" and name_extra "María José ".
				for(int i = 1; i < nombres.size(); i++) {name_extra = name_extra + nombres.get(i) + " ";}
				for(int i = 1; i < apellidos.size(); i++) {apellido_extra = apellido_extra + apellidos.get(i) + " ";}
				
				// The Rut comes from the original user, not from the text field, and the year is
				// parsed from the masked text, e.g. "2019" becomes 2019.
				Usuario cambios = new Usuario(name, apellido, In_mail.getText(), usuario.Rut,Integer.valueOf(in_año.getText()), name_extra, apellido_extra);
				
				String mensaje = "Nombre:  \t%s -->  %s\nApellido:  %s -->  %s\nCorreo:\t%s -->  %s\nAño:\t\t%s -->  %s";
				// The confirmation lists old and new values of main name, surname, mail and year;
				// the extra names are saved but not shown.
				mensaje = String.format(mensaje, usuario.Nombre, cambios.Nombre, usuario.Apellido, cambios.Apellido, usuario.Correo, cambios.Correo, usuario.ano_ingreso, cambios.ano_ingreso);
				int resultado = JOptionPane.showConfirmDialog(Ventana_modificacion_usuario.this, mensaje, "Confirma modificacion", JOptionPane.YES_NO_OPTION);
				if (resultado == JOptionPane.YES_OPTION)
				{
					try {
						// Save, resync and close happen in that order; if guardar or sinc_usr
						// throws, the dialog stays open and the exception message is shown.
						cambios.guardar();
						sinc.sinc_usr();
						Ventana_modificacion_usuario.this.dispose();
					}
					catch (Exception e1) 
					{
						System.out.println("no se pudo guradar los cambios");
						e1.printStackTrace();
						JOptionPane.showMessageDialog(Ventana_modificacion_usuario.this, e1.getMessage(), "Error: no se pudo guardar", JOptionPane.ERROR_MESSAGE);
					}
				}
				
			}
		});
		
		btn_cancelar.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				Ventana_modificacion_usuario.this.dispose();
			}
		});
		
		btn_eliminar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) 
			{
			try 
			{
				// Deletes without asking for confirmation; a failed delete is shown and the dialog
				// stays open.
				boolean eliminado = usuario.eliminar();
				System.out.println("eliminacion exitosa?: " + eliminado);
				// A false result is turned into an exception so it reaches the same error message
				// as a thrown failure.
				if (!eliminado) throw new Exception("no se pudo eliminar: " + usuario.Rut);
				// Resync runs only after a successful delete.
				sinc.sinc_usr();
				Ventana_modificacion_usuario.this.dispose();
			} catch (Exception e1) 
			{
				e1.printStackTrace();
				JOptionPane.showMessageDialog(Ventana_modificacion_usuario.this, e1.getMessage(), "Error: no se pudo eliminar", JOptionPane.ERROR_MESSAGE);
			}	
		}});
	}
}
