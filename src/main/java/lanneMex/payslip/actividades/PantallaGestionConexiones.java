/*
 * Lists the stored SAP connections held by the Datos_BD singleton and lets the user create, edit,
 * delete or mark one as favourite. onCreate runs a fixed chain: find views, load and count
 * connections, build the adapter, attach listeners, then fill the list. Tapping a row stores the
 * connection in conexionSeleccionada and opens a menu whose text is kept in itemsOpcionesConexion,
 * so the action handler can map the tap back to an action. After each change (return from the
 * detail screen, delete, new favourite) the adapter is rebuilt from scratch and refilled.
 */
package lanneMex.payslip.actividades;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lanneMex.payslip.auxiliares.FormatoAux;
import lanneMex.payslip.basededatos.Datos_BD;
import lanneMex.payslip.conexiones.ConexionBD_SAP;

public class PantallaGestionConexiones extends Activity {

	
	// Objetos Gráficos 
	
	private TextView tituloGestionConex; 
	
	private ListView viewListaConexiones;
	/**
	 * setLista_Conexiones reassigns this to a new sorted copy, so the rows shown are the ones
	 * added through m_adapter.add.
	 */
	private ArrayList<ConexionBD_SAP> m_locals;
	private ListAdapter_Conexiones m_adapter;
	
	private Button btnCrearConexion; 
	/**
	 * Holds the last menu shown, which may be the shorter demo menu; get_AccionSeleccionada
	 * indexes into it.
	 */
	private CharSequence[] itemsOpcionesConexion;
	
	
	// Otros Objetos
	
	private FormatoAux myFormat;
	/**
	 * Reassigned from Datos_BD.getInstance() after every database write.
	 */
	private Datos_BD datos_BD; 
	private List<ConexionBD_SAP> myListaConexiones;
	/**
	 * Set on each row tap and read later by the menu, favourite, edit and delete handlers.
	 */
	private ConexionBD_SAP conexionSeleccionada;
	
 

	/** Called when the activity is first created. */
@Override
public void onCreate( Bundle savedInstanceState ) {
	super.onCreate( savedInstanceState );
	setContentView( R.layout.pantallaconexiones );
	
	// Must run before inicializar_Variables, which enables or disables btnCrearConexion.
	get_Vistas();
	
	inicializar_Variables();
	
	// The adapter must exist before setLista_Conexiones, which adds rows to it.
	setAdapter_ListasConexiones();
	setListener_ListasConexiones();
	
	setListener_Botones();
	
	setLista_Conexiones();
}
 

 

private void get_Vistas	() { 
	 	
	tituloGestionConex	=	(TextView) 	findViewById( R.id.labelConexionesTitulo );
	btnCrearConexion 	=	(Button) 	findViewById( R.id.btnConexionesNueva );
		
	viewListaConexiones	=	(ListView) 	findViewById( R.id.listaConexiones );
	
	// Also creates myFormat, which the adapter's getView uses, so it has to run before any row is
	// drawn.
	set_formatoTextos();
}

private void set_formatoTextos() {
	myFormat = new FormatoAux(this);
	
	// A font failure is swallowed and the texts keep their default typeface.
	try {
		myFormat.formatear_TipoLetra(tituloGestionConex,	FormatoAux.GILLBOLD );
		myFormat.formatear_TipoLetra(btnCrearConexion,		FormatoAux.GILL ); 
	}
	catch (Exception error) {}
}

private void inicializar_Variables() {
	datos_BD = Datos_BD.getInstance();
	myListaConexiones = datos_BD.get_AllConexionSAP();
	
	// With exactly one connection stored, the demo connection is made favourite and the list is
	// read again so the new flag is shown.
	if (myListaConexiones.size() == 1) {
		set_ConexionDemo_Favorita();
		
		myListaConexiones = datos_BD.get_AllConexionSAP();
	}
	
	// The button is disabled only when the count equals the maximum exactly: with a maximum of 5,
	// five connections disable it and four enable it.
	if (datos_BD.getNumConexiones() == getResources().getInteger(R.integer.keyNum_maxConexiones) )
		btnCrearConexion.setEnabled(false);
	else
		btnCrearConexion.setEnabled(true);
}
	
private void setListener_ListasConexiones () {
	viewListaConexiones.setOnItemClickListener( new AdapterView.OnItemClickListener() {
		 
	        public void onItemClick(AdapterView< ? > parent, View view, final int posicion, long id) {
	             
	        	// Collections.sort in setLista_Conexiones sorts this list in place, and rows are
	        	// added in that order, so row N on screen is element N here.
	        	conexionSeleccionada = myListaConexiones.get(posicion);
	            
	            AlertDialog.Builder builderMenu = new AlertDialog.Builder( PantallaGestionConexiones.this );
				builderMenu.setTitle( getResources().getString( R.string.texto_opcionesConexion ) ); 
	 
				// Also saved in itemsOpcionesConexion for use when an item is tapped.
				CharSequence[] items = get_ItemsMenu_Conexion();
	            	            
				builderMenu.setItems(items, new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int itemPosition) {
				    	 
				    	 // itemPosition indexes the menu shown, not the full option list.
				    	 get_AccionSeleccionada(itemPosition);  
				     }
				});
				
	            builderMenu.show();
	        }


	});
}
	 
private void setListener_Botones() { 
 btnCrearConexion.setOnClickListener( new View.OnClickListener() {  
			public void onClick(View v) {
				Intent intent = new Intent( PantallaGestionConexiones.this, PantallaDetallesConexion.class );
				
				// The create flag set to true tells the detail screen to start a new connection;
				// its result arrives in onActivityResult.
				intent.putExtra(getResources().getString(R.string.KeyIntent_Conexiones_Crear), true 	);
				
				startActivityForResult(intent, getResources().getInteger(R.integer.keyNum_intent_requestCode) );
			} 
		}); 
}	
	
private void setAdapter_ListasConexiones() {
	m_locals = new ArrayList<ConexionBD_SAP>();
	// Each call builds a fresh empty list and adapter, so refilling after a change does not
	// duplicate rows.
	m_adapter = new ListAdapter_Conexiones(this, R.id.listaConexiones, m_locals );
		
	viewListaConexiones.setAdapter( m_adapter );
}
 
private void setLista_Conexiones() {
	m_locals = new ArrayList<ConexionBD_SAP>();
 
	// Sorts by the natural order of ConexionBD_SAP.
	Collections.sort( myListaConexiones );
	
	m_locals.addAll( myListaConexiones );
	
	boolean esCorrecto = m_locals != null; 
	// An empty list adds no rows, but notifyDataSetChanged still refreshes the now empty view.
	esCorrecto =  esCorrecto & m_locals.size() > 0;
	
	if ( esCorrecto == true ) {
		for ( ConexionBD_SAP elemtListConex : m_locals )
			m_adapter.add( elemtListConex );
	}
	
	m_adapter.notifyDataSetChanged();
}



private void ventana_ConfirmarEliminarConexion()	{
	AlertDialog.Builder advEliminarConexion = new AlertDialog.Builder( 
										PantallaGestionConexiones.this );
	advEliminarConexion.setMessage( 
					getResources().getString( R.string.adv_conexion_ConfirmarEliminar ) )
		       .setCancelable(false)
		       .setPositiveButton( 
		    		   getResources().getString( R.string.texto_confirmar_Si ), 
		    		   new DialogInterface.OnClickListener() {
		           
		           public void onClick(DialogInterface dialog, int id) {  	
		        	  
	        		   try {
	        			   // If the database reports no deletion, nothing changes and no message
	        			   // is shown.
	        			   if ( eliminarConexion( conexionSeleccionada ) ) {
	        				   
	        				    mostrarMensaje( 
	        				    		getResources().getString( R.string.msg_conexion_Eliminada ), 
		        				    		getResources().getInteger( R.integer.keyNum_duracionMsg_Corto ) );
	        				    
	        				    // Deleting the favourite hands the flag to the demo connection.
	        				    if ( conexionSeleccionada.getEsFavorita() )
	        				    	 set_ConexionDemo_Favorita();	
	        				    
	        				   	// Reloads the list and sets the create button again, as after the
	        				   	// detail screen, so a delete at the maximum enables it.
	        				   	inicializar_Variables();
								
								// Rebuilding the adapter drops the deleted row before the list is
								// refilled.
								setAdapter_ListasConexiones();
								setLista_Conexiones();
	        				}
	        			   
	        		   }
	        		   catch ( Exception errorEliminarConexion ) { 
	        			   // Any failure while deleting is only reported as a short toast with its
	        			   // message.
	        			   mostrarMensaje( errorEliminarConexion.getMessage(),
	        					   getResources().getInteger( R.integer.keyNum_duracionMsg_Corto ) );
	        		   }
	        		} 
		           }).setNegativeButton( 
		        		   getResources().getString( R.string.texto_confirmar_No ), 
		        		   new DialogInterface.OnClickListener() {
	           
	           public void onClick( DialogInterface dialog, int id) {
	                // Closes the dialog without deleting.
	                dialog.cancel();
	           }
	       });
       
		advEliminarConexion.show();
}
	
@Override
protected void onActivityResult ( int requestCode, int resultCode, Intent data ) {
	// Only a result whose code equals the request code triggers a reload; any other result leaves
	// the list as it is.
	if ( resultCode == requestCode ) { 
		// A favourite deleted on the detail screen hands the flag to the demo connection.
		if ( data.getBooleanExtra( getResources().getString( R.string.KeyIntent_Conexiones_FavoritaEliminada ), false ) )
			set_ConexionDemo_Favorita();
		// Reloads the connections and rechecks the limit before rebuilding the list.
		inicializar_Variables();
		setAdapter_ListasConexiones();
		setLista_Conexiones();
	}
}
	
@Override
public boolean onKeyDown( int keyCode, KeyEvent event ) {
	boolean resultado = true;
	
	// Other keys fall through to the default handling.
	if (keyCode == KeyEvent.KEYCODE_BACK) { 
		Intent resultadoActivity = new Intent( this.getApplicationContext(), PantallaLogon.class );
		
		// The request code is handed back to the caller as result on back; the Intent names
		// PantallaLogon as its target, but setResult only delivers it to whoever started this screen.
		setResult( getResources().getInteger(R.integer.keyNum_intent_requestCode), resultadoActivity );
		finish();
	}
	else
		resultado = super.onKeyDown( keyCode, event );
	
	return resultado;
}


private CharSequence[] get_ItemsMenu_Conexion () {

	// The demo connection is recognised by comparing its ID with the resource key and gets the
	// shorter option array.
	if ( 	conexionSeleccionada.getID().compareTo(
			getResources().getString( R.string.clave_conexionDemo ) ) == 0 )
		itemsOpcionesConexion = getResources().getStringArray( R.array.opciones_conexionesDemo );
	else
		itemsOpcionesConexion = getResources().getStringArray( R.array.opciones_conexiones );
	
	return itemsOpcionesConexion;
}

private void get_AccionSeleccionada (int opcion) {
	// The full option array fixes the action numbering: 0 favourite, 1 edit, 2 delete.
	String []	opcionesConexion = getResources().getStringArray( R.array.opciones_conexiones );  
	int numItem = 0;						 
	 
	// posicion de la opcion elegida dentro del menu completo de conexiones
	for ( String opciones : opcionesConexion ) {
		// The tapped text is matched against the full array. If the demo menu's first item equals
		// the second full item, numItem ends at 1, which means edit. With no match, numItem equals
		// the array length and no case runs.
		if ( 	itemsOpcionesConexion[opcion].toString().compareTo( opciones ) == 0  )
			break; 
		else numItem++;
	}
		
	switch (numItem) {
	
		case 0: // marcar como favorita
	    	set_ConexionFavorita( conexionSeleccionada.getID() );
	    	// Rebuilds the list so the favourite icon moves to the new row.
	    	setAdapter_ListasConexiones();
	    	setLista_Conexiones();
			break;
			
	    case 1: // editar
			// The detail screen is opened in edit mode with the selected ID; its result returns
			// through onActivityResult.
			Intent intent = new Intent( this, PantallaDetallesConexion.class );
			intent.putExtra(getResources().getString(R.string.KeyIntent_Conexiones_Crear), false );
			intent.putExtra(getResources().getString(R.string.KeyIntent_Conexiones_Editar), 
																		conexionSeleccionada.getID() );
				
			startActivityForResult(intent, getResources().getInteger(R.integer.keyNum_intent_requestCode) );
			break;
			
	    case 2: // eliminar
	    	// Deletion happens only after the user confirms.
	    	ventana_ConfirmarEliminarConexion();
	    	break;
	  }
}

/**
 * The favourite flag is set in memory on every loaded connection, true for the chosen ID and false
 * for all others, but only the chosen one is written to the database.
 */
private void set_ConexionFavorita( String idConexionFavorita ) {
	for ( ConexionBD_SAP conexion : myListaConexiones ) {
		if ( conexion.getID().compareTo(idConexionFavorita) == 0 ) { 
			conexion.setEsFavorita( true );
			
			try {
				datos_BD.set_ConexionFavorita_BD( getApplicationContext() , conexion.getID() );
				// The singleton is fetched again after the write.
				datos_BD = Datos_BD.getInstance();
			}
			catch ( Exception errorGuardarFavorito ) { 
				mostrarMensaje( errorGuardarFavorito.getMessage(), 
						getResources().getInteger( R.integer.keyNum_duracionMsg_Corto ) );
			}
		}
		else conexion.setEsFavorita( false );
	}
}

private void set_ConexionDemo_Favorita() {
	try {
		// The demo connection's ID comes from the database layer, not from the loaded list.
		datos_BD.set_ConexionFavorita_BD( getApplicationContext() , datos_BD.get_ConexionSAP_Demo().getID() );
		datos_BD = Datos_BD.getInstance();
	}
	catch ( Exception errorGuardarFavorito ) { 
		mostrarMensaje( errorGuardarFavorito.getMessage(), 
				getResources().getInteger( R.integer.keyNum_duracionMsg_Corto ) );
	}
}

/**
 * Returns true only when the database layer reports the row removed. Any exception is rethrown as
 * a plain Exception that carries only the message.
 */
private boolean eliminarConexion ( ConexionBD_SAP conexionSAP_Eliminar )	throws Exception {
	try { 
		boolean seHaEliminado = false; 
		
		if ( datos_BD.eliminar_ConexionSAP(this.getApplicationContext(), conexionSAP_Eliminar) ) {
			datos_BD = Datos_BD.getInstance();
			seHaEliminado = true; 
		}
		
		return seHaEliminado;
	}
	catch ( Exception errorEliminar ) {  
		throw new Exception ( errorEliminar.getMessage() ); 
	}
}

private void mostrarMensaje( String mensaje, Integer duracion ) {
	// The duration comes from an integer resource and is passed straight to Toast.
	Toast toast = Toast.makeText( getApplicationContext(), mensaje, duracion );
	toast.show();
}


// ADAPTER de Lista SAP (para modelar el layout de la lista)
private class ListAdapter_Conexiones extends ArrayAdapter<ConexionBD_SAP> {
	
    /**
     * This is the same list passed to super, so items.get(position) matches what ArrayAdapter
     * holds.
     */
    private ArrayList<ConexionBD_SAP> items;
 

    public ListAdapter_Conexiones( Context context, int textViewResourceId, ArrayList<ConexionBD_SAP> items ) {
	        super( context, textViewResourceId, items );
	        this.items = items;
	}
	 
	
/* Override the getView method which convert the xml rows into the list view */

@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
        View vistaFilaLista = convertView;
        
        // Recycled row views are reused; a new row is inflated only when none is offered.
        if ( vistaFilaLista == null ) {
            LayoutInflater vi = ( LayoutInflater ) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            vistaFilaLista = vi.inflate( R.layout.rowlistaconexiones, null );
        }
       
        /* Buscar el item de la lista en la correspondiente posicion del items ArrayList */
        
        ConexionBD_SAP elementoFilaLista = items.get( position ); 
       
        /* Obtener las vistas de los campos y rellenar con lo contenido en el item correspondiente. */
       
        if ( elementoFilaLista != null ) {
           
            ImageView imagenConexionFavorita =	(ImageView) 	vistaFilaLista.findViewById( R.id.imagenListaConexiones );
            
        	TextView textoID =					(TextView) 		vistaFilaLista.findViewById( R.id.textoListaConexionID );
        	TextView textoDescripcion = 		(TextView) 		vistaFilaLista.findViewById( R.id.textoListaConexionDescripcion ); 
        	
        	TextView txtHost = 					(TextView) 		vistaFilaLista.findViewById( R.id.labelListaConexionHost );
        	TextView textoHost = 				(TextView) 		vistaFilaLista.findViewById( R.id.textoListaConexionHost );
        	
       
            // formato de los textos
            myFormat.formatear_TipoLetra(textoID, FormatoAux.GILL);
            myFormat.formatear_TipoLetra(textoDescripcion, FormatoAux.GILL);
          
            myFormat.formatear_TipoLetra(txtHost, FormatoAux.GILL);
            myFormat.formatear_TipoLetra(textoHost, FormatoAux.GILL);
            
			// Each child view is null-checked, so a row layout without one still binds the other
			// fields.
			if( imagenConexionFavorita != null )  {
				if ( elementoFilaLista.getEsFavorita() )
					imagenConexionFavorita.setImageDrawable( 
							getResources().getDrawable( R.drawable.imagen_listaconexiones_favorito ) );
				else
					imagenConexionFavorita.setImageDrawable(
							getResources().getDrawable( R.drawable.imagen_listaconexiones_nofavorito ) );
			}   
        
            if( textoID != null ) 
            	textoID.setText( elementoFilaLista.getID() );            
           
            if ( textoDescripcion != null ) 
				textoDescripcion.setText( elementoFilaLista.getDescripcion() );

            if ( textoHost != null ) {
            	// The demo row shows a fixed user text in place of its host.
            	if ( elementoFilaLista.getID().compareTo(
            			getResources().getString( R.string.clave_conexionDemo ) ) == 0 )
            		textoHost.setText( getResources().getString( R.string.clave_conexionDemo_Usuario ));
            	else
                	textoHost.setText( elementoFilaLista.getHost() );
            }
        }
       
        return vistaFilaLista;
    }
	   
 }


}
