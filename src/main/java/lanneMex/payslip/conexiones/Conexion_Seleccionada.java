/*
 * Holds process-wide session state for SOAP calls in one lazily created instance: the selected
 * Conexion_SOAP, the user name and the authorization headers. getAutentificacionSAP returns null
 * until one of the setAutentificacionUser overloads has run.
 */
package lanneMex.payslip.conexiones;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;

public class Conexion_Seleccionada {
	private static volatile Conexion_Seleccionada INSTANCE = null;
	
	private String autorizacion = "Authorization";
	private String tipoAutorizacion = "Basic ";
	
	private Conexion_SOAP conexion;
	
	private String user;
	private String autentificacionUser; 
	private List<HeaderProperty> autentificacionSAP;
	
	private static synchronized void createInstance()
    {
        if (INSTANCE == null) {
        	INSTANCE = new Conexion_Seleccionada();
        }
    }
 
    public static Conexion_Seleccionada getInstance()
    {
        // The unlocked null check avoids locking after creation, createInstance checks again under
        // its lock so concurrent first calls make one instance, and volatile publishes it to other
        // threads.
        if (INSTANCE == null) createInstance();
        
        return INSTANCE;
    } 

	public Conexion_SOAP getConexion() {
		return conexion;
	}

	public void setConexion(Conexion_SOAP conexion) {
		this.conexion = conexion;
	}

    public String getAutentificacionUser() {
    	return autentificacionUser;
    }
    
    public List<HeaderProperty> getAutentificacionSAP() {
        return autentificacionSAP;
    }

	// Stores the credentials and builds the Basic authorization header for SOAP calls
	public void setAutentificacionUser(String autentificacionUser) {
		this.autentificacionUser = autentificacionUser;
		List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
	    // For input abc the header is named Authorization with the value Basic abc, and the string
	    // is used exactly as passed.
	    headerList.add(new HeaderProperty(autorizacion, tipoAutorizacion + autentificacionUser));
	    this.autentificacionSAP = headerList;
	}
	
	/**
	 * Replaces the header list as given and leaves the autentificacionUser string unchanged, so
	 * the two getters can disagree.
	 */
	public void setAutentificacionUser(List<HeaderProperty> autentificacionUser) {
		this.autentificacionSAP = autentificacionUser;
	}	

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

}
