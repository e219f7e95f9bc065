package utils;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;

/**
 * Each new Log adds itself to the shared static list, so every message stays in memory for the
 * life of the program and nothing removes it.
 */
public class Log {
	public String mensaje;			//mensaje del log
	public LogType tipo;			//tipo del log
	public static ArrayList<Log> logs;		//registro de todos los logs creados

	//funciones para ver/poner los logs

	private static HashMap<LogType, Boolean> mostrados; //que logs se quieren mostrar

	public static void main(String[] args) {
		JFrame ventanaLogs = new JFrame("logs");

		ventanaLogs.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		ventanaLogs.setSize(500, 500); //tamaño cualquiera


		for (int i=0; i<100; i++) {
			Log.INFO("esto es info");
			Log.ERROR("esto es error");
		}


		ventanaLogs.setContentPane(logs_to_panel());
		ventanaLogs.setVisible(true);

		System.out.println(get_logs_as_string());
	}

	public Log(String mensaje, LogType tipo) {  //constructor
		// The list is created lazily on the first log, so callers that read logs before any entry
		// exists must handle null. Report threads log at the same time, so creating the list and
		// adding to it are done by one thread at a time.
		synchronized (Log.class) {
			if (logs == null) { //primer log, se instancia el arraylist de log
				logs = new ArrayList<>(10);
			}

			this.mensaje = mensaje;
			this.tipo = tipo;

			logs.add(this);
		}
	}

	//funciones para LogType.INFO
	public static void INFO(String mensaje) {
		new Log(mensaje, LogType.INFO);
	}

	//funciones para LogType.ERROR
	public static void ERROR(String mensaje) {
		new Log(mensaje, LogType.ERROR);
	}

	private JTextField to_JTextField() {
		JTextField texto = new JTextField(mensaje);
		texto.setEditable(false);
		Border borde = BorderFactory.createMatteBorder(1, 0, 0, 0, Color.black);
		texto.setBorder(borde);
		// DEBUG entries get a colour here, but this class has no helper that creates them.
		switch (tipo) {								//se le asigna el color dependiendo del tipo
			case INFO	-> texto.setForeground(ColorUIResource.GREEN);
			case DEBUG	-> texto.setForeground(ColorUIResource.PINK);
			case ERROR	-> texto.setForeground(ColorUIResource.RED);
			default -> {}
		}
		return texto;
	}

	private static final Color activo = Color.GREEN;  //colores de los botones
	private static final Color inactivo = Color.RED;

	public static JPanel logs_to_panel() {
		// Visibility flags are created once and shared by every panel built later, so toggling a
		// type in one panel also affects the next one built.
		if (mostrados == null) { //primera vez se añaden los tipos de LogType en el hashmap y se inicializan a true
			mostrados = new HashMap<>();
			for (LogType tipo : LogType.values()) {
				mostrados.put(tipo, true);
			}
		}

		JPanel panelLogs = new JPanel(); 	 //se devuelve el panel con todos los mensajes de log
		panelLogs.setLayout(new BoxLayout(panelLogs, BoxLayout.Y_AXIS));
		Border borde = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
		panelLogs.setBorder(borde);

		JPanel panel = new JPanel();
		JScrollPane scroll = new JScrollPane(panel); //scroll en caso de que haya muchos mensajes de log

		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		JPanel botones = new JPanel(); //botones para seleccionar que logs se quieren mostrar
		for (LogType tipo : LogType.values()) {
			JButton botonTipo = new JButton(tipo.toString());
			// The map holds every LogType, so this lookup never returns null and unboxing cannot
			// fail.
			Boolean valor = mostrados.get(tipo);
			botonTipo.setBackground(valor ? activo : inactivo);

			botones.add(botonTipo);

			//asociamos la accion
			botonTipo.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The flag is read at click time rather than captured earlier, so repeated
						// clicks alternate between shown and hidden.
						Boolean valor = mostrados.get(tipo);
						mostrados.replace(tipo, !valor); /// se cambia de valor

						// The button turns green when the type becomes visible, because the new
						// value is the inverse of the old one.
						botonTipo.setBackground(!valor ? activo : inactivo);
						
						//actualizamos
						panel.removeAll();
						panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));						
						if (logs != null) {
							for (Log log : logs) {			//se añaden lo que se quieren mostrar
								if (mostrados.get(log.tipo))
									panel.add(log.to_JTextField());
							}
						}
						// Revalidation is required after removing and adding children, or the
						// scroll area keeps its old size.
						panelLogs.revalidate();
						panelLogs.repaint();
					}
				}
			);
		}
		if (logs != null) { //Si ya hay registros se añaden
			for (Log log : logs) {
				if (mostrados.get(log.tipo))
					panel.add(log.to_JTextField());
			}
		}
		
		panelLogs.add(botones);
		panelLogs.add(scroll);
		return panelLogs;
	}

	private String to_String(){
		return tipo.name().toUpperCase()+":   "+mensaje;
	}
	public static String get_logs_as_string(){
		String res=new String();
		if (logs != null) {
			for (Log reg:logs)
				res=res.concat(reg.to_String() +"\n");
		}
		return res;
	}
}
