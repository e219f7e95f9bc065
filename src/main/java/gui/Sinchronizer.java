package gui;

/**se encarga de Sincronizar en tiempo real todos los contenedores de todas las ventanas para evitar que se produsan discordancia entre los datos
 * mostrados. de esta forma al editar algo en alguna ventana se puede ver reflejado el cambio en todas las demas contenedores que tengan
 * referencia de ese campo*/
public class Sinchronizer {

	private static Modificar_usuario mod_usr;
	private static Modificar_cuotas mod_cuo;
	private static Modificar_tipo_cuota mod_tipo;
	private static Ingresar_cuotas in_cuo;
	private static select_usuarios_multiples sel_usuario;
	{
		mod_usr = Modificar_usuario.la_ventana; //actualizar mediante un llamado
		mod_cuo = Modificar_cuotas.la_ventana; //actualizar mediante un llamado
		mod_tipo = Modificar_tipo_cuota.la_ventana; //actualizar mediante un llamado
		in_cuo = Ingresar_cuotas.La_ventana; //actualizar mediante un llamado
		sel_usuario = select_usuarios_multiples.La_ventana; //actualizar mediante un llamado
		
	}
	/** cuando se actuliza algun dato relativo a los usuarios sincriniza todos los componetes que usen ese tipo de dato*/
	public void sinc_usr(){
		mod_usr.actualizar();
		mod_cuo.actualizar();
		sel_usuario.actualizar();
		in_cuo.actualizar_usrs();
	}
	/**
	 * Boletas show the type name, so that panel is refreshed along with the types panel.
	 */
	public void sinc_tipos(){
		mod_cuo.actualizar();
		mod_tipo.actualizar();
		//actualizar combo en ingresar cuotas
		in_cuo.actualizar_tipos();
	}
	public void sinc_boletas(){
		//actulizr tabla de boletas
		mod_cuo.actualizar();
		System.out.println("actualizar boletas");
	}


}
