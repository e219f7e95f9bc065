/*
 * Builds the LaTeX text that replaces ~pagos~ in a user's report. The boletas are sorted and each
 * is repeated once per cuota it pays. They are then assigned in order to month slots starting from
 * año_origen, and slots with no boleta get an unpaid placeholder. Each slot becomes \def lines
 * from the month template for its position. Every twelve slots close a year with
 * \cuotas{year}{\$total} and \newpage.
 */
package latex;

import data.Boleta;
import data.Tipo_cuota;
import data.Usuario;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class reporte_cuotas {

	private static String mes_A  = "\\def \\idCuotaA	{%s}	\\def \\estadoA 	{%s}	\\def \\detalleA 	{%s}	\\def \\fechaA	{%s}	\n";
	private static String mes_B = "\\def \\idCuotaB	{%s}	\\def \\estadoB 	{%s}	\\def \\detalleB 	{%s}	\\def \\fechaB	{%s}	\n";
	private static String mes_C  = "\\def \\idCuotaC	{%s}	\\def \\estadoC 	{%s}	\\def \\detalleC 	{%s}	\\def \\fechaC	{%s}	\n";
	private static String mes_D = "\\def \\idCuotaD	{%s}	\\def \\estadoD 	{%s}	\\def \\detalleD 	{%s}	\\def \\fechaD	{%s}	\n";
	private static String mes_E = "\\def \\idCuotaE	{%s}	\\def \\estadoE 	{%s}	\\def \\detalleE 	{%s}	\\def \\fechaE	{%s}	\n";
	private static String mes_F = "\\def \\idCuotaF	{%s}	\\def \\estadoF 	{%s}	\\def \\detalleF 	{%s}	\\def \\fechaF	{%s}	\n";
	private static String mes_G = "\\def \\idCuotaG	{%s}	\\def \\estadoG 	{%s}	\\def \\detalleG 	{%s}	\\def \\fechaG	{%s}	\n";
	private static String mes_H = "\\def \\idCuotaH	{%s}	\\def \\estadoH 	{%s}	\\def \\detalleH 	{%s}	\\def \\fechaH	{%s}	\n";
	private static String mes_I = "\\def \\idCuotaI	{%s}	\\def \\estadoI 	{%s}	\\def \\detalleI 	{%s}	\\def \\fechaI	{%s}	\n";
	private static String mes_J = "\\def \\idCuotaJ	{%s}	\\def \\estadoJ 	{%s}	\\def \\detalleJ 	{%s}	\\def \\fechaJ	{%s}	\n";
	private static String mes_K = "\\def \\idCuotaK	{%s}	\\def \\estadoK 	{%s}	\\def \\detalleK 	{%s}	\\def \\fechaK	{%s}	\n";
	private static String mes_L  = "\\def \\idCuotaL	{%s}	\\def \\estadoL 	{%s}	\\def \\detalleL 	{%s}	\\def \\fechaL	{%s}	\n";

	/**
	 * Index is the month position within a year, 0 to 11, reset after every twelfth slot.
	 */
	private static String[] meses = {mes_A,mes_B,mes_C,mes_D,mes_E,mes_F,mes_G,mes_H,mes_I,mes_J,mes_K,mes_L};
	
	public static String string_reporte_cuotas(int año_origen, HashMap<String, Boleta> cuotas,Usuario dueño) {
		System.out.println("nuevo reporte de cuotas");
		String respuesta = "";
		Vector<Boleta> bol_ordenadas = new Vector<Boleta>(cuotas.values());
		Collections.sort(bol_ordenadas); 
		Vector<Boleta> representaciones = new Vector<Boleta>(12); // cada elemento representa una cuota
		/*
		 * crea los elementos del vector: si una boleta paga 3 cuotas
		 * se agrega tres veces
		 */
		for (Boleta boleta : bol_ordenadas) 
			for (int i = 0; i < boleta.numero_cuotas ; i++) 
				representaciones.add(boleta);

		
		int mes = 0 ; // posicion del mes para mostrar
		String datos = "";
		int año = año_origen; //año en el que iniciamos a pagar cuotas
		int este_año = Calendar.getInstance().get(Calendar.YEAR); // año en el que estamos
		Tipo_cuota tipo_no_pagada = new Tipo_cuota(0, "no pagada");
		Boleta no_pagada = new Boleta("n/a", dueño, 1, tipo_no_pagada, "cuota sin pagar");
		int total_pagado = 0;
		DateFormat f = new SimpleDateFormat("dd/MM/yyyy");
		// Slots run from 0 to 12 times the years since año_origen; for 2015 in 2017, i goes 0 to
		// 24 and year blocks close at i = 11 and 23, for 2015 and 2016.
		for ( int i = 0; i <= 12*(este_año-año_origen);i++) {
			Boleta bol_mes = null;
			try {
				// Past the end, get throws and the slot uses the shared unpaid placeholder:
				// boletas paying 3 and 1 cuotas fill slots 0 to 3, so slot 4 onward is unpaid.
				bol_mes = representaciones.get(i);
			}catch(Exception e){
				bol_mes = no_pagada;
			}
			// A boleta paying three cuotas fills three slots, so its type's value is added three
			// times.
			total_pagado += bol_mes.tipo.valor_cuota; // cada casilla es una cuota
			// fecha is taken as milliseconds for Date and shown as dd/MM/yyyy.
			datos += String.format(meses[mes], bol_mes.id,bol_mes.tipo.nombre ,bol_mes.razon,f.format(new Date(bol_mes.fecha)));
			mes++;
			if ((i+1) %12 == 0) {
				// \$ prints a dollar sign in LaTeX; the year total is then reset for the next
				// block.
				datos += "\\cuotas{" + año + "}{\\$" + total_pagado + "}\n" +
						 "\\newpage";
						
				respuesta += datos;
				datos = "";
				año += 1 ;
				mes = 0;
				total_pagado = 0;
			}
			
		}
		

		return respuesta;
	}
	
}
