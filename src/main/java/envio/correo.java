/*
 * Sends one email per call to enviar. The constructor reads the "correo" section of the config and
 * builds an authenticated SMTP session with STARTTLS and an SSL socket factory on the configured
 * port. enviar fills a text template and attaches a given file. A correo must be constructed
 * before enviar runs, since enviar reads the sender, the template file and the session that the
 * constructor sets. main is a manual test that writes a small file and mails it to one user.
 */
package envio;

import data.Usuario;
import data.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.sql.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import utils.Log;

public class correo {
	
	/**
	 * These settings are static, so each new correo overwrites them for every instance; only
	 * session belongs to one instance.
	 */
	private static String correo_remitente;
	private static String contraseña;
	private static String smtp_server;
	private static String server_port;
	private static LinkedHashMap<String, Object> datos_correo;
	private static File archivo_mensaje;
	private Session session;
	
	
	/**
	 * The test file is marked deleteOnExit, so it is removed when the JVM ends; its text travels
	 * as the attachment, and the log is printed afterwards.
	 */
	public static void main(String[] args) {
		
		try {
			correo mail = new correo();
			HashMap<String, Usuario> usuarios = Usuario.get_all();
			
			File aux = new File("./test.txt");
			aux.deleteOnExit();
			// createNewFile returns false when the file already exists, so the exists check lets a
			// leftover file be reused and overwritten.
			if(aux.createNewFile() || aux.exists()) {
				FileWriter fw = new FileWriter(aux);
				fw.write("ese es un archivo de prueba");
				fw.close();
			}
			else {
				throw new Exception("no se pudo crear archivo");
			}
				
			mail.enviar(usuarios.get("12.345.678-9"), aux);
			
			System.out.println(Log.get_logs_as_string());
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public correo() {
		try {
			// The config must hold a "correo" map with usuario, contrasena, smtp_server, an
			// Integer server_port and archivo_mensaje. A missing or differently typed entry throws
			// here, is logged, and leaves session null.
			datos_correo = (LinkedHashMap<String, Object>) config.obtener().get("correo");
			
			correo_remitente = (String) datos_correo.get("usuario");
			contraseña = (String) datos_correo.get("contrasena");
			smtp_server = (String) datos_correo.get("smtp_server");
			server_port = String.valueOf((Integer) datos_correo.get("server_port"));
			
			archivo_mensaje = new File((String) datos_correo.get("archivo_mensaje"));

			Properties properties = new Properties();
		    properties.put("mail.smtp.starttls.enable", "true");
		    properties.put("mail.smtp.host", smtp_server);
		    properties.put("mail.smtp.port", server_port);
		    properties.put("mail.debug", "false");
		    properties.put("mail.smtp.auth", "true");
		    properties.put("mail.smtp.starttls.enable", "true");
		    properties.put("mail.smtp.EnableSSL.enable","true");

		    properties.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		    properties.setProperty("mail.smtp.socketFactory.fallback", "false");
		    properties.setProperty("mail.smtp.port", server_port);
		    properties.setProperty("mail.smtp.socketFactory.port", server_port);
		    
		    // getDefaultInstance hands back one session shared across the JVM, so the properties
		    // and authenticator of the first correo built are the ones kept.
		    session = Session.getDefaultInstance(properties, 
		    new Authenticator() {
		        protected PasswordAuthentication getPasswordAuthentication() {
		            return new PasswordAuthentication(correo_remitente, contraseña);
		        }});

		} catch (Exception e) {
			Log.ERROR("conexion a servicio de correos fallido, revisar credenciales y conexion");
			e.printStackTrace();
		}
		
	}

	/**
	 * Reads the template file on each call and swaps every ~key~ placeholder for the values under
	 * latex.vars plus nombre. It then sends the result with archivo attached under a .pdf name.
	 * Failures are logged and not rethrown.
	 */
	public void enviar(Usuario usr, File archivo) {
		
		try {
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(correo_remitente));
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(usr.Correo));
			message.setSubject("This is the Subject Line!");

			BodyPart messageBodyPart = new MimeBodyPart();
			FileInputStream lector = new FileInputStream(archivo_mensaje);
			
			String mensaje = new String(lector.readAllBytes());
			lector.close();

			LinkedHashMap<String, String> vars = (LinkedHashMap<String, String>)((LinkedHashMap<String, Object>) config.obtener().get("latex")).get("vars");
			// nombre is written into the vars map before substitution on every call, so each
			// recipient's own name is used.
			vars.put("nombre", usr.nombre_completo());
			
			for(Map.Entry<String, String> var : vars.entrySet()) {
				// Each ~key~ placeholder in the template is replaced literally, so '$' or '\' in a
				// value stay as they are.
				mensaje = mensaje.replace("~"+var.getKey()+"~", var.getValue());
			}
			
			
			messageBodyPart.setText(mensaje);

			Multipart multipart = new MimeMultipart();
			multipart.addBodyPart(messageBodyPart);

			messageBodyPart = new MimeBodyPart();
			DataSource source = new FileDataSource(archivo);
			messageBodyPart.setDataHandler(new DataHandler(source));
			// java.sql.Date.toString gives yyyy-mm-dd, so the file name is the full name followed
			// directly by that date and ".pdf".
			messageBodyPart.setFileName(usr.nombre_completo()+new Date(System.currentTimeMillis()).toString()+".pdf");
			multipart.addBodyPart(messageBodyPart);

			message.setContent(multipart );
			Log.INFO("enviando correo a " + usr.nombre_completo());
			Transport.send(message);
			Log.INFO("   envio exitoso");
		} 
		catch (Exception e) {
			Log.ERROR("   envio fallido");
			e.printStackTrace();
		}
	}

}
