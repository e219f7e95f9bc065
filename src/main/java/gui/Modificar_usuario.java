/*
 * Lists users in a read-only five-column table (Rut, name, surname, email, entry year) and narrows
 * it with two filters: a masked Rut field and a name/surname text field. Users are loaded from
 * Usuario.get_all into usrs_panel at construction and again on actualizar. Filter edits rebuild
 * the table model from the subset that filtrado picks out of that map. Modificar reads the Rut in
 * column 0 of the selected row, looks that user up in usrs_panel and opens an edit dialog. The
 * constructor publishes itself in la_ventana, which Sinchronizer reads to refresh the panel after
 * user data changes.
 */
package gui;

import data.Usuario;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.text.MaskFormatter;

public class Modificar_usuario extends JPanel {

	private static final long serialVersionUID = -866856333208001059L;
	private JFormattedTextField in_rut_usr;
	private JTable tbl_usuarios;
	private JTextField in_sel_usr;
	private JButton btn_modificar;
	private HashMap<String, Usuario> usrs_panel = new HashMap<String, Usuario>();
	public static Modificar_usuario la_ventana;
	
	/**
	 * Stand-alone launcher that shows this panel by itself in a 720x570 frame and exits the JVM
	 * when the frame is closed.
	 */
	public static void main(String[] args) {
		JFrame prueba = new JFrame("prueba del componente");
		prueba.getContentPane().add(new Modificar_usuario());
		prueba.setSize(new Dimension(720, 570));
		prueba.setVisible(true);
		prueba.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	public Modificar_usuario() {
		la_ventana = this;
		JLabel lbl_sel_usr = new JLabel("Nombre/Apellido");
		lbl_sel_usr.setFont(new Font("Tahoma", Font.BOLD, 11));

		JLabel lbl_rut = new JLabel("Rut");
		lbl_rut.setFont(new Font("Tahoma", Font.BOLD, 11));
		// This call must come before the layout and the column setup below, because it creates
		// in_sel_usr, in_rut_usr, tbl_usuarios and btn_modificar.
		init_componentes();
		JScrollPane scrollPane = new JScrollPane();

		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
				.addGroup(groupLayout.createSequentialGroup().addContainerGap()
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addGroup(Alignment.TRAILING, groupLayout.createSequentialGroup().addComponent(in_sel_usr, 0, 318, Short.MAX_VALUE)
										.addGap(18)
										.addComponent(in_rut_usr, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE))
								.addGroup(Alignment.TRAILING, groupLayout.createSequentialGroup().addComponent(lbl_sel_usr)
										.addPreferredGap(ComponentPlacement.RELATED, 367, Short.MAX_VALUE)
										.addComponent(lbl_rut))
								.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE).addComponent(btn_modificar,
										GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE))
				.addContainerGap()));
		groupLayout.setVerticalGroup(groupLayout.createParallelGroup(Alignment.LEADING).addGroup(groupLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE).addComponent(lbl_sel_usr).addComponent(lbl_rut))
				.addPreferredGap(ComponentPlacement.RELATED).addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(in_sel_usr, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(in_rut_usr, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(ComponentPlacement.RELATED).addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 201, Short.MAX_VALUE)
				.addPreferredGap(ComponentPlacement.RELATED).addComponent(btn_modificar).addContainerGap()));
		
		
		tbl_usuarios.setShowVerticalLines(false);
		tbl_usuarios.setFillsViewportHeight(true);
		scrollPane.setViewportView(tbl_usuarios);
		tbl_usuarios.setToolTipText("seleciona usuario a modificar");
		tbl_usuarios.setSurrendersFocusOnKeystroke(true);
		// A contiguous block of rows can be selected, but Modificar acts only on getSelectedRow,
		// the first selected row.
		tbl_usuarios.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		// The widths address columns 0 to 4 of the model set in init_componentes: Rut, Nombre,
		// Apellido, Correo and Año. The year column is kept narrow and cannot be resized.
		tbl_usuarios.getColumnModel().getColumn(0).setPreferredWidth(70);
		tbl_usuarios.getColumnModel().getColumn(0).setMinWidth(50);
		tbl_usuarios.getColumnModel().getColumn(0).setMaxWidth(100);
		tbl_usuarios.getColumnModel().getColumn(1).setPreferredWidth(100);
		tbl_usuarios.getColumnModel().getColumn(1).setMaxWidth(200);
		tbl_usuarios.getColumnModel().getColumn(2).setPreferredWidth(100);
		tbl_usuarios.getColumnModel().getColumn(2).setMaxWidth(200);
		tbl_usuarios.getColumnModel().getColumn(3).setPreferredWidth(150);
		tbl_usuarios.getColumnModel().getColumn(3).setMaxWidth(200);
		tbl_usuarios.getColumnModel().getColumn(4).setResizable(false);
		tbl_usuarios.getColumnModel().getColumn(4).setPreferredWidth(50);
		tbl_usuarios.getColumnModel().getColumn(4).setMaxWidth(70);
		setLayout(groupLayout);
	}

	/**
	 * Keeps users whose map key matches the Rut pattern as a whole string and whose name or
	 * surname contains the name filter, ignoring case. In the replacement, the doubled backslash
	 * yields one literal backslash, so each X becomes the class [\dkK]. The mask's dots stay regex
	 * dots that match any character. For example, typing 12.3 leaves "12.3XX.XXX-X", which matches
	 * the key "12.345.678-9" but not "13.345.678-9".
	 */
	private HashMap<String, Usuario> filtrado() {
		HashMap<String, Usuario> nuevo = new HashMap<String, Usuario>(usrs_panel.size());
		// los caracteres de relleno de la mascara pasan a ser comodines de digito o K
		String filtro_rut = in_rut_usr.getText().replaceAll("X", "[\\\\dkK]");
		String filtro_nombre = in_sel_usr.getText();
		for (Map.Entry<String, Usuario> usr : usrs_panel.entrySet()) {
			if (usr.getKey().matches(filtro_rut) && (usr.getValue().Nombre.toLowerCase().contains(filtro_nombre.toLowerCase())
					|| usr.getValue().Apellido.toLowerCase().contains(filtro_nombre.toLowerCase()))) {
				nuevo.put(usr.getKey(), usr.getValue());
			}
		}
		return nuevo;
	}

	private void init_componentes() {
		MaskFormatter mask = null;
		try {
			// # accepts a digit and A accepts a letter or digit, so the last position can hold a
			// letter check character. Unfilled positions show X, which filtrado turns into
			// wildcards. The value commits on every valid edit and again when focus is lost.
			mask = new MaskFormatter("##.###.###-A");
			mask.setCommitsOnValidEdit(true);
			mask.setPlaceholderCharacter('X');
		} catch (Exception e) {e.printStackTrace();}
		
		in_rut_usr = new JFormattedTextField(mask);
		in_rut_usr.setFocusLostBehavior(JFormattedTextField.COMMIT);
		in_rut_usr.setColumns(12);
		in_rut_usr.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
			}
			public void insertUpdate(DocumentEvent e) {
				tbl_usuarios.setModel(set_modelo(filtrado()));
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		in_sel_usr = new JTextField();
		// Removals and insertions in the name field both refilter, so the table tracks each
		// keystroke.
		in_sel_usr.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent arg0) {
				tbl_usuarios.setModel(set_modelo(filtrado()));
			}

			public void insertUpdate(DocumentEvent arg0) {
				tbl_usuarios.setModel(set_modelo(filtrado()));
			}

			@Override
			public void changedUpdate(DocumentEvent arg0) {
			}
		});
		
		tbl_usuarios = new JTable();
		// If loading fails, usrs_panel stays empty and the table keeps its default model.
		try {
			usrs_panel = Usuario.get_all();
			tbl_usuarios.setModel(set_modelo(usrs_panel));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		btn_modificar = new JButton("Modificar");
		btn_modificar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// No row sorter is installed, so the view row index is also the model row; -1
				// means no selection, and nothing opens.
				int indice = tbl_usuarios.getSelectedRow();
				if (indice!=-1){
					String rut = (String) tbl_usuarios.getModel().getValueAt(indice, 0);
					Usuario seleccionado = usrs_panel.get(rut);
					Ventana_modificacion_usuario dialog = new Ventana_modificacion_usuario(seleccionado);
					dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
					dialog.setVisible(true);
				}
			}
		});
		
	}

	/**
	 * Row order follows the map's iteration order; filas has exactly datos.size() rows, so i ends
	 * on the last one.
	 */
	private TableModel set_modelo(HashMap<String, Usuario> datos) {
		Object[][] filas = new Object[datos.size()][5];
		int i = 0;
		for (Map.Entry<String, Usuario> usr : datos.entrySet()) {
			filas[i][0] = usr.getValue().Rut;
			filas[i][1] = usr.getValue().Nombre;
			filas[i][2] = usr.getValue().Apellido;
			filas[i][3] = usr.getValue().Correo;
			filas[i][4] = usr.getValue().ano_ingreso;
			i++;
		}
		// read-only, so the rut in column 0 stays the key into usrs_panel
		return new DefaultTableModel(filas,
				new String[] { "Rut", "Nombre", "Apellido", "Correo", "Año"}) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
	}
	/**
	 * The reload runs before filtrado so that the current Rut and name filters apply to fresh
	 * data. If get_all throws, the previous usrs_panel is kept and is still refiltered into a new
	 * model.
	 */
	public void actualizar() {
		
		try {
			usrs_panel = Usuario.get_all();
		} catch (Exception e) {
			e.printStackTrace();
		}
		tbl_usuarios.setModel(set_modelo(filtrado()));
	}
}
