package gui;

import data.Usuario;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class select_usuarios_multiples extends JPanel {

	private static final long serialVersionUID = 5759599714929436942L;
	/**
	 * Keyed by nombre_completo, so two users with the same full name share one entry: selecting
	 * either stores the last one put, and unselecting either removes the key.
	 */
	public HashMap <String, Usuario> seleccionados ;
	/**
	 * Rows in display order; the buttons read each row's children by position, 0 being the name
	 * field and 1 the radio button.
	 */
	private ArrayList<JPanel> elementos;
	
	/**
	 * Reassigned by every constructor call, so it refers to the most recently built panel.
	 */
	public static  select_usuarios_multiples La_ventana ;
	private JPanel panel_usuarios;
	public static void main(String[] args) {
		JFrame ventana = new JFrame();
		select_usuarios_multiples cuadro = new select_usuarios_multiples();
		ventana.setContentPane(cuadro);
		ventana.setVisible(true);
		ventana.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		ventana.setMaximumSize(new Dimension(1280,720));
		ventana.setMinimumSize(new Dimension(100,50));
		ventana.pack();
		ventana.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent windowEvent) {
				System.out.println(cuadro.seleccionados);
			}
		});
	}
	/**
	 * Create the panel.
	 */
	public select_usuarios_multiples() {
		La_ventana = this;
		setLayout(new BorderLayout(0, 0));
		
		JPanel panel = new JPanel();
		add(panel, BorderLayout.NORTH);
		
		JButton todos_btn = new JButton("Todos");
		todos_btn.setToolTipText("Selecciona todos los usuarios");
		panel.add(todos_btn);
		
		JButton invertir_btn = new JButton("Invertir");
		invertir_btn.setToolTipText("Invierte la seleccion");
		panel.add(invertir_btn);
		
		JButton ninguno_btn = new JButton("Ninguno");
		ninguno_btn.setToolTipText("Des-selecciona todos los usuarios");
		panel.add(ninguno_btn);
		
		JScrollPane scrollPane = new JScrollPane();
		add(scrollPane, BorderLayout.CENTER);
		
		panel_usuarios = new JPanel();
		panel_usuarios.setBackground(Color.WHITE);
		panel_usuarios.setBorder(new LineBorder(SystemColor.inactiveCaption));
		scrollPane.setViewportView(panel_usuarios);
		scrollPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		panel_usuarios.setLayout(new BoxLayout(panel_usuarios, BoxLayout.Y_AXIS));
		poblar();
		invertir_btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Posting an action on each name field runs the same toggle as a click, so
				// selected rows become unselected and unselected ones selected.
				for ( JPanel item : elementos) {
					((JTextField) item.getComponents()[0]).postActionEvent();
				}
			}
		});
		todos_btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// setSelected fires the radio button's change listener, which does the colouring
				// and the map update.
				for ( JPanel item : elementos) {
					((AbstractButton) item.getComponents()[1]).setSelected(true);
					
				}
			}
		});
		
		ninguno_btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for ( JPanel item : elementos) {
					((AbstractButton) item.getComponents()[1]).setSelected(false);
				}
			}
		});
	}
	
	/**
	 * Empties seleccionados along with the rows, matching the new unselected radio buttons; if
	 * loading or building a row throws, the trace is printed and the rows added so far stay.
	 */
	private void poblar(){
		System.out.println("actualizando");
		panel_usuarios.removeAll();
		elementos = new ArrayList<JPanel>(20);
		try {
			for (Map.Entry<String, Usuario> entry : Usuario.get_all().entrySet()) {
				JPanel itm = item(entry.getValue());
				panel_usuarios.add(itm);
				elementos.add(itm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		seleccionados = new HashMap <String,Usuario>(20);
		// the rows changed: lay them out again and redraw, also while the panel is showing
		panel_usuarios.revalidate();
		panel_usuarios.repaint();
	}
	
	public JPanel item(Usuario usr) {
		JPanel fila = new JPanel();
		fila.setLayout(new BoxLayout(fila, BoxLayout.X_AXIS));
		Dimension max = new Dimension(350,20);
		Dimension min = new Dimension(350,10);
		fila.setMaximumSize(max);
		fila.setMinimumSize(min);
		JTextField nombre = new JTextField(usr.nombre_completo());
		JRadioButton marcado = new JRadioButton();
		nombre.setHorizontalAlignment(SwingConstants.LEFT);
		nombre.setEditable(false);
		nombre.setBorder(new EmptyBorder(0, 5, 0, 0));
		marcado.setBackground(Color.WHITE);
		nombre.setBackground(Color.WHITE);
		
		// Flips the radio button; its change listener then does the same put or remove, so the map
		// is updated twice with the same result.
		nombre.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				marcado.setSelected(!marcado.isSelected());
				if (marcado.isSelected()) {
					seleccionados.put(usr.nombre_completo(), usr);					
				}else{
					seleccionados.remove(usr.nombre_completo());
				}
			}
		});
		
		// A text field fires action events only on Enter, so a mouse press is forwarded to make a
		// single click toggle the row.
		nombre.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				nombre.postActionEvent();
			}
		});
				
		// Change listeners also fire on arm, press and rollover changes, so this may run several
		// times per click; each run follows the current selected state, so repeats change nothing.
		marcado.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (marcado.isSelected()) {
					nombre.setBackground(Color.GREEN);
					marcado.setBackground(Color.GREEN);
					seleccionados.put(usr.nombre_completo(), usr);
				}else {
					marcado.setBackground(Color.WHITE);
					nombre.setBackground(Color.WHITE);
					seleccionados.remove(usr.nombre_completo());
				}
			}
		});
		
		fila.add(nombre);
		fila.add(marcado);
		return fila;
	}
	
	public void actualizar() {
		poblar();
	}

}
