/*
 * A Swing panel that lets the user pick several users and then build their report PDFs, mail them,
 * or both. generar_docs loads all boletas once, hands each selected user their share, then runs
 * one reporte per user on its own thread and waits for all of them. enviar_docs fetches each
 * user's file from LatexWriter and mails it through one correo. Both read the current selection
 * from select_usuarios_multiples.seleccionados, whose keys also name the threads.
 */
package gui;

import data.Boleta;
import data.Usuario;

import envio.correo;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import latex.LatexWriter;
import latex.reporte;

import utils.Log;

public class Generar_enviar_reportes extends JPanel {
	
	private JButton btn_generar_reportes;
	private JButton btn_enviar_reportes;
	private JButton btn_generar_y_enviar_reportes;
	
	private select_usuarios_multiples select_usuarios_multiples;
	
	
	
	public static void main(String[] args) {
		JFrame frame = new JFrame("test generar enviar reportes");
		frame.setSize(500, 500);
		frame.setContentPane(new Generar_enviar_reportes());
		
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
	
	
	/**
	 * Set to true for the length of a button's work and back to false once it returns.
	 */
	public Boolean procesando = false;
	private JPanel botonera;
	private static final long serialVersionUID = -5496149368186140835L;

	public Generar_enviar_reportes() {
		setMinimumSize(new Dimension(420, 300));
		setPreferredSize(new Dimension(451, 400));
		SpringLayout springLayout = new SpringLayout();
		setLayout(springLayout);
		
		select_usuarios_multiples = new select_usuarios_multiples();
		springLayout.putConstraint(SpringLayout.NORTH, select_usuarios_multiples, 10, SpringLayout.NORTH, this);
		springLayout.putConstraint(SpringLayout.WEST, select_usuarios_multiples, 10, SpringLayout.WEST, this);
		// The -53 bottom offset leaves a strip for the button row, which is pinned 10 pixels below
		// the list and 10 above the panel's bottom edge.
		springLayout.putConstraint(SpringLayout.SOUTH, select_usuarios_multiples, -53, SpringLayout.SOUTH, this);
		springLayout.putConstraint(SpringLayout.EAST, select_usuarios_multiples, -10, SpringLayout.EAST, this);
		add(select_usuarios_multiples);
		
		botonera = new JPanel();
		springLayout.putConstraint(SpringLayout.NORTH, botonera, 10, SpringLayout.SOUTH, select_usuarios_multiples);
		springLayout.putConstraint(SpringLayout.WEST, botonera, 10, SpringLayout.WEST, this);
		springLayout.putConstraint(SpringLayout.SOUTH, botonera, -10, SpringLayout.SOUTH, this);
		springLayout.putConstraint(SpringLayout.EAST, botonera, -10, SpringLayout.EAST, this);
		add(botonera);
		
		// The buttons are created in init, so it has to run before they are added to botonera.
		init();
		botonera.add(btn_generar_reportes);
		botonera.add(btn_enviar_reportes);
		botonera.add(btn_generar_y_enviar_reportes);
	}
	
	private void init() {

		btn_generar_reportes = new JButton("Generar PDF");
		btn_generar_reportes.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// The work runs on the event thread inside this handler, so repaints and other
				// events wait until it returns.
				procesando = true;
				botonera.setEnabled(false);
				generar_docs();
				procesando = false;
				botonera.setEnabled(true);
				
			}
			
		});
		
		btn_enviar_reportes = new JButton("Enviar reportes");
		btn_enviar_reportes.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				procesando = true;
				botonera.setEnabled(false);
				enviar_docs();
				procesando = false;
				botonera.setEnabled(true);
				
			}
			
		});
		
		btn_generar_y_enviar_reportes = new JButton("Generar y enviar reportes");
		btn_generar_y_enviar_reportes.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				procesando = true;
				botonera.setEnabled(false);
				// generar_docs returns only after every reporte thread has been joined, so mailing
				// starts after generation has ended.
				generar_docs();
				enviar_docs();
				procesando = false;
				botonera.setEnabled(true);
				
			}
			
		});
		
		
	}
	
	/**
	 * If the boletas can't be loaded, the error is logged and nothing is generated.
	 */
	public void generar_docs() {
		
		ArrayList<Thread> hilos = new ArrayList<Thread>(select_usuarios_multiples.seleccionados.size()); 
		// las boletas se cargan una vez y se reparten a cada usuario antes de los hilos
		HashMap<String, Boleta> boletas;
		try {
			boletas = Boleta.obtener_boletas();
		} catch (Exception e) {
			e.printStackTrace();
			Log.ERROR("no se pudo obtener las boletas");
			return;
		}
		for (Usuario usuario : select_usuarios_multiples.seleccionados.values()) {
			// Each selected user's boleta list is emptied before refiltering, so every run starts
			// only from the freshly loaded boletas.
			usuario.boletas_usuario.clear();
			usuario.filtrar_boletas(boletas);
		}
		
		for (Map.Entry<String, Usuario> entry : select_usuarios_multiples.seleccionados.entrySet()) {
			System.out.println(entry.getKey());
			// Each thread runs a reporte for one user with 2020 and is named after the selection
			// key, which the join loop prints.
			Thread hilo = new Thread(new reporte(entry.getValue(), 2020), entry.getKey());
			hilo.start();
			hilos.add(hilo);
		}
		
		// Joins happen in start order; an interrupted join is printed and the loop moves on to the
		// next thread.
		for (Thread thread : hilos) {
			try {
				thread.join();
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("hilo terminado para: " + thread.getName());
		}
		
	}
	
	public void enviar_docs() {
		// One correo is built per run and reused for every selected user; a failure for one user
		// is logged with its key, and the rest are still sent.
		correo mail = new correo();
		for (Map.Entry<String, Usuario> entry : select_usuarios_multiples.seleccionados.entrySet()) {
			try {
				System.out.println("correo enviando");
				File archivo = LatexWriter.obtener_archivo_usuario(entry.getValue());
				mail.enviar(entry.getValue(), archivo);
			} catch (Exception e) {
				e.printStackTrace();
				Log.ERROR("no se pudo , para: " + entry.getKey());
			}
		}
	}
}
