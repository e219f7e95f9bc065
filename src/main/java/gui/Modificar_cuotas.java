package gui;

import data.Boleta;

import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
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

/**Compoenete de la interfaz de usuario de la seccion de modificacion de boletas*/
public class Modificar_cuotas extends JPanel {

	private static final long serialVersionUID = -866856333208001059L;
	private JTextField in_id_boleta;
	private JTable tbl_cuotas;
	private JTextField in_sel_usr;
	private JButton btn_modificar;
	private HashMap<String, Boleta> bol_panel = new HashMap<String, Boleta>();
	public static Modificar_cuotas la_ventana;

	/**Instanciacion usual del componente GUI*/
	public Modificar_cuotas() {
		// The static field holds the most recently built panel, so building a second instance
		// redirects every Sinchronizer call to the new one.
		la_ventana = this;
		/*instanciacion de los objetos que componen el componente Modificar boletas
		* esta dividido en etiquetas e inputs*/
		JLabel lbl_sel_usr = new JLabel("Filtro Nombre/Apellido");
		lbl_sel_usr.setFont(new Font("Tahoma", Font.BOLD, 11));

		JLabel lbl_id_boleta = new JLabel("Filtro ID Boleta");
		lbl_id_boleta.setFont(new Font("Tahoma", Font.BOLD, 11));
		// This must run before the layout below, because the layout reads btn_modificar,
		// in_sel_usr and in_id_boleta and would receive null if they were not yet created.
		init_componentes(); //inicializa los componentes que por alguna razon necesiton algo adicional a la instancia usual
		JScrollPane scrollPane = new JScrollPane();

		//controlador de posiciones de los objetos paint
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(
				Alignment.TRAILING).addGroup(
				groupLayout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								groupLayout
										.createParallelGroup(Alignment.TRAILING)
										.addComponent(scrollPane,
												GroupLayout.DEFAULT_SIZE, 365,
												Short.MAX_VALUE)
										.addComponent(
												btn_modificar,
												GroupLayout.DEFAULT_SIZE, 365,
												Short.MAX_VALUE)
										.addGroup(
												groupLayout
														.createSequentialGroup()
														.addGroup(
																groupLayout
																		.createParallelGroup(
																				Alignment.LEADING)
																		.addComponent(
																				lbl_sel_usr)
																		.addComponent(
																				in_sel_usr,
																				0,
																				340,
																				Short.MAX_VALUE))
														.addPreferredGap(
																ComponentPlacement.RELATED)
														.addGroup(
																groupLayout
																		.createParallelGroup(
																				Alignment.LEADING,
																				false)
																		.addComponent(
																				in_id_boleta,
																				Alignment.TRAILING)
																		.addComponent(
																				lbl_id_boleta,
																				Alignment.TRAILING,
																				GroupLayout.DEFAULT_SIZE,
																				GroupLayout.DEFAULT_SIZE,
																				Short.MAX_VALUE)))).addContainerGap()));
		groupLayout.setVerticalGroup(groupLayout.createParallelGroup(
				Alignment.LEADING).addGroup(
				groupLayout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								groupLayout
										.createParallelGroup(Alignment.BASELINE)
										.addComponent(lbl_sel_usr)
										.addComponent(lbl_id_boleta))
						.addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(
								groupLayout
										.createParallelGroup(Alignment.BASELINE)
										.addComponent(in_sel_usr,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(in_id_boleta,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE,
								170, Short.MAX_VALUE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(btn_modificar).addContainerGap()));
		// The table only becomes visible once it is placed in the scroll pane, which also supplies
		// the column header row.
		scrollPane.setViewportView(tbl_cuotas);
		setLayout(groupLayout);
	}

	/**aplica los filtros seleccionados por el usuario y devuelve las boletas que si coinsiden a los filtro*/
	private HashMap<String, Boleta> filtrado() {
		// This returns a new map and leaves bol_panel untouched, so clearing the filters shows
		// every boleta again without a reload.
		HashMap<String, Boleta> nuevo = new HashMap<String, Boleta>(bol_panel.size());
		String filtro_nombre = in_sel_usr.getText();
		String filtro_id = in_id_boleta.getText();
		for (Map.Entry<String, Boleta> bol : bol_panel.entrySet()) {
			// Name and surname are matched case-insensitively, but the id is matched as a
			// case-sensitive substring; an empty filter text matches every row.
			if ((bol.getValue().dueño.Nombre.toLowerCase().contains(filtro_nombre.toLowerCase())
					|| bol.getValue().dueño.Apellido.toLowerCase().contains(filtro_nombre.toLowerCase()))
					&& 
					(bol.getValue().id.contains(filtro_id))
			) {
				nuevo.put(bol.getKey(), bol.getValue());
			}
		}
		return nuevo;
	}

	/*Metodos para iniciadr los componentes. aqui se aplican los comportamientos necesarios para el correcto
	 * funcionamiento de los componentes*/
	private void init_componentes() {
		/*inicializacion, escucha el fltro id de boletas*/
		in_id_boleta = new JTextField();
		in_id_boleta.getDocument().addDocumentListener(new DocumentListener() {
			
			public void removeUpdate(DocumentEvent arg0) {
				// Each keystroke rebuilds the whole table model from bol_panel, so the cost grows
				// with the number of loaded boletas.
				tbl_cuotas.setModel(set_modelo(filtrado()));
			}
			
			public void insertUpdate(DocumentEvent arg0) {
				tbl_cuotas.setModel(set_modelo(filtrado()));
			}
			///ignorar
			@Override
			public void changedUpdate(DocumentEvent arg0) {}
		});
		/*inicializacion, escucha el fltro Apelldo/Nombre de el usuario*/
		in_sel_usr = new JTextField();
		in_sel_usr.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent arg0) {
				tbl_cuotas.setModel(set_modelo(filtrado()));
			}
			public void insertUpdate(DocumentEvent arg0) {
				tbl_cuotas.setModel(set_modelo(filtrado()));
			}
			@Override
			///ignorar
			public void changedUpdate(DocumentEvent arg0) {}
		});
		
		/**incialicacion de tabla de datos, muestra la razon de la boleta como tooltip de cada fila*/
		tbl_cuotas = new JTable(){

			private static final long serialVersionUID = -6748720354076581647L;

			@Override
			public String getToolTipText(MouseEvent e) {
		        // Returning null hides the tooltip when nothing matches.
		        String tip = null;
		        Point p = e.getPoint();
		        int rowIndex = rowAtPoint(p);

		        try { //-1 cuando el puntero no esta sobre ninguna fila
		          if (rowIndex != -1) {
		        	  // The id comes from the model, not the view, and the row index comes from
		        	  // the view; this agrees only while the table is neither sorted nor filtered
		        	  // by a RowSorter.
		        	  String id = (String) tbl_cuotas.getModel().getValueAt(rowIndex, 0);
		        	  Boleta seleccionado = bol_panel.get(id);
		        	  tip = seleccionado.razon; 
		          }
		        } catch (RuntimeException e1) { //catch null pointer exception if mouse is over an empty line
		        }
		        return tip;
			}
			
		};
		try {
			// If loading fails, bol_panel stays empty and the table keeps an empty model.
			bol_panel = Boleta.obtener_boletas();
			tbl_cuotas.setModel(set_modelo(bol_panel));
			tbl_cuotas.setShowVerticalLines(false);
			tbl_cuotas.setFillsViewportHeight(true);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		btn_modificar = new JButton("Modificar");
		btn_modificar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Nothing happens when no row is selected, because getSelectedRow returns -1 in
				// that case.
				int indice = tbl_cuotas.getSelectedRow();
				if (indice != -1) {
					/*Saca el id de la selecion*/
					String id = (String) tbl_cuotas.getModel().getValueAt(indice, 0);

					/* saca el objeto boleta*/
					Boleta seleccionado = bol_panel.get(id);
					/*instancia una ventana de modificacion y la lanza*/
					Ventana_boleta_modificacion dialog = new Ventana_boleta_modificacion(seleccionado);
					// The dialog is released on close, so each button press builds a new window
					// with the boleta that is selected at that moment.
					dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
					dialog.setVisible(true);
				}
			}
		});
		

	}

	/**mapea la lista de cuotas en un modelo adecuado para una jTable*/
	private TableModel set_modelo(HashMap<String, Boleta> datos) {
		/**Matriz con los valores que se muestran en la tabla*/
		Object[][] filas = new Object[datos.size()][6];
		// Row order follows the HashMap's iteration order, so it is not sorted by id or by name.
		int i = 0;
		/*recorre la lista, y la convierte en matriz*/
		for (Map.Entry<String, Boleta> bol : datos.entrySet()) {
			/*id, tipo, numero de cuotas, nombre, apellido, rut*/
			filas[i][0] = bol.getValue().id;
			filas[i][1] = bol.getValue().tipo.nombre;
			filas[i][2] = bol.getValue().numero_cuotas;
			filas[i][3] = bol.getValue().dueño.Nombre;
			filas[i][4] = bol.getValue().dueño.Apellido;
			filas[i][5] = bol.getValue().dueño.Rut;
			i++;
		}
		
		/*instancia el modelo de la tabla, anulando la funcion de edicion*/
		return new DefaultTableModel(filas,
				new String[] { "Id", "Tipo", "numero", "Nombres", "Apellidos", "Rut" }) {

			private static final long serialVersionUID = -6538256089828979114L;

			@Override
			public boolean isCellEditable(int row, int column) {
				// Returning false makes every cell read-only, so the id in column 0 cannot be
				// edited out of step with bol_panel.
				return false;
			}
		
		};
	}
	/**
	 * recarga las boletas y vuelve a aplicar los filtros*/
	public void actualizar() {
		try {
			// The data is reloaded before filtering, so the text typed into the filters is kept
			// across syncs.
			bol_panel = Boleta.obtener_boletas();
			tbl_cuotas.setModel(set_modelo(filtrado()));
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
	}
}
