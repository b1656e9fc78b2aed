package lanneMex.payslip.basededatos;

import android.content.Context;

import java.util.List;

import lanneMex.payslip.actividades.R;
import lanneMex.payslip.conexiones.ConexionBD_SAP;

/**
 * Clase utilizada para comunicar la base de datos con la app Android. Esta clase
 * hará uso de la clase <code>BaseDeDatos</code> para obtener datos de la base de datos, etc...
 * Es un Singleton.
 */
public class Datos_BD 
{

	/** Objeto responsable para poder acceder a la base de datos. */
	private BaseDeDatos myBaseDeDatos;

	/** Contexto de la aplicación de la actividad con la que se abrió la base de datos por última vez. */
	private Context myContext;

	/** Variable que almacena la lista de <code>ConexionBD_SAP</code>, los cuales contienen info
	sobre las diferentes conexiones SAP en la base de datos. */
	private List<ConexionBD_SAP> lista_ConexionesSAP;

	/** Variable utilizada para el patrón Singleton. */
	private static Datos_BD INSTANCE = null;

	/**
	 * Método para crear la instancia singleton del objeto. 
	 * <b>Sincronizado</b> para evitar problemas.
	 */
	private static synchronized void createInstance() 
	{

		// Checked again inside the synchronized method so two threads passing the unsynchronized
		// check in getInstance still create a single instance.
		if (INSTANCE == null) 
		{

			INSTANCE = new Datos_BD();

		}

	}

	/**
	 * Obtener la instancia creada del objeto Singleton.
	 * 
	 * @return Objeto creado del tipo Singleton.
	 */
	public static Datos_BD getInstance() 
	{

		if (INSTANCE == null) 
		{
			createInstance();
		}

		return INSTANCE;

	}

	/**
	 * Método que se encarga de crear e abrir la base de datos. 
	 * Para todas las operaciones de la base de datos se deberá llamar a este
	 * método.
	 * 
	 * @param contextActivity Contexto de la actividad desde donde se invoca el método.
	 * @return true si se ha abierto la base de datos y false si no se ha podido abrir la
	 * base de datos.
	 */
	private boolean open_BaseDeDatos(Context contextActivity)
	{

		boolean resultado = false;

		try
		{

			// The application context of the last caller is kept, so the singleton holds no
			// activity, and later used for resource lookups in get_ConexionSAP_Demo.
			this.myContext = contextActivity.getApplicationContext();

			// Clase para realizar las operaciones con la base de datos
			myBaseDeDatos = new BaseDeDatos(this.myContext);

			// Método de la clase que asegura que se ha creado la bd.
			myBaseDeDatos.createDataBase();
			// createDataBase must run first so the asset copy exists before openDataBase opens the
			// file directly.
			myBaseDeDatos.openDataBase();

			// BD abierta
			baseDeDatosAbierta = true;
			// Any failure from create or open is swallowed and reported only as false.
			resultado = baseDeDatosAbierta; 

		}
		catch(Exception errorConexion)
		{


		}

		return resultado;

	}

	/** Variable que indica el estado de la conexión con la base de datos. */
	private boolean baseDeDatosAbierta = false;

	/** 
	 * Método que se encarga de cerrar la base de datos. Para todas las operaciones de la
	 * base de datos se deberá llamar a este método. 
	 */
	private void close_BaseDeDatos()
	{

		try
		{

			myBaseDeDatos.close();
			// The flag is cleared only if close succeeds; otherwise later calls skip reopening.
			baseDeDatosAbierta = false;

		}
		catch(Exception errorConexion)
		{


		}

	}

	/**
	 * Método para almacenar en memoria todos los datos guardados sobre la
	 * base de datos.
	 * 
	 * @param contextActivity Contexto de la actividad desde donde se invoca el método.
	 */
	public void cargar_Datos_BaseDeDatos(Context contextActivity)
	{

		// Lectura de las conexiones guardadas en la base de datos. 
		if(baseDeDatosAbierta || open_BaseDeDatos(contextActivity))
		{

			// Leer los datos en memoria. 
			set_ListaConexionesSAP(myBaseDeDatos.get_AllConexionesSAP());

			// The database is closed after each load, so every public operation reopens it unless
			// the flag is still set.
			close_BaseDeDatos();

		}

	}

	/**
	 * Método para guardar en la base de datos una nueva conexión SAP.
	 * 
	 * @param contextActivity Contexto de la actividad desde donde se invoca el método. 
	 * @param conexionSAP_Guardar Nueva conexión SAP que se desea guardar en la 
	 * base de datos.
	 * @return true si se ha guardo la conexión SAP y false en otro caso.
	 * @throws Exception Si ocurre algún error a la hora de guardar la 
	 * conexión.
	 */
	public boolean guardar_ConexionSAP(Context contextActivity, ConexionBD_SAP conexionSAP_Guardar) throws Exception
	{

		boolean guardado = false;

		try
		{

			if(baseDeDatosAbierta || open_BaseDeDatos(contextActivity))
			{

				if(myBaseDeDatos.guardar_ConexionSAP(conexionSAP_Guardar))
				{

					/* Volver a cargar los datos de memoria. */
					cargar_Datos_BaseDeDatos(contextActivity);

					guardado = true; 

				}
				else
				{

					// On a failed insert the database is closed here; on success
					// cargar_Datos_BaseDeDatos closes it.
					close_BaseDeDatos();

				}

			}

		}
		catch(Exception errorConexion)
		{

			// Error guardar conexión.
			throw new Exception(errorConexion.getMessage());

		}

		return guardado;

	}

	/**
	 * Método para eliminar una conexión SAP guardada en la base de datos.
	 * 
	 * @param contextActivity Contexto de la actividad desde donde se invoca el método.
	 * @param conexionSAP_Eliminar Nueva conexión SAP a eliminar de la base de datos.
	 * @return true si se ha eliminado la conexión SAP y false en otro caso.
	 * @throws Exception Si ocurre algún error a la hora de elimar la 
	 * conexión.
	 */
	public boolean eliminar_ConexionSAP(Context contextActivity, ConexionBD_SAP conexionSAP_Eliminar) throws Exception
	{

		boolean eliminado = false;

		try
		{

			if(baseDeDatosAbierta || open_BaseDeDatos(contextActivity))
			{

				// The SAP ID is mapped to its _id from the in-memory list first; an ID not in the
				// list yields null and the resulting exception is rethrown with only its message.
				if(myBaseDeDatos.eliminar_ConexionSAP(get_ConexionSAP_BD(conexionSAP_Eliminar)))
				{

					/* Volver a cargar los datos de memoria. */
					cargar_Datos_BaseDeDatos(contextActivity);

					eliminado = true; 

				}
				else
				{

					close_BaseDeDatos();

				}

			}

		}
		catch(Exception errorConexion)
		{

			// Error eliminar conexión.
			throw new Exception(errorConexion.getMessage());

		}

		return eliminado;

	}

	/**
	 * Método para editar una conexión SAP previamente guardada en la base de 
	 * datos.
	 * 
	 * @param contextActivity Contexto de la actividad desde donde se invoca el método.
	 * @param conexionSAP_Editar Nueva conexión SAP a editar en la base de datos.
	 * @return true si se ha editado la conexión SAP y false en otro caso.
	 * @throws Exception Si ocurre algún error a la hora de editar la 
	 * conexión.
	 */
	public boolean editar_ConexionSAP(Context contextActivity, ConexionBD_SAP conexionSAP_Editar) throws Exception
	{

		boolean editado = false;

		try
		{

			if(baseDeDatosAbierta || open_BaseDeDatos(contextActivity))
			{

				if(myBaseDeDatos.editar_ConexionSAP(get_ConexionSAP_BD(conexionSAP_Editar)))
				{

					/* Volver a cargar los datos de memoria. */
					cargar_Datos_BaseDeDatos(contextActivity);

					editado = true; 

				}
				else
				{

					close_BaseDeDatos();

				}

			}
			
		}
		catch(Exception errorConexion)
		{

			// Error editar conexión.
			throw new Exception(errorConexion.getMessage());

		}

		return editado;

	}
	
	/**
	 * Método para obtener una conexión SAP de la base de datos con la misma id que
	 * que la conexión pasada por parámetro.
	 * 
	 * @param datosConexion Conexión cargada en memoria y que se quiere enlazar con el
	 * <code>_id</code> de la base de datos referente a la ID de conexión SAP de 
	 * la conexión pasada por parámetro.
	 * @return Conexión SAP cargada en la base de datos.
	 */
	private ConexionBD_SAP get_ConexionSAP_BD(ConexionBD_SAP datosConexion)
	{

		// Obtener la _id de los datos con la misma id.
		for(ConexionBD_SAP datosLista: this.lista_ConexionesSAP)
		{

			// The matched _id is written into the caller's object, which is then returned itself,
			// not a copy.
			if(datosConexion.getID().compareTo(datosLista.getID()) == 0)
			{

				datosConexion.set_idBD(datosLista.get_idBD());
				return datosConexion;

			}

		}

		return null;

	}

	/**
	 * Método para establecer la lista de conexiones SAP desde la base de datos
	 * en memoria.
	 * 
	 * @param listaConexiones Lista de las conexiones SAP que se cargan desde la base
	 * de datos.
	 */
	private void set_ListaConexionesSAP(List<ConexionBD_SAP> listaConexiones)
	{

		this.lista_ConexionesSAP = listaConexiones;

	}

	/**
	 * Método para obtener todas las conexiones de la base de datos.
	 * 
	 * @return Objeto <code>List</code> con todas las conexiones SAP almacenadas
	 * en la base de datos.
	 */
	public List<ConexionBD_SAP> get_AllConexionSAP()
	{

		return this.lista_ConexionesSAP;

	}

	/**
	 * Método para obtener las ID de todas las conexiones almacenadas en la base 
	 * de datos.
	 * 
	 * @return Array de String con todas las IDs de conexiones SAP guardadas en la
	 * base de datos, con una posición final adicional vacía.
	 */
	public String[] get_ArrayID_ConexionesSAP()
	{

		// The array has one extra slot that stays null; the demo entry, being last in the list, is
		// still included among the filled slots.
		String[] arrayConexiones = new String[this.lista_ConexionesSAP.size() + 1];
		int position = 0;
		for(ConexionBD_SAP conexion: this.lista_ConexionesSAP)
		{

			arrayConexiones[position] = conexion.getID() + " - " + conexion.getDescripcion();
			position++;

		}

		return arrayConexiones;

	}

	/**
	 * Método para obtener una conexión SAP almacenada en la base de datos.
	 * 
	 * @param positionDato Posición de la base de datos en memoria donde se encuentra almacenada
	 * la conexión deseada.
	 * @return Objeto <code>ConexionBD_SAP</code> seleccionado o <code>null</code> si la posición
	 * pasada por parámetro es incorrecta.
	 */
	public ConexionBD_SAP get_ConexionSAP(int positionDato)
	{

		try
		{

			return this.lista_ConexionesSAP.get(positionDato);

		}
		catch(Exception errorLista)
		{

			return null;

		}

	}
	
	/**
	 * Obtener la  información de una conexión SAP por su ID almacenda en la base de datos.
	 * 
	 * @param idConexion ID de la conexión SAP almacenada de la que se quiere su información.
	 * @return Objeto <code>ConexionBD_SAP</code> seleccionado o <code>null</code> si la ID
	 * de la conexión SAP no se haya guardada en la base de datos o no se ha podido obtener
	 * satisfactoriamente la información solicitada o se ha producido alguna excepción a
	 * la hora de obtener la información.
	 */
	public ConexionBD_SAP get_ConexionSAP_byID(String idConexion)
	{
		
		try
		{

			for(ConexionBD_SAP conexion: this.lista_ConexionesSAP)
			{

				if(conexion.getID().compareTo(idConexion) == 0)
				{
					
					return conexion;
					
				}
				
			}

		}
		catch(Exception errorLista)
		{


		}

		return null;
		
	}
	
	/**
	 * Obtener la  información de la conexión SAP de <code>Demo</code>.
	 * 
	 * @return Objeto <code>ConexionBD_SAP</code> seleccionado o <code>null</code> si la ID
	 * de demo no se haya guardada en la base de datos o no se ha podido obtener
	 * satisfactoriamente la información solicitada o se ha producido alguna excepción a
	 * la hora de obtener la información.
	 */
	public ConexionBD_SAP get_ConexionSAP_Demo()
	{
		
		try
		{

			for(ConexionBD_SAP conexion: this.lista_ConexionesSAP)
			{

				if(conexion.getID().compareTo(this.myContext.getResources().getString(R.string.clave_conexionDemo)) == 0)
				{
					
					return conexion;
					
				}
				
			}

		}
		catch(Exception errorLista)
		{


		}

		return null;
		
	}

	/**
	 * Método para obtener el número de conexiones SAP que hay guardadas en la
	 * base de datos.
	 * 
	 * @return Número de conexiones SAP guardadas en la base de datos.
	 */
	public int getNumConexiones()
	{

		// One is subtracted for the demo connection always appended last by get_AllConexionesSAP,
		// so an empty table gives 0.
		return this.lista_ConexionesSAP.size() - 1;

	}

	/**
	 * Método utilizado para seleccionar la conexión SAP de la base de datos como favorita deseada. 
	 * 
	 * @param idConexionFavorita ID de la conexión SAP que se va a seleccionar como favorita.
	 */
	public void set_ConexionFavorita(String idConexionFavorita)
	{

		// This changes only the in-memory objects; set_ConexionFavorita_BD persists the change.
		for(ConexionBD_SAP conexion: this.lista_ConexionesSAP)
		{

			if(conexion.getID().compareTo(idConexionFavorita) == 0)
			{

				conexion.setEsFavorita(true);

			}
			else
			{

				conexion.setEsFavorita(false);

			}

		}

	}
	
	/**
	 * Método utilizado para seleccionar la conexión SAP de la base de datos como favorita deseada. 
	 * 
	 * @param contextActivity Contexto de la actividad desde donde se invoca el método.
	 * @param idConexionFavorita ID de la conexión SAP que se va a seleccionar como favorita.
	 * @throws Exception Si ocurre algún error al modificar datos en la base de datos.
	 */
	public void set_ConexionFavorita_BD(Context contextActivity, String idConexionFavorita) throws Exception 
	{

		try
		{
			
			// This is the same list, not a copy; each edit reloads and replaces
			// lista_ConexionesSAP, while the loop keeps iterating the old list object.
			List<ConexionBD_SAP> listaConexiones = this.lista_ConexionesSAP;
			
			// Lectura de las conexiones guardadas en la base de datos. 
			if(open_BaseDeDatos(contextActivity))
			{

				for(ConexionBD_SAP conexion: listaConexiones)
				{

					if(conexion.getID().compareTo(idConexionFavorita) == 0)
					{

						conexion.setEsFavorita(true);

					}
					else
					{

						conexion.setEsFavorita(false);

					}

					// Every connection is rewritten, including the demo entry, each as a delete
					// plus insert.
					this.editar_ConexionSAP(contextActivity, conexion);

				}
				
				// Each edit already reloads and closes, so this close acts on an already closed
				// helper before the final reload.
				this.close_BaseDeDatos();

				// Leer los datos en memoria.
				this.cargar_Datos_BaseDeDatos(contextActivity);
				
			}

		}
		catch(Exception errorGuardarConexionFavorita)
		{

			// Error a la hora de guardar la conexión favorita

			throw new Exception(errorGuardarConexionFavorita.getMessage());

		}

	}

	/**
	 * Método que obtiene la conexión seleccionada como favorita.
	 * 
	 * @return Objeto <code>ConexionBD_SAP</code> que contiene los datos sobre
	 * la primera conexión favorita o <code>null</code> si no hay ninguna conexión seleccionada
	 * como favorita.
	 */
	public ConexionBD_SAP getConexionFavorita()
	{

		if(this.lista_ConexionesSAP != null)
		{
			
			for(ConexionBD_SAP conexion: this.lista_ConexionesSAP)
			{

				if(conexion.getEsFavorita())
				{

					return conexion;

				}

			}

		}
		
		return null;

	}
	
	/**
	 * Método que obtiene la posición de la conexión seleccionada como favorita.
	 * 
	 * @return Posición de la primera conexión favorita o <code>0</code> si no hay ninguna conexión
	 * seleccionada como favorita o no se encuentra la conexión.
	 */
	public int getPosicionConexionFavorita()
	{
		
		int position = 0;
		if(this.lista_ConexionesSAP != null)
		{
			
			for(ConexionBD_SAP conexion: this.lista_ConexionesSAP)
			{

				if(conexion.getEsFavorita())
				{

					return position;

				}
				
				position++;

			}

		}
		
		// Returns 0 both when the first entry is the favourite and when none is, so callers cannot
		// tell the two apart.
		return 0;

	}

}
