/*
 * Runs the login screen of the payslip app. onCreate finds the widgets, gets the shared data
 * singletons, offers to turn on WiFi when no network is enabled, creates the app directories and
 * loads the stored connections into the spinner. Picking a spinner entry sets conexionSelecionada
 * and either fills or clears the credential fields, or opens the connection manager. Pressing
 * login checks both fields, then validates them over SOAP on a worker thread while a progress
 * dialog shows. The worker reports back through the Handler with one of three message codes.
 * conexionWIFIapp links the startup WiFi prompt to the exit dialog, which uses it to decide
 * whether to switch WiFi off.
 */
package lanneMex.payslip.actividades;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.net.SocketTimeoutException;

import lanneMex.payslip.actividades.R;
import lanneMex.payslip.auxiliares.ConexionNet;
import lanneMex.payslip.auxiliares.DatoFichero;
import lanneMex.payslip.auxiliares.FormatoAux;
import lanneMex.payslip.basededatos.Datos_BD;
import lanneMex.payslip.basededatos.Datos_Configuracion;
import lanneMex.payslip.conexiones.ConexionBD_SAP;
import lanneMex.payslip.conexiones.Conexion_SOAP;
import lanneMex.payslip.conexiones.Conexion_Seleccionada;

public class PantallaLogon 
	extends Activity
{
	private EditText txtUsuario;
	private EditText txtPassword;
	private Spinner spnConexionesLogin;
	private Button btnLog;
	
	private ImageButton btnInfoProvide;
	
	/**
	 * Set by the spinner listener and read by the login thread. It stays null until the first
	 * selection event has fired.
	 */
	private ConexionBD_SAP conexionSelecionada;
	private Datos_BD datos_BD;
	private String[] arrayConexiones;

	private FormatoAux myFormat;
	private ConexionNet netConexiones;
	private DatoFichero fichero;
	
	/**
	 * The worker thread sends only these codes to the handler. They must stay distinct because
	 * each one picks a separate branch in handleMessage.
	 */
	private final int msgLoginCorrecto = 0;
	private final int msgErrorEnLogin = 1;
	private final int msgTimeOut = 2;

	private View layoutProgressDialog;
	private AlertDialog.Builder builderProgressDialog;
	private AlertDialog ventanaProgressDialog; 
	
	private View layoutConfigurarFormulario;
	private AlertDialog ventanaConfigurarFormulario;
	
	private Conexion_Seleccionada myConexion;
	
	private int pulsacionesLogin = 0;
	/**
	 * Read only by the exit dialog.
	 */
	private boolean conexionWIFIapp;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantallalogon);
        
        // get_Vistas runs first because set_formatoTextos creates myFormat, which later dialogs
        // use. inicializar_Variables must run before set_Directorio and get_DatosBD, which use
        // fichero and datos_BD. The spinner adapter needs the data that get_DatosBD loads.
        get_Vistas();
        inicializar_Variables();
        
        get_Conectividad();
        set_Directorio();

        get_DatosBD();
        setAdapter_SpinnerConexiones();
        
        setListener_Botones();
    }
	
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menuconfig, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
	    switch(item.getItemId())
	    {
	    	case R.id.menu_configuracion: 
				ventana_Configurar();
                break;
	    }
	    
	    return super.onMenuItemSelected(featureId, item);
	}

	
	/**
	 * Shows a dialog whose text field is pre-filled from Datos_Configuracion. Save writes the text
	 * back and shows a short toast; if the setter throws, the exception's message is shown
	 * instead.
	 */
	private void ventana_Configurar()
	{
		// obtenemos una instancia del inflador
		LayoutInflater inflater = getLayoutInflater();
		// Obtenemos el layout, su título y el cuadro de texto dentro del layout
		layoutConfigurarFormulario = inflater.inflate(
				R.layout.ventanaconfiguracion,
				(ViewGroup)findViewById(R.id.rltLayoutConfigurarFormularioSAP));
		final TextView textoConfigurarFormulario = (TextView)layoutConfigurarFormulario.findViewById(R.id.labelConfiguracionFormularioSAP);
		final EditText textConfiguracion = (EditText)layoutConfigurarFormulario.findViewById(R.id.textoConfiguracionFormularioSAP);
		myFormat.formatear_TipoLetra(textoConfigurarFormulario, FormatoAux.GILLBOLD);
		myFormat.formatear_TipoLetra(textConfiguracion, FormatoAux.GILL);
		final Datos_Configuracion datos_configuracion = new Datos_Configuracion(getApplicationContext());
		textConfiguracion.setText(datos_configuracion.get_PreferenciasSAPForm());
		Button btnGuardarConfiguracion = (Button)layoutConfigurarFormulario.findViewById(R.id.btnConfiguracionFormularioSAPGuardar);
		myFormat.formatear_TipoLetra(btnGuardarConfiguracion, FormatoAux.GILL);
		btnGuardarConfiguracion.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v) {
				try
				{
					datos_configuracion.set_PreferenciasSAPForm(textConfiguracion.getEditableText().toString());
					mostrarMensaje(getResources().getString(R.string.msg_configuracion_Guardada),
							getResources().getInteger(R.integer.keyNum_duracionMsg_Corto));
				}
				catch(Exception errorFormatoDatos)
				{
					mostrarMensaje(errorFormatoDatos.getMessage(),
							getResources().getInteger(R.integer.keyNum_duracionMsg_Largo));
				}
				// Runs after both success and failure, so a rejected value still closes the dialog
				// and the user has to reopen it to try again.
				ventanaConfigurarFormulario.cancel();
			}
		});
		
		// Asociamos el layout inflado a la alerta
		AlertDialog.Builder builderVentanaConfigurar = new AlertDialog.Builder(this);
		builderVentanaConfigurar.setView(layoutConfigurarFormulario);
		
		// Creamos el AlertDialog, le asociamos un título y lo mostramos
		ventanaConfigurarFormulario = builderVentanaConfigurar.create();
		ventanaConfigurarFormulario.setTitle(getResources().getString(R.string.titulo_ventana_Configuracion));
		ventanaConfigurarFormulario.show();
	}
	
	private void get_Vistas()
	{
		txtUsuario = (EditText)findViewById(R.id.textoLoginUsuario);
		txtPassword = (EditText)findViewById(R.id.textoLoginPassword);
		spnConexionesLogin = (Spinner)findViewById(R.id.spnLoginConexiones);
		btnLog = (Button)findViewById(R.id.btnLoginLogon);
		
		btnInfoProvide = (ImageButton)findViewById(R.id.btnInfoProvide);
		
		set_formatoTextos();
	}
	private void set_formatoTextos()
	{
		myFormat = new FormatoAux(this);
		// Font errors are swallowed, so a missing typeface leaves the default font instead of
		// stopping onCreate.
		try {
			myFormat.formatear_TipoLetra(txtUsuario, FormatoAux.GILL);
			myFormat.formatear_TipoLetra(txtPassword, FormatoAux.GILL);
			myFormat.formatear_TipoLetra(btnLog, FormatoAux.GILL);
		} catch (Exception e) {}
	}
	private void inicializar_Variables()
	{
		// Singletons shared with other screens. onActivityResult calls this method again before
		// the spinner is rebuilt.
		datos_BD = Datos_BD.getInstance();
		myConexion = Conexion_Seleccionada.getInstance();
		fichero = new DatoFichero(this);
	}
	/**
	 * Resets the flag first; it only turns true when the user agrees to enable WiFi.
	 */
	private void get_Conectividad()
	{
		try
		{
			netConexiones = new ConexionNet(this);
			conexionWIFIapp = false;
			// The prompt appears only when no network is enabled. Otherwise the flag stays false
			// and the exit dialog leaves WiFi alone.
			if(!netConexiones.isNetworkEnabled())
			{
				ventana_ConexionWIFI();
			}
		}
		catch(Exception errorConexionWIFI)
		{
			mostrarMensaje(errorConexionWIFI.getMessage(), 
					getResources().getInteger(R.integer.keyNum_duracionMsg_Largo));
		}
	}
	private void ventana_ConexionWIFI()
	{
		AlertDialog.Builder advConexionWIFI = new AlertDialog.Builder(this);
		advConexionWIFI.setMessage(getResources().getString(R.string.adv_internet_ventana_ConexionWIFI))
               .setCancelable(false)
               
               .setPositiveButton(getResources().getString(R.string.texto_confirmar_Si), 
            		   new AlertDialog.OnClickListener() {
            	   	           public void onClick(DialogInterface dialog, int id) {
            	   	        	try
		         		{
            	   	        		// Records that WiFi was switched on by this app, so the exit
            	   	        		// dialog turns off only a connection the app started itself. Set
            	   	        		// before the call, which always ends by throwing its message.
            	   	        		conexionWIFIapp = true;
            	   	        		netConexiones.conectarWIFI();
		         		}
		         		catch(Exception errorConectarWIFI)
		         		{
		         			mostrarMensaje(errorConectarWIFI.getMessage(),
		         					getResources().getInteger(R.integer.keyNum_duracionMsg_Largo));
		         		}
	                }
               })
               .setNegativeButton(getResources().getString(R.string.texto_confirmar_No), 
            		   new AlertDialog.OnClickListener() {
            	   	           public void onClick(DialogInterface dialog, int id) {
            	   	        	// Declining keeps the flag false, so exiting never turns WiFi off.
            	   	        	conexionWIFIapp = false;
	                }
               });
		
		advConexionWIFI.show();
	}
	private void set_Directorio()
	{
		try
		{
			// Both directories share one try block. If the first creation throws, the second is
			// skipped and only the message is shown.
			fichero.crearDirectorio(getResources().getString(R.string.directorio_aplicacion));
			fichero.crearDirectorio(getResources().getString(R.string.directorio_aplicacion_infoApp));
		}
		catch(Exception errorCrearDirectorio)
		{
			mostrarMensaje(errorCrearDirectorio.getMessage(),
					getResources().getInteger(R.integer.keyNum_duracionMsg_Largo));
		}
	}
	
	private void get_DatosBD()
	{
		try
		{
			// A load failure only shows a toast; the spinner is still built from whatever datos_BD
			// holds.
			datos_BD.cargar_Datos_BaseDeDatos(this);
		}
		catch(Exception errorCargaDatosBD)
		{
			mostrarMensaje(errorCargaDatosBD.getMessage(), 
					getResources().getInteger(R.integer.keyNum_duracionMsg_Largo));
		}
	}
	private void setAdapter_SpinnerConexiones()
	{
		arrayConexiones = datos_BD.get_ArrayID_ConexionesSAP();
		// The last slot is overwritten with the label for managing connections, so that entry
		// always ends the list. An empty array would throw here, because the index becomes -1.
		arrayConexiones[arrayConexiones.length-1] = getResources().getString(R.string.texto_spn_gestionConexiones);
		
		ArrayAdapter<CharSequence> adapterSpnConexionesLogin = new ArrayAdapter<CharSequence>
			(this, android.R.layout.simple_spinner_item, arrayConexiones);	
		adapterSpnConexionesLogin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnConexionesLogin.setAdapter(adapterSpnConexionesLogin);
		// Seleccionamos la conexión que aparecerá por defecto
		spnConexionesLogin.setSelection(datos_BD.getPosicionConexionFavorita());
	}
	private void setListener_Botones()
	{
		spnConexionesLogin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) 
			{
				// Trace: the counter goes from 0 to 1, equals 1 and is reset to 0. So every
				// selection event runs the body and the count never rises above 1.
				pulsacionesLogin++;
				if(pulsacionesLogin == 1)
				{
					pulsacionesLogin=0;
					conexionSelecionada = datos_BD.get_ConexionSAP(position);
					// A null connection opens the management screen for a result, and
					// onActivityResult handles what comes back.
					if(conexionSelecionada == null)
					{
						Intent intent = new Intent(PantallaLogon.this,
								PantallaGestionConexiones.class);
						startActivityForResult(intent, getResources().getInteger(R.integer.keyNum_intent_requestCode));
					}
					else
					{
						// En el caso de estar selecionada la opción de conexión DEMO, rellenamos de manera automatica los cuadros de texto
						if(conexionSelecionada.getID().equals(getResources().getString(R.string.clave_conexionDemo)))
						{
							txtUsuario.setText(getResources().getString(R.string.clave_conexionDemo_Usuario));
							txtPassword.setText(getResources().getString(R.string.clave_conexionDemo_Usuario));
							txtUsuario.setEnabled(false);
							txtUsuario.setFocusable(false);
							txtPassword.setEnabled(false);
							txtPassword.setFocusable(false);
						}
						else
						{
							txtUsuario.setText("");
							txtPassword.setText("");
							txtUsuario.setEnabled(true);
							txtUsuario.setFocusableInTouchMode(true);
							txtPassword.setEnabled(true);
							txtPassword.setFocusableInTouchMode(true);
						}
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
        });
		
		btnLog.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				try
				{
					// Both empty-field cases throw into the single catch below, which shows the
					// message as a toast. The login starts only when both fields differ from the
					// empty resource string.
					if(txtUsuario.getText().toString().compareTo(getResources().getString(R.string.texto_vacio)) == 0)
					{
						throw new Exception(getResources().getString(R.string.adv_login_User));
					}
					else if(txtPassword.getText().toString().compareTo(getResources().getString(R.string.texto_vacio)) == 0)
					{
						throw new Exception(getResources().getString(R.string.adv_login_Pass));
					}
					else
					{
						get_DatosSAP();
					}
				}
				catch(Exception errorLoginUser)
				{
					mostrarMensaje(errorLoginUser.getMessage(),
							getResources().getInteger(R.integer.keyNum_duracionMsg_Largo));
				}
			}
		});
		
		btnInfoProvide.setOnClickListener(new Button.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				try
				{
					Intent intent = new Intent(getApplicationContext(), 
							PantallaInfoWeb.class);
					// The extra's key is a string resource and its value an integer resource, both
					// read here and passed unchanged to PantallaInfoWeb.
					intent.putExtra(getResources().getString(R.string.KeyIntent_Web_URL), 
							getResources().getInteger(R.integer.keyNum_web_Provide));
					startActivity(intent);
				}
				catch(Exception e)
				{
					mostrarMensaje(getResources().getString(R.string.error_abrir_InfoProvide),
							getResources().getInteger(R.integer.keyNum_duracionMsg_Largo));
				}
			}
        });
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread. Each branch closes the progress dialog. On success the payslip screen starts
	 * without this one finishing, so back returns here.
	 */
	private Handler handler = new Handler()
	{
		@Override
        public void handleMessage(Message msg)
		{
			 // Respuesta correcta del login
			 if(msg.what == msgLoginCorrecto)
			 {
				 Intent intent = new Intent(PantallaLogon.this, 
						 PantallaNominas.class);
				 startActivity(intent);
				 ventanaProgressDialog.cancel();
			 }
			 // Error 1 en el login
			 else if(msg.what == msgErrorEnLogin)
			 {
				 mostrarMensaje(getResources().getString(R.string.error_Login_Login), 
						 getResources().getInteger(R.integer.keyNum_duracionMsg_Largo));
				 ventanaProgressDialog.cancel();
			 }
			 // Error 2 en el login
			 else if(msg.what == msgTimeOut)
			 {
				 mostrarMensaje(getResources().getString(R.string.error_login_timeout),
						 getResources().getInteger(R.integer.keyNum_duracionMsg_Largo));
				 ventanaProgressDialog.cancel();
			 }
        }
	};
	/**
	 * Inflates the progress layout and starts the login thread. It then builds and shows the
	 * progress dialog that the handler later closes.
	 */
	private void get_DatosSAP()
	{
		// obtenemos una instancia del inflador
		LayoutInflater inflater = getLayoutInflater();
		// Obtenemos el layout, su título y el cuadro de texto dentro del layout
		layoutProgressDialog = inflater.inflate(
				R.layout.ventanacargardatossap,
				(ViewGroup)findViewById(R.id.rltLayoutVentanaCargaDatosSAP));
		TextView txtMensajeCarga = (TextView)layoutProgressDialog.findViewById(R.id.textoCargaDatosSAP);
		txtMensajeCarga.setText(getResources().getString(R.string.texto_conexionSAP_progressLogin));
		myFormat.formatear_TipoLetra(txtMensajeCarga, FormatoAux.GILL);
		
	    Thread unThread = new Thread(new Runnable()
	    {
	      public void run()
	      {
	    	 try
	         {
	    		 String user;
	    		 String pass;
	    		 // Comprobamos si estamos logueando con la conexión DEMO
	    		 if(txtUsuario.getText().toString().compareTo(getResources().getString(R.string.clave_conexionDemo_Usuario)) == 0)
	    		 {
	    			 user = getResources().getString(R.string.clave_conexionDemo_User);
	    			 pass = getResources().getString(R.string.clave_conexionDemo_Pass);
	    		 }
	    		 else
	    		 {
	    			 user = txtUsuario.getText().toString();
	    			 pass = txtPassword.getText().toString();
	    		 }
	    		 
				 // The boolean result is discarded; reaching the next line without an exception is
				 // what counts as a successful login.
				 validar_LoginUser(user, pass, conexionSelecionada);
				 handler.sendEmptyMessage(msgLoginCorrecto);
	         }
			 catch(SocketTimeoutException errorConexionTimeOut)
			 {
		         handler.sendEmptyMessage(msgTimeOut);
			 }
	         catch (Exception errorLogin)
	         {
	        	 handler.sendEmptyMessage(msgErrorEnLogin);
	         }
	      }
	    });
	    unThread.start();
	    
		// Asociamos el layout inflado a la alerta
		builderProgressDialog = new AlertDialog.Builder(this);
		builderProgressDialog.setView(layoutProgressDialog);
		
		// Creamos el AlertDialog, le asociamos un título y lo mostramos
		ventanaProgressDialog = builderProgressDialog.create();
		ventanaProgressDialog.setTitle(getResources().getString(R.string.titulo_ventana_ConexionSAP));
		ventanaProgressDialog.show();
	}
	
	

	// Tenemos que seleccionar una nueva conexión de Base de datos
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only positive result codes reload the connections and the spinner. Zero or negative
		// codes, including the platform's RESULT_OK (-1) and RESULT_CANCELED (0), close this
		// screen.
		if(resultCode > 0)
		{
			inicializar_Variables();
			setAdapter_SpinnerConexiones();
		}
		else
		{
			finish();
		}
	}
	
	/**
	 * Builds a SOAP connection from the selected connection's data and credentials. Before the
	 * login call it stores the user, the authentication and the connection in the shared
	 * Conexion_Seleccionada, so these are recorded even when the login then fails.
	 */
	private boolean validar_LoginUser(String user, String pass, ConexionBD_SAP datos_conexionSAP) throws Exception
	{
		try
		{
		 Conexion_SOAP myConexionSOAP = new Conexion_SOAP(this);
		 myConexionSOAP.obtenerDatos_ConexionSAP(datos_conexionSAP);
		 myConexionSOAP.setAutentificacionUser(user, pass);
		 
		 // Recogemos el dato del usuario y la autentificación en cada conexión
		 myConexion.setUser(user);
		 myConexion.setAutentificacionUser(myConexionSOAP.getAutentificacionUser());
		 
		 myConexion.setConexion(myConexionSOAP);
		 return myConexionSOAP.getLoginUserSAP(user, pass);
		}
		catch(Exception errorLogin)
		{
			// Rethrown as it is, so the caller's timeout catch sees a SocketTimeoutException.
			throw errorLogin;
		}
	}
	/**
	 * The duration goes straight to Toast.makeText, so the resource integers must be valid Toast
	 * lengths.
	 */
	private void mostrarMensaje(String mensaje, Integer duracion)
   {
	    Toast.makeText(getApplicationContext(), 
	    		mensaje, duracion)
	        .show();
   }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        boolean events = false;
        // Returning true consumes the back key, so the platform's default finish does not happen
        // and the exit dialog decides instead.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode())
        {
        	ventana_TerminarAplicacion();
        	events = true;
        }
        else
        {
        	events = super.onKeyDown(keyCode, event);
        }
        return events;
	}
	private void ventana_TerminarAplicacion()
	{
		AlertDialog.Builder advTerminarAplicacion = new AlertDialog.Builder(this);
		advTerminarAplicacion.setMessage(getResources().getString(R.string.adv_SalirAplicacion))
               .setCancelable(false)
               .setPositiveButton(getResources().getString(R.string.texto_confirmar_Si), 
            		   new AlertDialog.OnClickListener() {
            	   	           public void onClick(DialogInterface dialog, int id) {
		         		// WiFi is turned off only if this app turned it on. A failure to
		         		// disconnect shows a message but still finishes the screen.
		         		if(conexionWIFIapp)
		         		{
		         			try
		         			{
		         				netConexiones.desconectarWIFI();
		         			}
		         			catch(Exception errorDesconexionWIFI)
		         			{
		         				mostrarMensaje(errorDesconexionWIFI.getMessage(), 
		         						getResources().getInteger(R.integer.keyNum_duracionMsg_Largo));
		         			}
		         		}
		         		
	                		PantallaLogon.this.finish();
	                }
               })
               .setNegativeButton(getResources().getString(R.string.texto_confirmar_No), 
            		   new AlertDialog.OnClickListener() {
            	   	           public void onClick(DialogInterface dialog, int id) {
	                		// Cancelling only closes the dialog and leaves the login screen open.
	                		dialog.cancel();
	                }
               });
		
		advTerminarAplicacion.show();
	}
}
