package lanneMex.payslip.basededatos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import lanneMex.payslip.actividades.R;
import lanneMex.payslip.conexiones.ConexionBD_SAP;

/**
 * Clase responsable para gestionar la base de datos asociada a la aplicación. 
 * Contiene todo el código necesario para manejar la base de datos de la app. 
 */
public class BaseDeDatos extends SQLiteOpenHelper 
{

	/** Variable para acceder al contexto de la aplicación. Al acceder al contexto, 
 	podremos acceder a recursos definidos en la app, etc...   */
	private final Context myContext;

	/** Variable que contiene la ruta donde se encuentra almacenada la base de datos 
	en el móvil. El constructor la toma de la ruta de bases de datos del contexto. */
	private static String DB_PATH = 
		"/data/data/lanneMex.payslip.actividades/databases/";

	/** Variable que contiene el nombre de la base de datos úsado en la app. */
	private static String DB_NAME = "datosApp"; 

	/** Variable objeto que representa la base de datos abierta por la aplicación. */
	private SQLiteDatabase myDB; 

	/** Variable que contiene la versión que se presupone a la base de datos. */
	private static int version_BD = 1;

	/** Variable que contiene el nombre la conexión SAP enlazada a 
	la demo de la app. */
	private String conexionDemo;

	/**
	 * Constructor de la clase. Crea una nueva base de datos para interactuar con 
	 * la aplicación.
	 * 
	 * @param context Contexto de la clase base.
	 */
	public BaseDeDatos(Context context) 
	{

		// The helper is opened with DB_NAME only, while the copy and direct opens use DB_PATH +
		// DB_NAME; DB_PATH is taken from the context so both resolve to the same file.
		super(context, DB_NAME, null, version_BD);
		this.myContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
		
		// Obtenemos el nombre de la conexión asociada al modo demo de la app.
		this.conexionDemo = this.myContext.getResources().getString(R.string.clave_conexionDemo);

	}	

	/**
	 * Crea una base de datos vacía en el sistema y la sobre-escribe con la BD asignada
	 * a nuestra app. 
	 * 
	 * @throws Exception Si ocurre algún error en el proceso de creación.
	 * */
	public void createDataBase() throws Exception 
	{

		// An existing file at DB_PATH + DB_NAME is never overwritten, so a newer asset database
		// only reaches installs where the file is absent.
		boolean dbExist = checkDataBase();

		// The helper's getWritableDatabase creates the databases directory and an empty file;
		// copyDataBase then overwrites that file, and without this step the FileOutputStream could
		// fail on a missing directory. The helper is closed first, so no open handle or journal of
		// the empty file outlives the copy.
		if(!dbExist)
		{

			//By calling this method and empty database will be created into the default system path
			//of your application so we are gonna be able to overwrite that database with our database.
			this.getWritableDatabase();
			this.close();

			// Only IOException is turned into the localized copy error; runtime errors from the
			// copy propagate unchanged.
			try 
			{

				// Método que se encarga de copia la base de datos de assets a la
				// base de datos que se quiere crear.
				copyDataBase();

			} 
			catch (IOException e) 
			{
				// The original IOException message and stack are discarded; callers only see the
				// localized text.
				throw new Exception(this.myContext.getResources().getString(R.string.error_CopiarBD));
			}
		}
	}

	/**
	 * Método que comprueba si la base de datos existe e intentará evitar volver a copiar
	 * en el sistema los ficheros .db de la base de datos. 
	 * Se deberá llamar al método justo antes de copy la base de datos en el sistema.
	 * 
	 * @return true la base de datos existe y false la base de datos no existe. 
	 */
	private boolean checkDataBase()
	{

		// Any SQLiteException, including a corrupt or locked file, is treated as "does not exist"
		// and leads to a fresh copy.
		SQLiteDatabase checkDB = null;

		try
		{

			String myPath = DB_PATH + DB_NAME;
			// Opening read-write proves the file exists and is a readable database; the handle is
			// closed at once so it does not stay open alongside the helper's own.
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

			// Saber si la base de datos está abierta. 
			if(checkDB != null)
			{

				//database is opened...
				checkDB.close();

				// Existe la base de datos
				return true; 

			}
			else
			{

				// La base de datos no existe. 
				return false; 

			}

		}
		catch(SQLiteException e)
		{

			//La base de datos no existe.
			return false; 

		}

	}

	/**
	 * Método que se encarga de realizar la copia de la base de datos pre-creada 
	 * desde la carpeta assets. Tras la copia, la base de datos puede abrirse
	 * de la forma habitual. 
	 * 
	 * @throws IOException Si ocurre algún problema a la hora de realizar la copia
	 * de la base de datos.
	 */
	private void copyDataBase() throws IOException
	{

		//Open your local db as the input stream
		InputStream myInput = this.myContext.getAssets().open(DB_NAME);

		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;

		//Open the empty db as the output stream; both streams are closed however the copy ends
		try (myInput; OutputStream myOutput = new FileOutputStream(outFileName))
		{

			//transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];

			// The loop stops at the first read returning 0 or -1; for an asset stream that is end of
			// file.
			int length;

			// Método que se encarga de copiar la base de datos. 
			while ((length = myInput.read(buffer))>0)
			{	

				myOutput.write(buffer, 0, length);

			}

			myOutput.flush();

		}

	}

	/**
	 * Método que se encarga de abrir la base de datos.
	 * 
	 * @throws SQLException
	 */
	public void openDataBase() throws SQLException
	{

		String myPath = DB_PATH + DB_NAME;
		try
		{

			// myDB is a separate handle from the helper's own; close() releases both.
			myDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE); 

		}
		catch(SQLException e)
		{

			// Error al abrir la BD.
			throw new SQLException(e.getMessage());

		}

	}

	@Override
	public synchronized void close() 
	{

		if(this.myDB != null)
		{

			// myDB is closed before super.close() so the direct handle and the helper's handle are
			// both released.
			this.myDB.close();

		}

		super.close();

	}

	/**
	 * The schema comes entirely from the copied asset file, so no tables are created here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) 
	{

	}

	/**
	 * version_BD never changes and no migration runs; schema changes require a new asset file and
	 * a missing local copy.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}

	/** Variable que contiene el nombre de la tabla donde se almacena los datos 
	sobre las diferentes conexiones SAP. */
	public static final String Tabla_ConexionesSAP = "ConexionesSAP";

	/** Variable que contiene el nombre de la columna donde se almacena el ID 
	de la conexión SAP. */
	public static final String KEY_ID_Conexion = "IDConexion";

	/** Variable que contiene el nombre de la columna donde se almacena la descripción 
	de la conexión SAP. */
	public static final String KEY_Descripcion_Conexion = "Descripcion";

	/** Variable que contiene el nombre de la columna donde se almacena el mandando 
	de la conexión SAP. */
	public static final String KEY_Mandante_Conexion = "Mandante";

	/** Variable que contiene el nombre de la columna donde se almacena el puerto 
	de la conexión SAP. */
	public static final String KEY_Puerto_Conexion = "Puerto";

	/** Variable que contiene el nombre de la columna donde se almacena el URL o host 
	de la conexión SAP. */
	public static final String KEY_URL_Conexion = "URL";

	/** Variable que contiene el nombre de la columna donde se almacena la variable 
	para saber si la conexión SAP es favorita o no. */
	public static final String KEY_EsFavorita_Conexion = "EsFavorita";

	/** Variable que contiene el nombre de la columna donde contiene la id para 
	identificar las conexione individualmente en la BD. */
	public static final String KEY_idConexion = "_id";

	/** Variable estática que contiene el nombre de las columnas almacenadas
	 * en la tabla de conexiones de SAP. */
	public final static String[] columnas_conexionesSAP = 
		new String[]{BaseDeDatos.KEY_idConexion,
		BaseDeDatos.KEY_ID_Conexion,
		BaseDeDatos.KEY_Descripcion_Conexion, 
		BaseDeDatos.KEY_Mandante_Conexion, 
		BaseDeDatos.KEY_Puerto_Conexion, 
		BaseDeDatos.KEY_URL_Conexion, 
		BaseDeDatos.KEY_EsFavorita_Conexion};

	/**
	 * Método para obtener todas las conexiones SAP almacenadas en la base de datos.
	 * 
	 * @return Objeto List con todas las conexiones SAP almacenadas en nuestra base de datos.
	 */
	public List<ConexionBD_SAP> get_AllConexionesSAP()
	{

		List<ConexionBD_SAP> listaConexionesSAP = new ArrayList<ConexionBD_SAP>();

		Cursor c = null;
		try
		{

			// The distinct query ordered by IDConexion returns connections sorted by their SAP ID;
			// columns follow columnas_conexionesSAP, so index 0 is _id and 6 is EsFavorita.
			c = myDB.query(true, BaseDeDatos.Tabla_ConexionesSAP, columnas_conexionesSAP, 
					null, null, null, null, BaseDeDatos.KEY_ID_Conexion, null);

		}
		catch(Exception errorBaseDeDatos)
		{

			// No se ha podido acceder a la consulta de los datos de la base de datos. 
			return listaConexionesSAP;

		}

		// Si se ha cargado algún resultado
		if(c != null)
		{	

			// Siempre se deberá mover el cursor al primer elemento. 
			c.moveToFirst(); 

			// Conexión demo
			ConexionBD_SAP conexionSAPDemo = new ConexionBD_SAP(this.myContext);

			// Por cada fila leer los datos
			for(int i = 0; i < c.getCount(); i++)
			{
				// Objeto donde almacenar la conexión.
				ConexionBD_SAP conexionSAP = new ConexionBD_SAP(this.myContext);

				// Obtener el ID de la conexión. 
				conexionSAP.set_idBD(c.getInt(0));

				// A bad value in any column leaves the remaining fields of this connection unset
				// but the row is still added to the list.
				try
				{

					conexionSAP.setID(c.getString(1));
					conexionSAP.setDescripcion(c.getString(2));
					
					// Mandante
					String aux = String.valueOf(c.getInt(3));

					// Mandante is stored as an integer, so leading zeros are lost; it is padded
					// back to three digits, e.g. 1 -> "001", 20 -> "020", 100 stays "100".
					if(aux.length() == 1)
					{
						aux = "00" + aux;
					}

					if(aux.length() == 2)
					{
						aux = "0" + aux;
					}

					conexionSAP.setMandante(aux);
					
					// Puerto
					aux = String.valueOf(c.getInt(4));

					// The port is padded to four digits the same way, e.g. 80 -> "0080", 800 ->
					// "0800"; five-digit ports are left as they are.
					if(aux.length() == 1)
					{
						aux = "000" + aux;
					}

					if(aux.length() == 2)
					{
						aux = "00" + aux;
					}

					if(aux.length() == 3)
					{
						aux = "0" + aux;
					}

					conexionSAP.setPuerto(aux);
					
					conexionSAP.setHost(c.getString(5));
					// EsFavorita is stored as text and only the exact string "true" counts as
					// favourite; a null column throws and is swallowed by the catch below.
					conexionSAP.setEsFavorita(c.getString(6).equals("true"));

				}
				catch(Exception errorCastear)
				{

					// No se ha podido castear correctamente los datos. 

				}

				// Conexión demo siempre se debe situar la ultima de la lista.
				if(!conexionSAP.getID().equals(conexionDemo))
				{

					// The demo connection is pulled out of the sorted order and appended last; if
					// no row matches conexionDemo, a blank ConexionBD_SAP is appended instead, so
					// the list always ends with one demo entry.
					listaConexionesSAP.add(conexionSAP);

				}
				else
				{

					conexionSAPDemo = conexionSAP;

				}


				// Siguiente.
				c.moveToNext();

			}

			// Añadir la conexión demo la ultima.
			listaConexionesSAP.add(conexionSAPDemo);

			// Cerrar el resultado.
			c.close();

		}

		// Callers rely on the last element being the demo entry; Datos_BD.getNumConexiones
		// subtracts it from the count.
		return listaConexionesSAP;

	}

	/**
	 * Método para guardar una nueva conexión SAP en la base de datos.
	 * 
	 * @param conexionSAP_Guardar Nueva conexión SAP que se desea guardar en la 
	 * base de datos.
	 * @return true si se ha guardo la conexión SAP y false en otro caso.
	 * @throws Exception Si ocurre algún error a la hora de guardar la 
	 * conexión.
	 */
	public boolean guardar_ConexionSAP(ConexionBD_SAP conexionSAP_Guardar) throws Exception
	{

		ContentValues value = new ContentValues();

		/** Enlazar cada fila de la base de datos con cada valor de la conexión SAP
		 * a guardar en ella. */ 
		value.put(BaseDeDatos.KEY_ID_Conexion, conexionSAP_Guardar.getID());
		value.put(BaseDeDatos.KEY_Descripcion_Conexion, conexionSAP_Guardar.getDescripcion());
		value.put(BaseDeDatos.KEY_Mandante_Conexion, conexionSAP_Guardar.getMandante());
		value.put(BaseDeDatos.KEY_Puerto_Conexion, conexionSAP_Guardar.getPuerto());
		value.put(BaseDeDatos.KEY_URL_Conexion, conexionSAP_Guardar.getHost());
		// EsFavorita is written as "true" or "false" text to match the string comparison used when
		// reading.
		value.put(BaseDeDatos.KEY_EsFavorita_Conexion, conexionSAP_Guardar.getEsFavorita().toString());

		try
		{

			// insert returns the new row id or -1 on failure, so any id above 0 means the row was
			// stored.
			return myDB.insert(BaseDeDatos.Tabla_ConexionesSAP, null, value) > 0;

		}
		catch(Exception e)
		{

			// No se ha podido guardar la conexion en la BD.
			throw new Exception(this.myContext.getResources().getString(R.string.error_conexion_NoGuardada));

		}

	}

	/**
	 * Método para eliminar una conexión SAP guardada en la base de datos.
	 * 
	 * @param conexionSAP_Elimiar Nueva conexión SAP a eliminar de la base de datos.
	 * @return true si se ha eliminado la conexión SAP y false en otro caso.
	 * @throws Exception Si ocurre algún error a la hora de elimar la 
	 * conexión.
	 */
	public boolean eliminar_ConexionSAP(ConexionBD_SAP conexionSAP_Elimiar) throws Exception
	{

		try
		{

			// The row is matched by the local _id, not by the SAP ID, so get_idBD must hold the
			// value read from the database.
			return myDB.delete(BaseDeDatos.Tabla_ConexionesSAP, 
					BaseDeDatos.KEY_idConexion + "=" + conexionSAP_Elimiar.get_idBD(), 
					null) > 0;

		}
		catch(Exception errorEliminar)
		{

			// No se ha podido eliminar correcatamente la conexión de la BD.
			throw new Exception(this.myContext.getResources().getString(R.string.error_conexion_NoEliminada));

		}

	}

	/**
	 * Método para editar una conexión SAP previamente guardada en la base de 
	 * datos.
	 * 
	 * @param conexionSAP_Editar Nueva conexión SAP a editar en la base de datos.
	 * @return true si se ha editado la conexión SAP y false en otro caso.
	 * @throws Exception Si ocurre algún error a la hora de editar la 
	 * conexión.
	 */
	public boolean editar_ConexionSAP(ConexionBD_SAP conexionSAP_Editar) throws Exception
	{

		try
		{

			// Editing is a delete followed by an insert, so the row receives a new _id; both run
			// in one transaction, so an insert that fails after the delete rolls it back.
			myDB.beginTransaction();
			try
			{
				boolean editado = this.eliminar_ConexionSAP(conexionSAP_Editar) && 
					this.guardar_ConexionSAP(conexionSAP_Editar);
				if(editado)
				{
					myDB.setTransactionSuccessful();
				}
				return editado;
			}
			finally
			{
				myDB.endTransaction();
			}

		}
		catch(Exception errorEliminar)
		{

			// No se ha podido editar correctamente la conexión de la BD.
			throw new Exception(this.myContext.getResources().getString(R.string.error_conexion_NoEditada));

		}

	}

}
