/*
 * Holds the settings of one SAP connection and checks each value as it is set, throwing an
 * exception whose message comes from the resources of the Context given to the constructor. That
 * Context is also read for the port width in setPuerto and for the demo key in compareTo.
 * compareTo orders connections as demo first, then favourites, then by ID.
 */
package lanneMex.payslip.conexiones;

import android.content.Context;

import java.util.Locale;

import lanneMex.payslip.actividades.R;

/*MODELO */

public class ConexionBD_SAP implements Comparable<ConexionBD_SAP> {
	
	//ATRIBUTOS
	private int id_BD;
	private String ID;
	private String Descripcion;
	private String Mandante;
	private String Puerto;
	private String Host;
	private boolean EsFavorita=false;
	/**
	 * Used as minimum lengths: setID and setMandante reject "AB" but accept "ABC".
	 */
	private final int max_caracteres_ID = 3;
	private final int max_caracteres_Mandante = 3;
	private Context myContext;
	
	//Constructor
    public ConexionBD_SAP(Context context ){
    	this.myContext=context;
    } 
	
	//GET DATOS
	public int get_idBD(){
		return id_BD;
	}
    
    public String getID(){
    	return ID;
    }
    
    public String getDescripcion(){
    	return Descripcion;
    }
    
    public String getMandante(){
    	return Mandante;
    }
    
    public String getPuerto(){
    	return Puerto;
    }
    
    public String getHost(){
    	return Host;
    }
    
    public Boolean getEsFavorita(){
    	return EsFavorita;
    }
    
    //SET DATOS
	public void set_idBD(int idBD){
		this.id_BD = idBD;
	}
	
	/**
	 * A null id throws a NullPointerException that passes out unchanged, and a short one throws
	 * the localized format message. An accepted ID is stored upper-cased in the default locale, so
	 * "dev" becomes "DEV".
	 */
	public void setID(String id) throws Exception{
		try{
			if ( id.length() < max_caracteres_ID ){
    			throw new Exception(myContext.getResources().getString(R.string.adv_conexion_FormatoID)) ;
    		}
   		} catch ( Exception e ) {
	    	throw e;
   		}
		this.ID = id.toUpperCase(Locale.getDefault());
	}
	
    /**
     * Null and empty text both end in the missing-data message, because the NullPointerException
     * from length() is caught as well.
     */
    public void setDescripcion(String newDescription) throws Exception{
    	try{
    		if ( newDescription.length() == 0 ){
    			throw new Exception();
    		}
    	} catch ( Exception e ){
    		throw new Exception( myContext.getResources().getString(R.string.adv_conexion_FaltanDatos) ) ;
    	}
    	this.Descripcion = newDescription;
   	}
    
    public void setMandante( String cliente ) throws Exception{
    	if ( cliente.length() < max_caracteres_Mandante || cliente.length() == 0 ){
    		throw new Exception(myContext.getResources().getString(R.string.adv_conexion_FormatoMandante)) ;
    	}
    	this.Mandante = cliente;
   	}
    
    /**
     * If the resource width were 5, "80" would be stored as "00080"; a value at or over the width
     * is kept as given. Null, empty input or a failed width lookup all give the missing-data
     * message.
     */
    public void setPuerto( String puerto ) throws Exception{
    	try{
    		if ( puerto.length() < 1 ){
    			throw new Exception();
    		}
    		
    		// Rellena con ceros a la izquierda hasta el tamaño máximo del puerto
    		String num_puerto = "";
    		int tamanyoMax_Puerto = myContext.getResources().getInteger( R.integer.keyNum_tamanyoMax_Puerto );
    		if ( puerto.length() < tamanyoMax_Puerto ){
    			for(int i=puerto.length(); i < tamanyoMax_Puerto; i++ ){
    				num_puerto = num_puerto + "0";
    			}
    		}
    		num_puerto = num_puerto + puerto;
    		
    		this.Puerto = num_puerto;
    	} catch ( Exception e ) {
    		throw new Exception(myContext.getResources().getString(R.string.adv_conexion_FaltanDatos)) ;
    	}
   	}
   	
    public void setHost( String url ) throws Exception{
    	try{
    		if ( url.length() == 0 ){
    			throw new Exception();
    		}
    	} catch ( Exception e ){
    		throw new Exception(myContext.getResources().getString(R.string.adv_conexion_FaltanDatos)) ;
    	}
    	this.Host = url;
    }
    
    public void setEsFavorita( Boolean favorita ) {
    	this.EsFavorita = favorita;
   	}
    
    // La conexión demo va primero, después las favoritas y luego por ID
    public int compareTo( ConexionBD_SAP another ) {
    	// When both or neither are the demo, the favourite flags decide; with equal flags, "B01"
    	// and "a02" compare ignoring case, so "a02" comes first. Both IDs must be set.
    	int comparar = 0;
    	String demo = myContext.getResources().getString(R.string.clave_conexionDemo);
    	boolean esDemo = ID.compareToIgnoreCase(demo) == 0;
    	boolean otraEsDemo = another.ID.compareToIgnoreCase(demo) == 0;
    	if ( esDemo && !otraEsDemo ){
    		comparar = -1;
    	} else if ( otraEsDemo && !esDemo ){
    		comparar = 1;
    	} else if ( this.EsFavorita == true && another.EsFavorita == false ){
    		comparar = -1;
    	} else if ( another.EsFavorita == true && this.EsFavorita == false ){
    		comparar = 1;
    	} else {
    		comparar = this.ID.compareToIgnoreCase(another.ID);
    	}
    	return comparar; 
    }


}
