/*
 * Lists payment types (Tipo_cuota) in a read-only two-column table of name and quota value, and
 * narrows the list as the user types into a name filter. The full set is loaded into tip_panel
 * when the panel is built and again whenever actualizar is called. Each keystroke rebuilds the
 * table model from a filtered copy of that map. The Modificar button looks up the selected row's
 * name in tip_panel and opens an edit dialog for that type. The constructor stores itself in the
 * static la_ventana so that Sinchronizer can reach it and call actualizar after types change.
 */
package gui;

import data.Tipo_cuota;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class Modificar_tipo_cuota extends JPanel {
	private static final long serialVersionUID = -1044025051572536207L;
	private JTextField in_nombre;
	private JTable tbl_tipos;
	/**
	 * Static handle to the most recently constructed panel; Sinchronizer reads it to trigger
	 * reloads of this table.
	 */
	public static Modificar_tipo_cuota la_ventana;
	
	//lista local de tipos
	private HashMap<String, Tipo_cuota> tip_panel = new HashMap<String, Tipo_cuota>(); 
	private JButton btn_modificar;
	
	public Modificar_tipo_cuota() {
		la_ventana = this;
		//etiqueta campo nombre
		JLabel lblnombre = new JLabel("Filtro nombre");
		//inicializindo objetos especiales
		init_componentes();
		JScrollPane tablepane = new JScrollPane();
		
		// init_componentes has already run, so in_nombre, tbl_tipos and btn_modificar exist when
		// the layout below adds them; calling it later would hand the layout null components.
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.TRAILING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
						.addComponent(tablepane, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 217, Short.MAX_VALUE)
						.addComponent(lblnombre, Alignment.LEADING)
						.addGroup(Alignment.LEADING, groupLayout.createSequentialGroup()
							.addComponent(in_nombre, GroupLayout.DEFAULT_SIZE, 144, Short.MAX_VALUE)
							.addGap(73))
						.addComponent(btn_modificar, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 217, Short.MAX_VALUE))
					.addContainerGap())
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(lblnombre)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(in_nombre, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(tablepane, GroupLayout.DEFAULT_SIZE, 184, Short.MAX_VALUE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(btn_modificar, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)
					.addContainerGap())
		);
		tablepane.setViewportView(tbl_tipos);
		setLayout(groupLayout);
	}

	//recarga los tipos y vuelve a aplicar el filtro
	public void actualizar() {
		// The reload happens before filtrado so the current filter text is applied to fresh data;
		// if obtener_tipos throws, tip_panel keeps the previous map and the table is left
		// unchanged.
		try {
			tip_panel = Tipo_cuota.obtener_tipos();
			tbl_tipos.setModel(set_modelo(filtrado()));
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Builds a new map with the entries of tip_panel whose name contains the filter text, ignoring
	 * case. The original keys are kept, so rows built from the result still map back to tip_panel.
	 * For example, the filter "MEN" lowercases to "men" and keeps a type named "Mensual".
	 */
	private HashMap<String, Tipo_cuota> filtrado() {
		HashMap<String, Tipo_cuota> nuevo = new HashMap<String, Tipo_cuota>(tip_panel.size());
		String filtro_nombre = in_nombre.getText();
		for (Map.Entry<String, Tipo_cuota> tip : tip_panel.entrySet()) {
			if (tip.getValue().nombre.toLowerCase().contains(filtro_nombre.toLowerCase())) {
				nuevo.put(tip.getKey(), tip.getValue());
			}
		}
		return nuevo;
	}

	private void init_componentes() {
		/*filtro de nombre*/
		in_nombre = new JTextField();
		// Both insertions and removals refilter, so the table follows every keystroke;
		// changedUpdate reports only attribute changes, which do not alter the text.
		in_nombre.getDocument().addDocumentListener(new DocumentListener() {
			
			public void removeUpdate(DocumentEvent arg0) {
				tbl_tipos.setModel(set_modelo(filtrado()));
			}
			
			public void insertUpdate(DocumentEvent arg0) {
				tbl_tipos.setModel(set_modelo(filtrado()));
			}
			///ignorar
			@Override
			public void changedUpdate(DocumentEvent arg0) {}
		});
		
		tbl_tipos = new JTable();
		// If loading fails, tip_panel stays empty and the table keeps its default empty model.
		try {
			//recibe lista de tipos
			tip_panel = Tipo_cuota.obtener_tipos();
			//da el modelo a la tabla (el stipo de datos que esta mostrando, no tiene nada que ver con el formato de la tabla)
			tbl_tipos.setModel(set_modelo(tip_panel));

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		btn_modificar = new JButton("Modificar");
		btn_modificar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// No row sorter is installed, so the selected view row is also the model row read
				// below; -1 means nothing is selected and no dialog opens.
				int indice = tbl_tipos.getSelectedRow();
				if (indice!=-1){
					// Column 0 holds the nombre, which is used as the key into tip_panel; the
					// model is read-only, so the name is always the one loaded.
					String nombre = (String) tbl_tipos.getModel().getValueAt(indice, 0);
					Tipo_cuota seleccionado = tip_panel.get(nombre);
					Ventana_modificar_tipo_cuota dialog = new Ventana_modificar_tipo_cuota(seleccionado);
					dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
					dialog.setVisible(true);
				}
			}
		});
		

	}

	/**
	 * Rows appear in the map's iteration order, so the table is not sorted by name; filas has
	 * exactly datos.size() rows, so i never goes past the last one.
	 */
	private TableModel set_modelo(HashMap<String, Tipo_cuota> datos) {
		Object[][] filas = new Object[datos.size()][2];
		int i = 0;
		for (Map.Entry<String, Tipo_cuota> tip : datos.entrySet()) {
			filas[i][0] = tip.getValue().nombre;
			filas[i][1] = tip.getValue().valor_cuota;
			i++;
		}
		// Like the boletas table, this model is read-only: changes are made in the edit window.
		return new DefaultTableModel(filas, new String[] { "Nombre", "valor"}) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
	}
}
