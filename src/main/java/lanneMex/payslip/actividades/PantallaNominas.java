/*
 * Shows an employee's details and payslip list fetched over SOAP, lets the user narrow the list by
 * a date range, and opens a chosen payslip PDF in an external viewer. onCreate wires the views,
 * builds the connection and file helpers, creates the payslip directory, then calls
 * mostrarVentana_ConectandoSAP to load the employee. That method runs the network call on a worker
 * thread behind a progress dialog, and the worker reports back through handler with a message
 * code. The worker, handler, dialogs and onResume all share the fields empleado,
 * nomina_Seleccionada, fileNomina and borrarFileNomina, and a file the user declines to keep is
 * deleted on the next onResume.
 */
package lanneMex.payslip.actividades;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import lanneMex.payslip.actividades.R;
import lanneMex.payslip.MBO.Empleado;
import lanneMex.payslip.MBO.NominaEmpleado;
import lanneMex.payslip.auxiliares.DatoFichero;
import lanneMex.payslip.auxiliares.Fecha;
import lanneMex.payslip.auxiliares.FormatoAux;
import lanneMex.payslip.conexiones.Conexion_SOAP;
import lanneMex.payslip.conexiones.Conexion_Seleccionada;

public class PantallaNominas extends Activity{
	
	/**
	 * Atributos.
	 */
	private FormatoAux myFormat;
	
	/**
	 * Built in inicializar_Variables around the Conexion_Seleccionada singleton, which also
	 * supplies the user name; every request for employee data, photo, payslip list and PDF goes
	 * through it.
	 */
	private Conexion_SOAP myConexionSOAP;
	
	/**
	 * Creates the payslip directories, resolves the per-day PDF File and turns that File plus the
	 * PDF bytes into the Uri handed to the viewer.
	 */
	private DatoFichero fichero;
	
	private Conexion_Seleccionada myConexion;
	
	/*
	 * Variables Vistas
	 */
	private ImageView imagenEmpleado;
	private TextView txtNombreEmpleado;
	private TextView txtPuestoEmpleado;
	private TextView txtEmpresaEmpleado;
	
	private TextView txtTituloNumEmpleado;
	private TextView txtNumEmpleado;
	
	private ListView viewListaNominas;
	/**
	 * Both are replaced on every load by setAdapter_ListaNominas; m_locals is then re-pointed at
	 * the employee's list, while the adapter keeps the fresh list it was built with.
	 */
	private ListAdapter_NominaEmpleado m_adapter;
	private ArrayList<NominaEmpleado> m_locals;
	
	private Button btnBuscarNomina;
	private ImageButton btnInfoApp;

	
	/*
	 * Dialog Buscar Nominas
	 */
	private View layoutBuscarNominas;
	private AlertDialog.Builder builderBuscarNominas;
	private AlertDialog ventanaBuscarNominas;
	private EditText editFechaIni;
	private EditText editFechaFin;
	private Button btnBuscarNominasFechas;
	/**
	 * Working copy of the search range: set from the employee when the search dialog opens and
	 * replaced by the date pickers. It is written back to the employee only when the search button
	 * is pressed.
	 */
	private Fecha fechaSeleccionadaIni;
	private Fecha fechaSeleccionadaFin;
	
	/*
	 * Dialog Progress Conexion SAP.
	 */
	private View layoutProgressDialog;
	private AlertDialog.Builder builderProgressDialog;
	private AlertDialog ventanaProgressDialog;
	
	/*
	 * Variables
	 */
	private Empleado empleado;
	/**
	 * Set by a list click and read by the worker thread and handler, so it must hold a value
	 * before mostrarVentana_ConectandoSAP runs in PDF mode.
	 */
	private NominaEmpleado nomina_Seleccionada;
	/**
	 * Computed by crearDirectorio_NominaMes from the payslip's end date; the viewer intent, the
	 * save prompt and onResume all use this same File.
	 */
	private File fileNomina;
	/**
	 * True only after the user declines to keep the PDF; onResume consumes it and deletes
	 * fileNomina.
	 */
	private boolean borrarFileNomina;
	
	/*
	 * DatePicker
	 */

	private final int esSeleccionarFechaINI = 0;
	private final int esSeleccionarFechaFIN = 1;
	
	/*
	 * Mensajes Handler.
	 */
	private final int msgAbrirNomina = 0;
	private final int msgCargarDatos = 1;
	private final int msgCargarNominas = 2;
	private final int msgFaltanDatos = 3;
	private final int msgErrorDatos = 4;
	private final int msgAddon = 5;
	
	
	/**
	 * Goes to one and straight back to zero around opening the search dialog, so every click
	 * reaches ventana_BuscarNominas.
	 */
	private int pulsacionesBuscar = 0;
	
	/*
	 * Formatos
	 */
	private final String format_mes_largo = "MMMM";
	private final String format_dia = "dd_EEEE";

	
	/**
	 * Metodo OnCreate de la actividad principal.
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    
		// setContentView must come first because get_Vistas looks the views up. get_Vistas also
		// creates myFormat, which the progress dialog uses. inicializar_Variables must run before
		// setDirectorio_Nominas, which needs fichero.
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.pantallanominas);
		
	    get_Vistas();
	    inicializar_Variables();
	    setDirectorio_Nominas();
	    setListener_Botones();
	    setListener_Lista();
	    
	    /*
	     * Carga datos Empleado.
	     */
	    mostrarVentana_ConectandoSAP(false, false);   
	}
	
	/**
	 * get_Vistas.
	 */
	
	private void get_Vistas()
	{
		imagenEmpleado = (ImageView) findViewById(R.id.imagenFotoEmpleado);
		txtNombreEmpleado = (TextView) findViewById(R.id.textoDatosEmpleadoNombre);
		txtPuestoEmpleado = (TextView) findViewById(R.id.textoDatosEmpleadoPuesto);
		txtEmpresaEmpleado = (TextView) findViewById(R.id.textoDatosEmpleadoEmpresa);
		txtTituloNumEmpleado = (TextView) findViewById(R.id.labelDatosEmpleadoNum);
		txtNumEmpleado = (TextView) findViewById(R.id.textoDatosEmpleadoNum);
		viewListaNominas = (ListView) findViewById(R.id.listaNominasEmpleado);
		btnBuscarNomina = (Button) findViewById(R.id.btn_BuscarNomina);
		btnInfoApp = (ImageButton) findViewById(R.id.btnInfoAppsProvide);
		
		set_formatoTextos();
	}
	
	
	/**
	 * set_formatoTextos.
	 */
	
	private void set_formatoTextos()
	{
		// Later code reuses this instance for the dialogs and list rows, so get_Vistas must run
		// before any of them.
		myFormat = new FormatoAux(this);
		try
		{
			myFormat.formatear_TipoLetra(txtNombreEmpleado, FormatoAux.GILLBOLD);
			myFormat.formatear_TipoLetra(txtPuestoEmpleado, FormatoAux.GILLITALIC);
			myFormat.formatear_TipoLetra(txtEmpresaEmpleado, FormatoAux.GILLITALIC);
			myFormat.formatear_TipoLetra(txtTituloNumEmpleado, FormatoAux.GILLITALIC);
			myFormat.formatear_TipoLetra(txtNumEmpleado, FormatoAux.GILLITALIC);
			myFormat.formatear_TipoLetra(btnBuscarNomina, FormatoAux.GILL);
		}
		/*
		 * Si falla el formateo de la fuente,
		 * se mantiene la fuente por defecto.
		 */
		catch(Exception errorLetra){}
	}
	
	/**
	 * inicializar_Variables.
	 */

	private void inicializar_Variables()
	{
		myConexion = Conexion_Seleccionada.getInstance();
		myConexionSOAP = new Conexion_SOAP(this,myConexion);
		
		empleado = new Empleado();
		fichero = new DatoFichero(this);
		// Starts false, so the onResume that follows onCreate deletes nothing.
		borrarFileNomina = false;
	}

	/**
	 * setDirectorio_Nominas.
	 */
	
	private void setDirectorio_Nominas()
	{
		try
		{
			String path = getResources().getString(R.string.texto_directorio_aplicacion_Nominas);
			fichero.crearDirectorio(path);			
		}
		catch(Exception errorCrearDirectorio)
		{
			// A failure only shows a short toast; the screen still loads and any file work later
			// surfaces its own error.
			mostrarMensaje(errorCrearDirectorio.getMessage(),
					getResources().getInteger(R.integer.keyNum_duracionMsg_Corto));
		}
		
	}
	
	
	/**
	 * crearDirectorio_NominaMes.
	 * Metodo para crear el directorio de los PDF del mes de la nomina.
	 */
	
	private void crearDirectorio_NominaMes () throws Exception
	{
		try
		{
			// The path grows one level at a time, and each level is created before the next is
			// appended: the base directory, then the base plus the Fecha year and a slash, then
			// that plus the month name and a slash.
			String path = getResources().getString(R.string.texto_directorio_aplicacion_Nominas)
										+ String.valueOf((nomina_Seleccionada.getFinNomina().getYear()))
										+ "/";
			/** Crea la carpeta del año de la nomina.*/
			fichero.crearDirectorio(path);
			
			SimpleDateFormat formatter = new SimpleDateFormat(format_mes_largo, 
					   												  Locale.getDefault());
			path += formatter.format(nomina_Seleccionada.getFinNomina().getFecha_Date()) + "/";
			/** Crea la carpeta del mes .*/
			fichero.crearDirectorio(path);
			
			/** Se obtiene el File de la nomina pedida.*/
			formatter = new SimpleDateFormat(format_dia, Locale.getDefault());
			// The file name comes from the day pattern, so two payslips that end on the same date
			// resolve to the same File.
			fileNomina = fichero.getFileNominaMes(formatter.format(nomina_Seleccionada.getFinNomina().getFecha_Date()));
		}
		catch(Exception errorObtenerFicheroNomina)
		{
			// Only the message is carried over, so the caller gets a plain Exception without the
			// original type.
			throw new Exception(errorObtenerFicheroNomina.getMessage());
		}
	}
	
	/**
	 * setListener_Botones.
	 */
	
	private void setListener_Botones()
	{
		btnBuscarNomina.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pulsacionesBuscar++;
				if (pulsacionesBuscar == 1)
				{
					ventana_BuscarNominas();
					pulsacionesBuscar = 0;
				}
				
			}
		});
		
		btnInfoApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try
				{
					// Opens the info screen, passing an integer resource as the extra under a key
					// taken from the string resources; any failure ends in a long toast.
					Intent intent = new Intent(getApplicationContext(), PantallaInfoWeb.class);
					intent.putExtra(getResources().getString(R.string.KeyIntent_Web_URL),
									getResources().getInteger(R.integer.keyNum_web_Payslip));
					startActivity(intent);
				}
				catch (Exception e) {
					mostrarMensaje(getResources().getString(R.string.error_abrir_InfoApp),
							getResources().getInteger(R.integer.keyNum_duracionMsg_Largo));
				}
			}
		});
	}
	

	/**
	 * setListener_Lista.
	 */
	
	private void setListener_Lista()
	{
		viewListaNominas.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int posicionSeleccionada, long arg3)
			{
				// The list order matches the employee's list, which was reversed after loading.
				nomina_Seleccionada = empleado.getNominaEmpleado(posicionSeleccionada);
				// PDF mode: the worker downloads the PDF for nomina_Seleccionada, and handler then
				// decides between opening it and asking whether to save it.
				mostrarVentana_ConectandoSAP(true, false);
			}
		});
	}
	
	/**
	 * setAdapter_ListaNominas - Metodo que asigna el adaptador de la lista de nominas.
	 */ 
	
	private void setAdapter_ListaNominas()
	{
		// A new list and adapter on each load mean a new search replaces the rows instead of
		// appending to them.
		m_locals = new ArrayList<NominaEmpleado>();
		m_adapter = new ListAdapter_NominaEmpleado(this, R.id.listaNominasEmpleado, m_locals);
		viewListaNominas.setAdapter(m_adapter);
	}
	
	
	/**
	 * setLista_Nominas.
	 * Metodo para cargar la Lista con los datos de las Nominas del Empleado.
	 */
	
	private void setLista_Nominas()
	{		
		setAdapter_ListaNominas();
		
		// A null list and an empty list both lead to the same long "no payslips" toast; only a
		// non-empty list fills the adapter.
		m_locals = (ArrayList<NominaEmpleado>) empleado.getListaNominas();
		
		if (m_locals == null)
		{
			/*
			 * Si es nula quiere decir que no hay nominas
			 * entre las fechas seleccionadas.
			 */
			mostrarMensaje(getResources().getString(R.string.adv_nominas_NoExistenNominas),
					getResources().getInteger(R.integer.keyNum_duracionMsg_Largo));
		}
		else
		{
			if (m_locals.size() > 0)
			{
				for(NominaEmpleado elemtListNominas: m_locals)
				{
					// add goes into the adapter's own list, not m_locals; notifyDataSetChanged
					// afterwards redraws the rows once.
					m_adapter.add(elemtListNominas);
				}
				m_adapter.notifyDataSetChanged();
			}
			
			if (m_locals.size() == 0 )
			{
				/*
				 * Si esta vacio quiere decir que no hay nominas
				 * entre las fechas seleccionadas.
				 */
				mostrarMensaje(getResources().getString(R.string.adv_nominas_NoExistenNominas),
						getResources().getInteger(R.integer.keyNum_duracionMsg_Largo));
			}	
		}
		
	}

    /**
     * get_DatosEmpleado.
     * Metodo para obtener los datos del empleado.
     */
    
    private void get_DatosEmpleado() throws Exception
    {
		// The user must be set before the request. The object the call returns then replaces
		// empleado, so later reads use the returned instance.
		empleado.setUser(myConexion.getUser());
    	try 
		{
    		empleado = myConexionSOAP.getDatosEmpleado(empleado);
		} 
    	catch (Exception errorDatosUser)
    	{
			throw new Exception(errorDatosUser.getMessage());
		}
    }

    /**
     * get_FotoNominasEmpleado.
     * Metodo para obtener la foto del empleado.
     */
    
    private void get_FotoNominasEmpleado() throws Exception
    {
    	try 
		{
    		// Stored as returned; setTextos_Vistas later reads it through getContent to build the
    		// image.
    		empleado.setFotoEmpleado(myConexionSOAP.getFotoEmpleado(empleado));
		} 
    	catch (Exception errorDatosUser)
    	{
			throw new Exception(errorDatosUser.getMessage());
		}
    }
	
    
    /**
     * get_AllNominasEmpleado.
     * Metodo para obtener la lista de nominas del empleado.
     */
    
    private void get_AllNominasEmpleado() throws Exception
    {
    	try
    	{
    		// The list is reversed in place, so rows show the reverse of the service's order, and
    		// list positions index this reversed list.
    		empleado.setListaNominas(myConexionSOAP.getAllNominasEmpleado(empleado));
    		Collections.reverse(empleado.getListaNominas());
    	}
    	catch(Exception errorDatosUser)
    	{
    		// An empty list replaces any previous one before rethrowing, so handler always finds a
    		// list to show.
    		empleado.setListaNominas(new ArrayList<NominaEmpleado>());
    		throw new Exception(errorDatosUser.getMessage());
    	}
    }
    
    /**
     * get_NominaSeleccionada.
     * Metodo para obtener el PDF de la nomina seleccionada atraves de la pantalla.
     * 
     */
    
    private void get_NominaSeleccionada() throws Exception
    {
    	try
    	{
    		// The request is keyed by employee number and payslip number; the bytes are kept on
    		// the payslip object for opening or reopening.
    		nomina_Seleccionada.setNominaPDF(myConexionSOAP.getNominaEmpleadoNew(empleado.getNumEmpleado(), nomina_Seleccionada.getNumeroNomina()));
    	}
    	catch(Exception errorObtenerNomina)
    	{
    		throw new Exception(errorObtenerNomina.getMessage());
    	}
    }
    
    /**
     * abrirNomina.
     * Metodo para abrir el pdf de la nomina cuando ya la hemos seleccionado
     * e indicado donde se quiere guardar.
     * 
     */
    private void abrirNomina(byte[] pdf)
    {
    	try
    	{
    		
    		// The Uri is built from fileNomina, so crearDirectorio_NominaMes must have set it; if
    		// it did not, the failure ends in the generic toast below.
    		Uri uriNomina = fichero.getUriFile(fileNomina, pdf);
    		
    		Intent intent = new Intent();
    		// Needed because the viewer is started as a separate task.
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
    		intent.setAction(Intent.ACTION_VIEW);
    		// The MIME type is read from a string resource.
    		intent.setDataAndType(uriNomina, getResources().getString(R.string.directorio_aplicacionPDF));
    		startActivity(intent);
    	}
    	
    	catch(ActivityNotFoundException no_application)
    	{
    		// No installed app can handle the intent; a short toast names that case, and every
    		// other failure gets the generic cannot-open toast.
    		mostrarMensaje(getResources().getString(R.string.error_NoAplicacionPDF),
    				getResources().getInteger(R.integer.keyNum_duracionMsg_Corto));
    	}
    	catch(Exception errorApp)
    	{
    		mostrarMensaje(getResources().getString(R.string.error_abrir_PDF),
    				getResources().getInteger(R.integer.keyNum_duracionMsg_Corto));
    	}
    }
    
    /**
	 * mostrarVentana_ConectandoSAP.
	 * param esAbrirPDF -  booleano para decir si hay que cargar una Nomina o los Datos Empleado.
	 * param esBuscarNominas - booleano para decir si hay que cargar datos al empezar o al buscar.
	 */
	
	private void mostrarVentana_ConectandoSAP(final boolean esAbrirPDF, final boolean esBuscarNominas)
	{	
		// The progress layout is inflated again on each call, and its text is chosen by mode.
		LayoutInflater inflater = getLayoutInflater();
		layoutProgressDialog = inflater.inflate(R.layout.ventanacargardatossap,
					(ViewGroup) findViewById(R.id.rltLayoutVentanaCargaDatosSAP));
		
		TextView txtMensajeCarga = (TextView) layoutProgressDialog.findViewById(R.id.textoCargaDatosSAP);
		myFormat.formatear_TipoLetra(txtMensajeCarga, FormatoAux.GILL);
		if (esAbrirPDF)
		{
			txtMensajeCarga.setText(getResources().getString(R.string.texto_conexionSAP_progressNominas));
		}
		else
		{
			txtMensajeCarga.setText(getResources().getString(R.string.texto_conexionSAP_progressDatos));
		}
		
		// The mode is decided by esAbrirPDF first and then by esBuscarNominas. For example, (true,
		// false) fetches a PDF, (false, true) re-fetches the list, and (false, false) loads the
		// employee, photo and list.
		final Thread progressThread = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					if (esAbrirPDF)
					{
				    	get_NominaSeleccionada();
				    	/*
						 * Vamos a comprobar si existe el fichero
						 * de la nomina, si no existe mostramos una ventana
						 * para guardar la nomina, si no la abrimos directamente.
						 */
						
						handler.sendEmptyMessage(msgAbrirNomina);
				    }				
					else
					{
						// This inner try catches failures of the employee-data and payslip-list
						// loads, so they never reach the "addon" check below: a failed employee load
						// ends in msgErrorDatos, which closes the screen; a failed search hands its
						// error to msgCargarNominas, which reports it and keeps the screen.
						try
						{
							if (esBuscarNominas)
							{
						    	get_AllNominasEmpleado();
						    	
								handler.sendEmptyMessage(msgCargarNominas);
							}
							else
							{
								get_DatosEmpleado();
								
								// The photo and the full payslip list are fetched here too, off the UI
								// thread; a failure in either is handed to msgCargarDatos, which still
								// fills the texts and list with whatever was loaded.
								Exception errorFotoNominas = null;
								try
								{
									get_FotoNominasEmpleado();
									// On failure get_AllNominasEmpleado leaves an empty list, so
									// setLista_Nominas shows the "no payslips" notice instead of failing
									// on a missing list.
									get_AllNominasEmpleado();
								}
								catch (Exception errorFotoNomina)
								{
									errorFotoNominas = errorFotoNomina;
								}
								
								handler.sendMessage(handler.obtainMessage(msgCargarDatos, errorFotoNominas));
							}
						}
				    	catch(Exception errorFotoNomina)
				    	{
				    		// In search mode the error goes to msgCargarNominas, which shows its
				    		// message and the empty list; in load mode msgErrorDatos closes the
				    		// screen.
				    		ventanaProgressDialog.cancel();
				    		if (esBuscarNominas)
				    			handler.sendMessage(handler.obtainMessage(msgCargarNominas, errorFotoNomina));
				    		else
				    			handler.sendEmptyMessage(msgErrorDatos);
				    	}
						
					}
					
					
				}
				catch(Exception errorDatosEmpleado)
				{
					ventanaProgressDialog.cancel();
					// Only the outer catch distinguishes the error text: a message containing
					// "addon" shows the missing-addon notice, any other failure while fetching the
					// payslip PDF shows the generic cannot-open message, as does an exception that
					// carries no message.
					if (String.valueOf(errorDatosEmpleado.getMessage()).contains("addon"))
					{
						handler.sendEmptyMessage(msgAddon);
					}
					else
					{
						handler.sendEmptyMessage(msgFaltanDatos);
					}
					
				}
			}
		});	
		
		// The dialog is built before the thread starts, so a worker that fails at once cancels
		// this dialog, not the previous one or null.
		builderProgressDialog = new AlertDialog.Builder(this);
		builderProgressDialog.setView(layoutProgressDialog);
		
		ventanaProgressDialog = builderProgressDialog.create();
		ventanaProgressDialog.setTitle(getResources().getString(R.string.titulo_ventana_ConexionSAP));
		ventanaProgressDialog.show();
		progressThread.start();
	}
	
	/**
	 * handler.
	 *Mensajes de la clase Handler para enviar desde un thread y recibir el mensaje aquí.
	 */

	private Handler handler = new Handler() 
	{
		// Built with the activity, so it runs on the UI thread, and every view change requested by
		// the worker happens here.
		@Override
        public void handleMessage(Message msg)
		{
            switch (msg.what) 
            { 
	            case msgAbrirNomina:
	            	
	            	// The progress dialog closes before the file checks, because the save prompt
	            	// may open next.
	            	ventanaProgressDialog.cancel();
	            	
	            	// Starts true, so if the directory or File cannot be resolved the PDF opens
	            	// directly without the save prompt.
	            	boolean existeFicheroNominas = true;
					try
					{
						crearDirectorio_NominaMes();
						existeFicheroNominas = fileNomina.exists();
					}
					catch (Exception e) {
						//Si falla al crear o obtener el fichero, saltar la comprobacion.
					}
					
	            	if(existeFicheroNominas)
	            	{
	            		// Cleared so that reopening a payslip already on disk never deletes it on
	            		// return.
	            		borrarFileNomina = false;
	            		abrirNomina(nomina_Seleccionada.getNominaPDF());
	            	}
	            	else
	            	{
	            		ventana_ConfirmarGuardarNomina();
					}
	            	
	                break;
	                
	            // The photo and the full payslip list were fetched by the worker thread with the
	            // employee data; a failure in either arrives with the message and still falls
	            // through so the texts and list are filled with whatever was loaded.
	            case msgCargarDatos:
	            	if (msg.obj != null) 
	            	{
	            		mostrarMensaje(((Exception) msg.obj).getMessage(),
	            				getResources().getInteger(R.integer.keyNum_duracionMsg_Corto));
					}
	            	
	            	// Texts, photo and list are filled before the dialog closes, so the user sees
	            	// the full screen at once.
	            	setTextos_Vistas();
	            	setLista_Nominas();
	            	
	            	ventanaProgressDialog.cancel();
	            	break;
	            	
	            case msgCargarNominas:
	            	// A failed search arrives with its error, and its empty list replaces the old one.
	            	if (msg.obj != null)
	            	{
	            		mostrarMensaje(((Exception) msg.obj).getMessage(),
	            				getResources().getInteger(R.integer.keyNum_duracionMsg_Largo));
	            	}
	
	            	// A search refreshes only the list; the employee texts and photo stay as
	            	// loaded.
	            	setLista_Nominas();
	
	            	ventanaProgressDialog.cancel();
	            	break;
	            	
	             
	            case msgFaltanDatos:
	            	ventanaProgressDialog.cancel();
	            	mostrarMensaje(getResources().getString(R.string.error_nominas_NominasNoAbrir),
	            			getResources().getInteger(R.integer.keyNum_duracionMsg_Largo));
	            	break;
	            	
	            case msgErrorDatos:
	            	ventanaProgressDialog.cancel();
	            	mostrarMensaje(getResources().getString(R.string.error_login_EmpleadoUsuarioNoEncontrado),
	            			getResources().getInteger(R.integer.keyNum_duracionMsg_Largo));
	            	// Without employee data the screen has nothing to show, so it closes after the
	            	// toast.
	            	finish();
	            	break;
	            	
	            case msgAddon:
	            	ventanaProgressDialog.cancel();
	            	mostrarMensaje(getResources().getString(R.string.error_addon_missing), 
	            			getResources().getInteger(R.integer.keyNum_duracionMsg_Largo));
	            	break;
            }
            
        }
	};
	
	
	/**
	 * ventana_BuscarNominas.
	 * 
	 */
	

	
	private void ventana_BuscarNominas()
	{
		// The dialog and its views are rebuilt on every open; the date listeners write into the
		// editFecha fields captured here.
		LayoutInflater inflater = getLayoutInflater();
		layoutBuscarNominas = inflater.inflate(R.layout.ventanabuscarnomina,
					(ViewGroup) findViewById(R.id.rltLayoutBuscarNomina));
		
		editFechaIni = (EditText) layoutBuscarNominas.findViewById(R.id.textoBuscarNominaFechaIni);
		editFechaFin = (EditText) layoutBuscarNominas.findViewById(R.id.textoBuscarNominaFechaFin);
		TextView textFechaIniNomina = (TextView) layoutBuscarNominas.findViewById(R.id.labelBuscarNominaFechaIni);
		TextView textFechaFinNomina = (TextView) layoutBuscarNominas.findViewById(R.id.labelBuscarNominaFechaFin);
		
		myFormat.formatear_TipoLetra(textFechaIniNomina, FormatoAux.GILLBOLD);
		myFormat.formatear_TipoLetra(textFechaFinNomina, FormatoAux.GILLBOLD);
		myFormat.formatear_TipoLetra(editFechaIni, FormatoAux.GILL);
		myFormat.formatear_TipoLetra(editFechaFin, FormatoAux.GILL);

		// These are the employee's own Fecha references, but the pickers replace the fields with
		// new Fecha objects instead of changing them, so the employee's range changes only on
		// search.
		fechaSeleccionadaIni = empleado.getFechaDatosDesde();
		fechaSeleccionadaFin = empleado.getFechaDatosHasta();
		editFechaIni.setText(fechaSeleccionadaIni.mostrarFecha());
		editFechaFin.setText(fechaSeleccionadaFin.mostrarFecha());
		
		editFechaIni.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// The keyboard is hidden and true is returned to consume the touch, so the field
				// never takes typed input and the date picker is the only editor.
				InputMethodManager imm = (InputMethodManager)getSystemService(
			    		  Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(editFechaIni.getWindowToken(), 0);
				
				showDialog(esSeleccionarFechaINI);
				return true;
			}
		});

		
		editFechaFin.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				InputMethodManager imm = (InputMethodManager)getSystemService(
			    		  Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(editFechaFin.getWindowToken(), 0);
					showDialog(esSeleccionarFechaFIN);
				return true;
			}
		});
		
		btnBuscarNominasFechas = (Button) layoutBuscarNominas.findViewById(R.id.btnBuscarNomina);
		btnBuscarNominasFechas.setTypeface(FormatoAux.GILL);
		
		btnBuscarNominasFechas.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The range is stored on the employee before the worker starts, and the search
				// call receives that employee.
				empleado.setFechaDatosDesde(fechaSeleccionadaIni);
				empleado.setFechaDatosHasta(fechaSeleccionadaFin);
				
				ventanaBuscarNominas.cancel();

				mostrarVentana_ConectandoSAP(false, true);
			}
		});
		
		builderBuscarNominas = new AlertDialog.Builder(this);
		builderBuscarNominas.setView(layoutBuscarNominas);
		
		ventanaBuscarNominas = builderBuscarNominas.create();
		ventanaBuscarNominas.setTitle(getResources().getString(R.string.titulo_ventana_BuscarFechas));
		ventanaBuscarNominas.show();
	
	}
	
	private void ventana_ConfirmarGuardarNomina()
	{
		

    	// Not cancelable, so the user must choose. Yes keeps the file and toasts its path. No sets
    	// borrarFileNomina so onResume deletes the file when the user returns from the viewer.
    	// Both choices open the PDF.
    	final AlertDialog.Builder advGuardarNomina = new AlertDialog.Builder(this);
    	advGuardarNomina.setMessage(getResources().getString(R.string.msg_nominas_Guardar))
				   		.setCancelable(false)
				   		.setPositiveButton(getResources().getString(R.string.texto_confirmar_Si),
				   		new DialogInterface.OnClickListener() 
				   		{
				   			public void onClick(DialogInterface dialog, int id) 
				   			{
				   				borrarFileNomina = false;
				   				mostrarMensaje(getResources().getString(R.string.msg_nominas_Guardada)
				   						       + " " + fileNomina.getPath(),
				   							   getResources().getInteger(R.integer.keyNum_duracionMsg_Largo));
				   				abrirNomina(nomina_Seleccionada.getNominaPDF());
				   			}
							}
						).setNegativeButton(getResources().getString(R.string.texto_confirmar_No), 
						new DialogInterface.OnClickListener() 
						{
				   			public void onClick(DialogInterface dialog, int id) 
				   			{
				   				borrarFileNomina = true;
				   				abrirNomina(nomina_Seleccionada.getNominaPDF());
				   			}
						});
    	
    	AlertDialog finalConfirmacion = advGuardarNomina.create();
    	finalConfirmacion.show();
    }
	
	
	/**
	 * onCreateDialog.
	 */
	
	
	@Override	 
    protected Dialog onCreateDialog(int id)
	{
        try
        {
        	// Managed dialogs are created once per id. The month is shifted by Fecha.corregirMes
        	// to match the picker's zero-based month, and the listeners add it back.
        	switch (id)
        	{
	        	case esSeleccionarFechaINI:
					return new DatePickerDialog(this, mDateIniListener, fechaSeleccionadaIni.getYear(),
							fechaSeleccionadaIni.getMonth() - Fecha.corregirMes,
							fechaSeleccionadaIni.getDay());
	        	case esSeleccionarFechaFIN:
	        		return new DatePickerDialog(this, mDateFinListener, fechaSeleccionadaFin.getYear(),
							fechaSeleccionadaFin.getMonth() - Fecha.corregirMes,
							fechaSeleccionadaFin.getDay());
        	}
        }
        catch(Exception errorDatePicker)
        {
        	errorDatePicker.getMessage();
        }
		// Reached for an unknown id or when building the picker throws.
		return null;
    }
	
	
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) 
	{
    	// Runs on every show of a managed dialog, so a reused picker starts at the current
    	// selection instead of the date it was first created with.
    	switch (id)
    	{
        	case esSeleccionarFechaINI:
        		((DatePickerDialog) dialog).updateDate(fechaSeleccionadaIni.getYear(),
						fechaSeleccionadaIni.getMonth() - Fecha.corregirMes,
						fechaSeleccionadaIni.getDay());
        		break;
        	case esSeleccionarFechaFIN:
        		((DatePickerDialog) dialog).updateDate(fechaSeleccionadaFin.getYear(),
        				fechaSeleccionadaFin.getMonth() - Fecha.corregirMes,
        				fechaSeleccionadaFin.getDay());
        		break;
    	}
    }
	

	/**
	 * CallBack del DatePicker_Inicio.
	 */
	
	private DatePickerDialog.OnDateSetListener mDateIniListener =
            new DatePickerDialog.OnDateSetListener() 
			{
                
				public void onDateSet(DatePicker view, 
                					  int year, 
                					  int monthOfYear,
                					  int dayOfMonth) 
                {
                		// The start must be strictly before now and no later than the end; equal
                		// to the end is accepted. Either failure leaves the previous start and
                		// shows a short toast.
                		Fecha fechaIni = new Fecha(dayOfMonth, monthOfYear + Fecha.corregirMes, year);
                		if ( fechaIni.getFecha_Date().before(new Date()))
                		{
                			if (fechaIni.getFecha_Date().compareTo(fechaSeleccionadaFin.getFecha_Date()) 
                				<= 0)
                			{
                				fechaSeleccionadaIni = fechaIni;
		               			editFechaIni.setText(fechaSeleccionadaIni.mostrarFecha());                    			
                			}
                			else
                			{
                				mostrarMensaje(getResources().getString(R.string.adv_fecha_IniAnteriorFin), 
                						getResources().getInteger(R.integer.keyNum_duracionMsg_Corto));
                			}
                    			
    	                }
    	                else
    	                {
    	                	mostrarMensaje(getResources().getString(R.string.adv_fecha_FechaIncorrecta), 
                					getResources().getInteger(R.integer.keyNum_duracionMsg_Corto));
    	                }
                }
            };
	
	
	private DatePickerDialog.OnDateSetListener mDateFinListener =
            new DatePickerDialog.OnDateSetListener() 
	{
                
				public void onDateSet(DatePicker view, 
                					  int year, 
                					  int monthOfYear,
                					  int dayOfMonth) 
                {
                		Fecha fechaFin = new Fecha(dayOfMonth, monthOfYear + Fecha.corregirMes, year);
                		
   	                	// The end is only checked against the start, with equal accepted, and it
   	                	// is not limited to dates before today.
   	                	if ( fechaFin.getFecha_Date().compareTo(fechaSeleccionadaIni.getFecha_Date())
   	                			>= 0)
   	                	{
		               		fechaSeleccionadaFin = fechaFin;
		               		editFechaFin.setText(fechaSeleccionadaFin.mostrarFecha());                    		
   	                	}
		                else
		                {
		                	mostrarMensaje(getResources().getString(R.string.adv_fecha_FinPosteriorIni), 
		                			getResources().getInteger(R.integer.keyNum_duracionMsg_Corto));
		                }
                }
            };
	
    
   

    
    private void setTextos_Vistas()
	{
		// Name, position and company are shortened to resource-defined limits before display.
		txtNombreEmpleado.setText(comprobarTexto_UserNombre(empleado.getUserName()));
		txtPuestoEmpleado.setText(comprobarTexto_UserOtros(empleado.getUserPosition()));
		txtEmpresaEmpleado.setText(comprobarTexto_UserOtros(empleado.getUserCompanyName()));
		// The number label and search button get their visibility from an integer resource only
		// once the data has loaded.
		txtTituloNumEmpleado.setVisibility(getResources().getInteger(R.integer.keyNum_texto_visible));
		txtNumEmpleado.setText(String.valueOf(Integer.valueOf(empleado.getNumEmpleado())));
		btnBuscarNomina.setVisibility(getResources().getInteger(R.integer.keyNum_texto_visible));
		try
		{
			if(empleado.getFotoEmpleado() != null)
			{
				// The stream is decoded into a Drawable and closed. An IOException only shows a
				// toast and leaves the image as it was; without a photo the placeholder drawable
				// is shown.
				InputStream inputStreamFoto = (InputStream) empleado.getFotoEmpleado().getContent(); 
				Drawable foto = Drawable.createFromStream(inputStreamFoto,
														  getResources().getString(R.string.clave_GuardarFoto)); 
				inputStreamFoto.close();
				imagenEmpleado.setImageDrawable(foto);
			}
			else
			{
				imagenEmpleado.setImageDrawable(getResources().getDrawable(R.drawable.imagen_usuario));
			}
		} 
		catch (IOException e) 
		{
			mostrarMensaje(getResources().getString(R.string.error_nominas_FotoEmpleadoNoCarga),
					getResources().getInteger(R.integer.keyNum_duracionMsg_Corto));
		}
	}
	
	private String comprobarTexto_UserNombre(String userName)
	{
		// For example, with a limit of 20 a 25-character name keeps its first 20 characters plus
		// "...", giving 23; a name of 20 characters or fewer is unchanged.
		if (userName.length() > getResources().getInteger(R.integer.keyNum_tamanyoMax_TextoName))
		{
			userName = userName.substring(0,getResources().getInteger(R.integer.keyNum_tamanyoMax_TextoName)) + "...";
		}
		return userName;
	}
	
	private String comprobarTexto_UserOtros(String userText)
	{
		// Same truncation, but with the company-length limit, and used for both position and
		// company.
		if (userText.length() > getResources().getInteger(R.integer.keyNum_tamanyoMax_TextoCompany))
		{
			userText = userText.substring(0,getResources().getInteger(R.integer.keyNum_tamanyoMax_TextoCompany)) + "...";
		}
		return userText;
	}
    
    
  /**
   * onResume.
   */

    @Override
    protected void onResume()
    {
    	// The flag is cleared before deleting, so a failed delete is not retried on later resumes.
    	// This resume is normally the return from the PDF viewer.
    	if (borrarFileNomina)
    	{
    		try
    		{
    			borrarFileNomina = false;
    			fileNomina.delete();
    		}
    		catch (Exception errorBorrandoFichero)
    		{
    			errorBorrandoFichero.getMessage();
    		}
    		
    	}
    	super.onResume();
    }
	
    
    /**
     * Renders one row per payslip with its end date and type, using the shared myFormat for the
     * fonts.
     */
    private class ListAdapter_NominaEmpleado extends ArrayAdapter<NominaEmpleado>
	{
		private ArrayList<NominaEmpleado> items;
		
		public ListAdapter_NominaEmpleado(Context context, int textViewResourceId, ArrayList<NominaEmpleado> items) 
		{
			super(context, textViewResourceId, items);
			this.items = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View vistaFilaLista = convertView;
			// Recycled rows are reused as they are, and only a missing row is inflated.
			if (vistaFilaLista == null)
	        {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vistaFilaLista = vi.inflate(R.layout.rowlistanominas, null);
			}
			
			// items is the list passed to the constructor, which is also what add() fills, so
			// positions match the rows added in setLista_Nominas.
			NominaEmpleado elementoFilaLista = items.get(position);
	        if (elementoFilaLista != null)
	        {
	        		ImageView imagenNomina = (ImageView) vistaFilaLista.findViewById(R.id.imagenListaNominas);
	        		TextView textoFechaIni = (TextView) vistaFilaLista.findViewById(R.id.textoListaNominasFechasIni);
	        		TextView textoDescripcion = (TextView) vistaFilaLista.findViewById(R.id.textoListaNominasDescripcion);
	        		ImageView imagenNominasFlecha = (ImageView) vistaFilaLista.findViewById(R.id.imagenListaNominasFlecha);
	        		
	        		myFormat.formatear_TipoLetra(textoFechaIni, FormatoAux.GILLBOLD);
	        		myFormat.formatear_TipoLetra(textoDescripcion, FormatoAux.GILLITALIC);
	        		
	        		if (imagenNomina != null)
	        		{
	        			imagenNomina.setImageDrawable(getResources().getDrawable(R.drawable.icono_nomina));
	        		}
	        		if (textoFechaIni != null)
	        		{
	        			textoFechaIni.setText(elementoFilaLista.get_FechaFinNomina());
	        		}
	        		if (textoDescripcion != null)
	        		{
	        			textoDescripcion.setText(elementoFilaLista.getTipoNomina());
	        		}
	        		if (imagenNominasFlecha != null)
	        		{
	        			imagenNominasFlecha.setImageDrawable(getResources().getDrawable(R.drawable.imagen_flecha_nomina));
	        		}
	        }
	        
	        return vistaFilaLista;
		}
		

	}
    
    /**
     * mostrarMensaje.
     */
	 
    private void mostrarMensaje(String mensaje, Integer duracion)
    {
    	// duracion is an integer resource passed straight to Toast.makeText.
    	Toast.makeText(getApplicationContext(),
					   mensaje,
					   duracion).show();
    }
    
    
    private void showDialog(String mensaje)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
		builder.setMessage(mensaje);
		builder.setCancelable(true);
		builder.setPositiveButton("Ok",
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		            }
		        });

		AlertDialog alerta = builder.create();
		alerta.show();
	}
    
}
