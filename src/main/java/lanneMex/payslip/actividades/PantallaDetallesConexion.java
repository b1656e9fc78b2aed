package lanneMex.payslip.actividades;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import lanneMex.payslip.auxiliares.FormatoAux;
import lanneMex.payslip.basededatos.Datos_BD;
import lanneMex.payslip.conexiones.ConexionBD_SAP;

public class PantallaDetallesConexion extends Activity {
	
	private Datos_BD datos_BD;
	private TextView texto_titulo_Conexion;
	private TextView texto_IDConexion;
	private TextView texto_DescripcionConexion;
	private TextView texto_MandanteConexion;
	private TextView texto_PuertoConexion;
	private TextView texto_URLConexion;
	private EditText text_IDConexion;
	private EditText text_DescripcionConexion;
	private EditText text_MandanteConexion;
	private EditText text_PuertoConexion;
	private EditText text_URLConexion;
	private Button btn_guardarConexion;
	private Button btn_eliminarConexion;
	private boolean esCrearConexion;
    private FormatoAux myFormat;
    private String idConexionSeleccionada;
    private ConexionBD_SAP datosConexionSAP;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the views must exist before inicializar_Variables clears them, and
        // get_DatosIntent must set esCrearConexion and datosConexionSAP before the listeners and
        // set_Vistas use them.
        setContentView(R.layout.pantalladetallesconexion);
        get_Vistas();
        inicializar_Variables();
        get_DatosIntent(); //Datos con la info necesaria para editar (conexión)
        setListener_Botones();
        set_Vistas();
    }
    
    private void get_Vistas()
    {
    	texto_titulo_Conexion = (TextView) findViewById(R.id.labelConexionEditarCabecera);
    	texto_IDConexion = (TextView) findViewById(R.id.labelConexionEditarID);
    	texto_DescripcionConexion = (TextView) findViewById(R.id.labelConexionEditarDescrip);
    	texto_MandanteConexion = (TextView) findViewById(R.id.labelConexionEditarMandante);
    	texto_PuertoConexion = (TextView) findViewById(R.id.labelConexionEditarPuerto);
    	texto_URLConexion = (TextView) findViewById(R.id.labelConexionEditarHost);
    	
    	text_IDConexion = (EditText) findViewById(R.id.textoConexionEditarID);
    	text_DescripcionConexion = (EditText) findViewById(R.id.textoConexionEditarDescripcion);
    	text_MandanteConexion = (EditText) findViewById(R.id.textoConexionEditarMandante);
    	text_PuertoConexion = (EditText) findViewById(R.id.textoConexionEditarPuerto);
    	text_URLConexion = (EditText) findViewById(R.id.textoConexionEditarHost);
    	
    	btn_guardarConexion = (Button) findViewById(R.id.btnConexionEditarGuardar);
    	btn_eliminarConexion = (Button) findViewById(R.id.btnConexionEditarEliminar);
    	
    	set_formatoTextos();
    }
    
    /**
     * Aplica el formato de texto a las vistas de la pantalla. Los errores al aplicar el formato se ignoran.
     */
    private void set_formatoTextos()
    {
    	// The formatter keeps this Activity so it can load the typefaces.
    	myFormat = new FormatoAux(this);
    	try
    	{
    		//Titulo en negrita:
    		myFormat.formatear_TipoLetra(texto_titulo_Conexion, FormatoAux.GILLBOLD);
	    	
	    	myFormat.formatear_TipoLetra(texto_IDConexion, FormatoAux.GILL);
	    	myFormat.formatear_TipoLetra(texto_DescripcionConexion, FormatoAux.GILL);
	    	myFormat.formatear_TipoLetra(texto_MandanteConexion, FormatoAux.GILL);
	    	myFormat.formatear_TipoLetra(texto_PuertoConexion, FormatoAux.GILL);
	    	myFormat.formatear_TipoLetra(texto_URLConexion, FormatoAux.GILL);
	    	
	    	myFormat.formatear_TipoLetra(text_IDConexion, FormatoAux.GILL);
	    	myFormat.formatear_TipoLetra(text_DescripcionConexion, FormatoAux.GILL);
	    	myFormat.formatear_TipoLetra(text_MandanteConexion, FormatoAux.GILL);
	    	myFormat.formatear_TipoLetra(text_PuertoConexion, FormatoAux.GILL);
	    	myFormat.formatear_TipoLetra(text_URLConexion, FormatoAux.GILL);
	    	
	    	myFormat.formatear_TipoLetra(btn_guardarConexion, FormatoAux.GILL);
	    	myFormat.formatear_TipoLetra(btn_eliminarConexion, FormatoAux.GILL);
	    	
    	}catch(Exception errorFormato)
    	{}
    }
    
    private void inicializar_Variables()
    {
    	datos_BD = Datos_BD.getInstance();
    	// Edit mode is the default. It stays that way unless the intent explicitly asks to create.
    	esCrearConexion = false;
    	// Needs the views already looked up by get_Vistas, or the field references would still be
    	// null.
    	set_CamposVistas();
    }
    
    private void set_Vistas()
    {
    	//si no es crear conexión, se está editando. Pone el título en pantalla.
    	if(!esCrearConexion)
    	{
    		texto_titulo_Conexion.setText(getResources().getString(R.string.titulo_pantalla_EditarConexion));
    		// If the lookup returned no connection, the exception is swallowed. The edit screen
    		// then shows the empty fields set earlier.
    		try
    		{
    			//Recupero cada atributo para ponerlo en su respectiva vista de la pantalla.
    			text_IDConexion.setText(datosConexionSAP.getID());
    			text_DescripcionConexion.setText(datosConexionSAP.getDescripcion());
					// The client, port and host are shown with String.valueOf, so a null value
					// appears as the text "null".
					text_MandanteConexion.setText(String.valueOf(datosConexionSAP.getMandante()));
					text_PuertoConexion.setText(String.valueOf(datosConexionSAP.getPuerto()));
					text_URLConexion.setText(String.valueOf(datosConexionSAP.getHost()));
    		}catch(Exception error_MapearDatos)
    		{
    		}
    	}
    	else 
    	{
    		//si es crear conexión, lleno el título.
    		texto_titulo_Conexion.setText(getResources().getString(R.string.titulo_pantalla_CrearConexion));
    		//Establezco el contenido de los campos vacíos.
    		set_CamposVistas();
    	}
    }
    
    /**
     * Consulta los datos de la conexión seleccionada, según el id de la conexión.
     */
    private void get_DatosIntent()
    {
    	//Identifica si es editar o crear conexión. De ser editar, obtiene los datos de la conexión por ID.
    	esCrearConexion = getIntent().getBooleanExtra(getResources().getString(R.string.KeyIntent_Conexiones_Crear), esCrearConexion);
    	if(!esCrearConexion)
    	{
    		// The connection id comes only from the edit key. It is used unchanged for the
    		// database lookup.
    		idConexionSeleccionada = getIntent().getStringExtra(getResources().getString(R.string.KeyIntent_Conexiones_Editar));
    		
    		datosConexionSAP = datos_BD.get_ConexionSAP_byID(idConexionSeleccionada);
    		//No se puede cambiar el ID
    		text_IDConexion.setEnabled(false);
    		// The ID is the key used to edit the stored connection, so it is locked in edit mode
    		// to keep the edit pointed at the same record.
    		text_IDConexion.setFocusable(false);
    	}else
    	{
    		//Se desactiva el botón de eliminar en caso de que sea crear conexión.
    		btn_eliminarConexion.setEnabled(false);
    	}
    }
    
    /**
     * Asigna los listeners a cada uno de los botones.
     */
    private void setListener_Botones()
    {
    	btn_eliminarConexion.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ventana_ConfirmarEliminarConexion();
			}
		});
    	btn_guardarConexion.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) 
			{
				try
				{
					//Recoge los datos introducidos en pantalla.
					datosConexionSAP = set_DatosConexion_BD();
					boolean guardadoExito = false;
					// Edit replaces the existing record and create inserts a new one. The mode was
					// fixed in get_DatosIntent.
					if(!esCrearConexion)
						guardadoExito = editarConexion(datosConexionSAP);
					else
						guardadoExito = guardarConexion(datosConexionSAP);
					
					if(guardadoExito)
					{
						mostrarMensaje(getResources().getString(R.string.msg_conexion_Guardada),
								getResources().getInteger(R.integer.keyNum_duracionMsg_Corto));
						
						Intent resultadoActivity = new Intent(getApplicationContext(),PantallaGestionConexiones.class);
						// The request code as result tells PantallaGestionConexiones that the list
						// changed. The screen closes only when the save succeeded.
						setResult(
								getResources().getInteger(R.integer.keyNum_intent_requestCode),
								resultadoActivity);
						finish();
						
					}else
						mostrarMensaje(getResources().getString(R.string.adv_conexion_NoGuardada),
								getResources().getInteger(R.integer.keyNum_duracionMsg_Corto));
				}catch(Exception errorGuardarConexion)
				{
					// Shows the message from the wrapped exception. A null message gives an empty
					// toast.
					mostrarMensaje(errorGuardarConexion.getMessage(),
							getResources().getInteger(R.integer.keyNum_duracionMsg_Corto));
				}
			}
		});
    }
    
    /**
     * Muestra una ventana de confirmación para validar que es correcto eliminar la conexión seleccionada. Si es confirmado, elimina la conexión.
     * Si se cancela, no se ejecuta ninguna acción.
     */
    private void ventana_ConfirmarEliminarConexion() {
    	AlertDialog.Builder advEliminarConexion = new AlertDialog.Builder(this);
    	advEliminarConexion.setMessage(getResources().getString(R.string.adv_conexion_ConfirmarEliminar))
    		.setCancelable(false)
    		.setPositiveButton(getResources().getString(R.string.texto_confirmar_Si), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				try
    				{
    					// When the delete returns false, there is no message and the screen stays
    					// open.
    					if(eliminarConexion(datosConexionSAP))
				    	{
				    		mostrarMensaje(getResources().getString(R.string.msg_conexion_Eliminada),
				    				getResources().getInteger(R.integer.keyNum_duracionMsg_Corto));
				    		
				    		//Datos necesarios para modificar los componentes de la lista de conexiones en caso haya una conexión favorita eliminada.
									Intent resultadoActivity = new Intent(getApplicationContext(),PantallaGestionConexiones.class);
									// Tells the list whether the removed connection was the
									// favourite, so it can update the favourite shown.
									if(datosConexionSAP.getEsFavorita())
										resultadoActivity.putExtra(
												getResources().getString(R.string.KeyIntent_Conexiones_FavoritaEliminada), true);
									else 
										resultadoActivity.putExtra(
												getResources().getString(R.string.KeyIntent_Conexiones_FavoritaEliminada), false);
									// Same result code as a successful save.
									setResult(
											getResources().getInteger(R.integer.keyNum_intent_requestCode),
											resultadoActivity);
									finish();
				    	}
    				}
    				catch(Exception errorEliminarConexion)
    				{
    					mostrarMensaje(errorEliminarConexion.getMessage(),
    							getResources().getInteger(R.integer.keyNum_duracionMsg_Corto));
    				}
    			}
    		}).setNegativeButton(getResources().getString(R.string.texto_confirmar_No), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				dialog.cancel();
    			}
    		});
    	advEliminarConexion.show();
    }
    
    /**
     * Rellena el objeto de la conexión SAP según los datos ingresados en pantalla. Si hay una conexión seleccionada, conserva
     * su indicador de favorita en el objeto a guardar/editar.
     * */
    private ConexionBD_SAP set_DatosConexion_BD() throws Exception
    {
    	ConexionBD_SAP datosConexion;
    	try{
    		datosConexion = new ConexionBD_SAP(this);
    		datosConexion.setID(text_IDConexion.getText().toString());
    		datosConexion.setDescripcion(text_DescripcionConexion.getText().toString());
    		datosConexion.setMandante(text_MandanteConexion.getText().toString());
    		datosConexion.setPuerto(text_PuertoConexion.getText().toString());
    		datosConexion.setHost(text_URLConexion.getText().toString());
    		// Keeps the favourite flag of the connection being edited. New connections always
    		// start as not favourite.
    		if(datosConexionSAP!=null)
    			datosConexion.setEsFavorita(datosConexionSAP.getEsFavorita());
    		else datosConexion.setEsFavorita(false);
    		
    		return datosConexion;
    		
    	}catch(Exception errorObtenerDatos)
    	{
    		// Only the message survives; the exception type and stack trace are dropped before the
    		// caller shows it in a toast.
    		throw new Exception(errorObtenerDatos.getMessage());
    	}
    }
    
    /**
     * Guarda en la base de datos la conexión pasada por parámetro
     * @param conexionSAP_Guardar Conexión a guardar.
     */
    private boolean guardarConexion(ConexionBD_SAP conexionSAP_Guardar) throws Exception
    {
    	try
    	{
    		// Returns the database result. false means the connection was not stored, and the
    		// caller shows the not-saved warning.
    		return(datos_BD.guardar_ConexionSAP(getApplicationContext(), conexionSAP_Guardar));
    	}catch(Exception errorGuardar)
    	{
    		throw new Exception(errorGuardar.getMessage());
    	}
    }
    
    /**
     * Elimina la conexión en la base de datos pasada por parámetro.
     * @param conexionSAP_Eliminar Conexión a eliminar.
     */
    private boolean eliminarConexion(ConexionBD_SAP conexionSAP_Eliminar) throws Exception
    {
    	try{
			// The result decides whether the dialog closes the screen. The exception message is
			// rethrown for the toast.
			return(datos_BD.eliminar_ConexionSAP(getApplicationContext(), conexionSAP_Eliminar));
		}catch(Exception errorEliminar)
		{
			throw new Exception(errorEliminar.getMessage());
		}
    }
    
    /**
     * Reemplaza en la base de datos la conexión seleccionada por la conexión pasada por parámetro.
     * 
     * @param conexionSAP_Editar Objeto con la nueva información de la conexión seleccionada.
     * @throws Exception Genera una excepción si existe algún error durante este proceso.
     */
    private boolean editarConexion(ConexionBD_SAP conexionSAP_Editar) throws Exception
    {
    	try
		{
			// Editing looks up the record through the ID in the object, which the locked ID field
			// keeps unchanged.
			return(datos_BD.editar_ConexionSAP(getApplicationContext(), conexionSAP_Editar));
		}catch(Exception errorEditar)
		{
			throw new Exception(errorEditar.getMessage());
		}
    }
    
    /**
     * Vacía el contenido de cada uno de los campos de texto.
     */
    private void set_CamposVistas()
    {
    	// Each field gets the texto_vacio resource string. Create mode calls this twice, once from
    	// inicializar_Variables and again from set_Vistas.
    	text_IDConexion.setText(getResources().getString(R.string.texto_vacio));
    	text_DescripcionConexion.setText(getResources().getString(R.string.texto_vacio));
    	text_MandanteConexion.setText(getResources().getString(R.string.texto_vacio));
    	text_PuertoConexion.setText(getResources().getString(R.string.texto_vacio));
    	text_URLConexion.setText(getResources().getString(R.string.texto_vacio));
    }
    
    /**
     * Establece y muestra un mensaje en un Toast.
     * 
     * @param mensaje Mensaje a mostrar.
     * @param duracion Duración del mensaje.
     */
    private void mostrarMensaje(String mensaje, Integer duracion){
    	// The duration comes from an integer resource and is passed straight to Toast as its
    	// length value.
    	Toast.makeText(
    			getApplicationContext(),
    			mensaje,
    			duracion).show();
  }
    
    
}
