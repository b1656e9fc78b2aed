/*
 * Calls SAP RFC functions over SOAP with ksoap2 and turns the replies into app objects: a login
 * check, employee data, a photo URL, the list of payroll periods and a payslip PDF as bytes. Host,
 * port and client come from a ConexionBD_SAP, a Conexion_SOAP or a Conexion_Seleccionada. The
 * Authorization header comes from setAutentificacionUser or the selected connection and is sent
 * with every call. Each operation first stores its function name with set_servicio, because
 * get_URL and get_Service read that shared field when the request is built. Most failures are
 * rethrown with a localized message from the Context's resources.
 */
package lanneMex.payslip.conexiones;

import android.content.Context;
import android.util.Base64;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;

import lanneMex.payslip.MBO.Empleado;
import lanneMex.payslip.MBO.NominaEmpleado;
import lanneMex.payslip.actividades.R;
import lanneMex.payslip.basededatos.Datos_Configuracion;
import lanneMex.payslip.elementosXML.Elemento_XML_Payslip;

/*Comprueba la conexion SOAP indicada para saber si se puede tener acceso o no
 * y realizar las operaciones de elemenots de nominas */
public class Conexion_SOAP {
	
	//SERVICIOS
	public static String SERVICE_LOGIN   			= "SUSR_LOGIN_CHECK_RFC" ;
	/**
	 * Function names handed to set_servicio. Each one becomes both the name of the request
	 * SoapObject and the services parameter of the URL.
	 */
	public static String SERVICE_EMPLEADO_NUM 		=  "BAPI_USR01DOHR_GETEMPLOYEE";
	public static String SERVICE_EMPLEADO_FOTO 		= "HRWPC_RFC_EP_READ_PHOTO_URI";
	public static String SERVICE_EMPLEADO_GETNOMINA = "BAPI_GET_PAYROLL_RESULT_LIST";
	public static String SERVICE_EMPLEADO_DATOS 	= "HR_GETEMPLOYEEDATA_FROMUSER";
	public static String SERVICE_NOMINA_GETPDF 		= "CONVERT_PAYSLIP_TO_PDF" ;	//Old
	public static String SERVICE_HRFORMS_NOMINA		= "_-PVDHCM_-BAPI_GET_PAYSLIP_PDF"; //New
	public static String SERVICE_NOMINA_PAYSLIP		= "BAPI_GET_PAYSLIP" ;

	//Conexion
	private String conexion_CabeceraURL= "http://";
	/**
	 * Fixed pieces that get_URL and get_SoapAction join with host, port, function and client;
	 * every request object uses the namespace.
	 */
	private String conexion_FinalURL = "/sap/bc/soap/rfc" ;
	private String conexion_Namespace = "urn:sap-com:document:sap:rfc:functions" ;
	private String conexion_LlamadaServicio = "?services=" ;
	private String conexion_MandanteURL = "&sap-client=" ;
	private String union_HostPuerto = ":" ;
	private String host = "" ;
		private Context myContext;
	private String puerto = "";
	private String servicio = "";
	private String mandante = "";
	/**
	 * Header list passed to each transport call. It stays null until setAutentificacionUser or the
	 * Conexion_Seleccionada constructor sets it.
	 */
	private List<HeaderProperty> myAutentification;
	private String autorizacion = "Authorization";
	private String tipoAutorizacion = "Basic ";

	
	public Conexion_SOAP(Context context){
		this.myContext = context;
	}
	
	/**
	 * Takes the selected connection's header list and its host, port and client, so service
	 * methods can run without calling setAutentificacionUser.
	 */
	public Conexion_SOAP(Context context, Conexion_Seleccionada conexionSeleccionada ){
		this.myContext = context;
		//Obtenemos los datos para realizar la conexion
		myAutentification = conexionSeleccionada.getAutentificacionSAP();
		obtenerDatos_ConexionSOAP( conexionSeleccionada.getConexion() );
	}
	/**
	 * Only the address fields are taken; each service method sets the function name itself.
	 */
	private void obtenerDatos_ConexionSOAP( Conexion_SOAP conexionSeleccionada ){
		this.host = conexionSeleccionada.get_Host() ;
		this.puerto = conexionSeleccionada.get_Puerto() ;
		this.mandante = conexionSeleccionada.get_Mandante() ;
	}

	/**
	 * Fills only the address fields; a null argument ends in the localized connection-data error.
	 */
	public void obtenerDatos_ConexionSAP(ConexionBD_SAP conexionSAPSeleccionada ) throws Exception{
		try{
			this.host = conexionSAPSeleccionada.getHost() ;
			this.puerto = String.valueOf(conexionSAPSeleccionada.getPuerto()) ;
			this.mandante = String.valueOf(conexionSAPSeleccionada.getMandante()) ;
		} catch ( Exception e ){
			throw new Exception(myContext.getResources().getString(R.string.error_login_ObtenerDatosConexionSAP)) ;
		}
	}
	
	//CONEXION USER
	private String codificarUser(String user, String passw ){
		String codificacionUserPass = user+myContext.getResources().getString(R.string.texto_dosPuntos)+passw;
		String authenticationUser =  Base64.encodeToString(codificacionUserPass.getBytes(),Base64.NO_WRAP);
		return authenticationUser;
	}
	
	/**
	 * Replaces any earlier headers with a new one-element list holding the Basic Authorization
	 * header. Any failure while building it gives the localized authorization error.
	 */
	public void setAutentificacionUser( String user, String passw ) throws Exception{
		try{
			List<HeaderProperty> headersSOAP = new ArrayList<HeaderProperty>();	
			String usuarioCodificado = codificarUser(user, passw);
			HeaderProperty cabeceras = new HeaderProperty( autorizacion, tipoAutorizacion+usuarioCodificado );
			headersSOAP.add(cabeceras);
			this.myAutentification = headersSOAP ;
		} catch ( Exception e ){
			throw new Exception(myContext.getResources().getString(R.string.error_login_CrearAutorizacionUser)) ;
		}
	}
	
	public List<HeaderProperty> getAutentificacionUser(){
		return myAutentification;
	}
	
	/**
	 * User and password go in the request body as well as in the header. True means only that the
	 * call returned; the reply is not read, and any exception reaches the caller unchanged.
	 */
	public boolean getLoginUserSAP(String user, String passw ) throws Exception{
		set_servicio( SERVICE_LOGIN );
		SoapObject solicitud = new SoapObject( get_NameSpace(), get_Service() );
		solicitud.addProperty( myContext.getResources().getString(R.string.keySOAP_setLogin_User), user );
		solicitud.addProperty( myContext.getResources().getString(R.string.keySOAP_setLogin_Pass), passw );
		SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sobre.bodyOut = solicitud;
		HttpTransportSE myAndroidHttpTransport = new HttpTransportSE( this.get_URL() );
		myAndroidHttpTransport.debug = false;
		try {
			myAndroidHttpTransport.call( get_SoapAction(), sobre, this.myAutentification );
			return true;
		} catch (Exception errorLoginUser ) {
			throw errorLoginUser;
		}
	}
	
	/**
	 * The Empleado must already hold its user and end date. Any failure, in the call or in reading
	 * the reply, is reported as employee-not-found. On success the same object is returned with
	 * four fields filled.
	 */
	public Empleado getDatosEmpleado( Empleado empleado ) throws Exception {
		set_servicio( SERVICE_EMPLEADO_DATOS );
		SoapObject solicitud = new SoapObject( get_NameSpace(),  get_Service() );
		solicitud.addProperty( myContext.getResources().getString(R.string.keySOAP_empleado_User), empleado.getUser() );
		solicitud.addProperty( myContext.getResources().getString(R.string.keySOAP_empleado_Fecha), empleado.getFechaDatosHasta().getFecha_Invertida() );
		SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sobre.bodyOut = solicitud;
		HttpTransportSE myAndroidHttpTransport = new HttpTransportSE( this.get_URL() );
		myAndroidHttpTransport.debug = false;
		try {
			myAndroidHttpTransport.call( get_SoapAction() ,sobre, this.myAutentification );
			return getDatosEmpleadoSOAP( (SoapObject) sobre.bodyIn, empleado );
		} catch (Exception  e ) {
			throw new Exception( myContext.getResources().getString(R.string.error_login_EmpleadoUsuarioNoEncontrado) );
		}
	}
	
	/**
	 * Values are read by resource key and turned to text with String.valueOf, so a null value
	 * becomes "null".
	 */
	private Empleado getDatosEmpleadoSOAP( SoapObject resultado, Empleado empleado ){
		empleado.setUserName(String.valueOf( resultado.getProperty( myContext.getResources().getString(R.string.keySOAP_getEmpleado_NameUser) ) ));
		empleado.setUserPosition(String.valueOf( resultado.getProperty( myContext.getResources().getString(R.string.keySOAP_getEmpleado_NameWorkUser) ) ));
		empleado.setUserCompanyName(String.valueOf( resultado.getProperty( myContext.getResources().getString(R.string.keySOAP_getEmpleado_NameEmpresa) ) ));
		empleado.setNumEmpleado(String.valueOf( resultado.getProperty( myContext.getResources().getString(R.string.keySOAP_getEmpleado_NumEmpleado) ) ));
		return empleado;
	}
	
	//FUNCIONES NOMINAS EMPLEADO
	public URL getFotoEmpleado( Empleado usuario ) throws Exception{
		set_servicio( SERVICE_EMPLEADO_FOTO );
		SoapObject solicitud = new SoapObject( get_NameSpace(), get_Service() );
	    solicitud.addProperty( myContext.getResources().getString(R.string.keySOAP_fotoEmpleado_NumEmpleado), usuario.getNumEmpleado() );
	    solicitud.addProperty( myContext.getResources().getString(R.string.keySOAP_fotoEmpleado_Fecha), usuario.getFechaDatosHasta().getFecha_Invertida() );
	    solicitud.addProperty( myContext.getResources().getString(R.string.keySOAP_fotoEmpleado_TipoEmpleado), myContext.getResources().getString(R.string.keySOAP_setTipo_Empleado) );
		SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sobre.bodyOut = solicitud;
		HttpTransportSE myAndroidHttpTransport = new HttpTransportSE( this.get_URL() );
		myAndroidHttpTransport.debug = false;
		try {
			myAndroidHttpTransport.call(get_SoapAction(), sobre, this.myAutentification );
			return getDatosFotoEmpleado( (SoapObject) sobre.bodyIn );
		} catch (Exception e) {
			throw new Exception(myContext.getResources().getString(R.string.error_nominas_FotoEmpleadoNoEncontrada));
		}

	}
	
	/**
	 * A reply value that is not a valid URL gives null rather than an error. A missing value, or
	 * one that is not a SoapPrimitive, throws, and getFotoEmpleado reports that as
	 * photo-not-found.
	 */
	private URL getDatosFotoEmpleado( SoapObject resultado ){
		URL url = null;
		try {
			SoapPrimitive urlFoto = (SoapPrimitive) resultado.getProperty( myContext.getResources().getString(R.string.keySOAP_getFotoEmpleado_Foto) );
			url = new URL( urlFoto.toString() );
		} catch (MalformedURLException e) {}
		return url;
	}
	
	
	/**
	 * Asks for the payroll periods between the employee's start and end dates. The result-table
	 * key is also sent, with a value from resources, and the same key is read back from the reply.
	 */
	public List<NominaEmpleado> getAllNominasEmpleado( Empleado usuario ) throws Exception{
		set_servicio( SERVICE_EMPLEADO_GETNOMINA );
		SoapObject solicitud = new SoapObject( get_NameSpace(), get_Service() );
		solicitud.addProperty(myContext.getResources().getString(R.string.keySOAP_nominas_NumEmpleado), usuario.getNumEmpleado());
		solicitud.addProperty(myContext.getResources().getString(R.string.keySOAP_nominas_From), usuario.getFechaDatosDesde().getFecha_Invertida());
		solicitud.addProperty(myContext.getResources().getString(R.string.keySOAP_nominas_To), usuario.getFechaDatosHasta().getFecha_Invertida());
		solicitud.addProperty(myContext.getResources().getString(R.string.keySOAP_getNominas_TablaNominas), myContext.getResources().getString(R.string.texto_vacio));
		
		
		SoapSerializationEnvelope  sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sobre.bodyOut = solicitud;
		HttpTransportSE myAndroidHttpTransport = new HttpTransportSE( this.get_URL() );
		myAndroidHttpTransport.debug = false;
		try {
			myAndroidHttpTransport.call(get_SoapAction(), sobre, this.myAutentification );
			return getDatosNominasEmpleado( (SoapObject) sobre.bodyIn );
		} catch (Exception e) {
			throw new Exception(myContext.getResources().getString(R.string.error_nominas_NominasNoExisten));
		}

	}
	
	/**
	 * A null table gives an empty list. Otherwise each row becomes one NominaEmpleado in reply
	 * order, so a table with 3 rows gives 3 entries. Any parsing error becomes a message-less
	 * Exception, and the caller replaces it with its own message.
	 */
	private List<NominaEmpleado> getDatosNominasEmpleado( SoapObject resultado ) throws Exception{
		List<NominaEmpleado> listaNominas = new ArrayList<NominaEmpleado>() ;
		try {
			SoapObject listaDatosNominas = (SoapObject) resultado.getProperty(myContext.getResources().getString(R.string.keySOAP_getNominas_TablaNominas)) ;
			if ( listaDatosNominas != null ){
				for (int i=0; i< listaDatosNominas.getPropertyCount(); i++){
					NominaEmpleado nomina = new NominaEmpleado();
					SoapObject elemento = (SoapObject) listaDatosNominas.getProperty(i);
					nomina.setNumeroNomina(elemento.getPropertyAsString(myContext.getResources().getString(R.string.keySOAP_getNominas_Numero)));
					nomina.setTipoNomina(elemento.getPropertyAsString(myContext.getResources().getString(R.string.keySOAP_getNominas_Tipo)));
					nomina.setInicioNomina(elemento.getPropertyAsString(myContext.getResources().getString(R.string.keySOAP_getNominas_FechaInicio)));
					nomina.setFinNomina(elemento.getPropertyAsString(myContext.getResources().getString(R.string.keySOAP_getNominas_FechaFin)));
					listaNominas.add( nomina );
				}
			}
			return listaNominas;
		} catch ( Exception e ){
			throw new Exception (); 
		}
	}
	
	/* Service CONVERT_PAYSLIP_TO_PDF  Modo Old =========================================================*/
	public byte[] getNominaEmpleadoOLD( String user, String numNomina)  throws Exception {
		SoapObject datosNomina = getPaysLip( user, numNomina );

		set_servicio( SERVICE_NOMINA_GETPDF );
		SoapObject solicitud = new SoapObject( get_NameSpace(), get_Service() );
		solicitud.addProperty( myContext.getResources().getString(R.string.keySOAP_nominaEmpleado_PForm), datosNomina );
		
		SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sobre.bodyOut = solicitud;
		HttpTransportSE myAndroidHttpTransport = new HttpTransportSE( this.get_URL() );
		myAndroidHttpTransport.debug = false;
		try {
			myAndroidHttpTransport.call( get_SoapAction(), sobre, this.myAutentification );
			return getDatosNominaEmpleado(( SoapObject ) sobre.bodyIn);
		} catch (Exception e) {
			throw new Exception(myContext.getResources().getString(R.string.error_nominas_NominasNoAbrir));
		}

	}
	/* Service _-PVDHCM_-BAPI_GET_PAYSLIP_PDF   Modo New =========================================================*/
	
	public byte[] getNominaEmpleadoNew( String user, String numNomina)  throws Exception {
		set_servicio( SERVICE_HRFORMS_NOMINA );
		SoapObject solicitud = new SoapObject( get_NameSpace(), get_Service() );
		solicitud.addProperty( myContext.getResources().getString(R.string.keySOAP_nominaEmpleado_NumEmpleado), user );
		solicitud.addProperty( myContext.getResources().getString(R.string.keySOAP_nominaEmpleado_Numero), numNomina );
		solicitud.addProperty( myContext.getResources().getString(R.string.keySOAP_nominaEmpleado_CofigurarPayslipVariant), myContext.getResources().getString( R.string.texto_vacio ) );
		
		SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sobre.bodyOut = solicitud;
		HttpTransportSE myAndroidHttpTransport = new HttpTransportSE( this.get_URL() );
		myAndroidHttpTransport.debug = false;
		try {
			myAndroidHttpTransport.call( get_SoapAction(), sobre, this.myAutentification );
			return getDatosNominaEmpleado((SoapObject) sobre.bodyIn);
		} catch (HttpResponseException e ){
				throw new Exception(myContext.getResources().getString(R.string.error_nominas_AddonMissing));
		} catch (Exception e) {
			throw new Exception(myContext.getResources().getString(R.string.error_nominas_NominasNoAbrir));
		}
		
		
		
	}
	

	/**
	 * Builds the same request as getPaysLip, but any failure is dropped and null is returned.
	 */
	private SoapObject getPaysLipNew( String user, String numNomina ){
		set_servicio( SERVICE_NOMINA_PAYSLIP );
		SoapObject solicitud = new SoapObject( get_NameSpace(), get_Service() );
		solicitud.addProperty( myContext.getResources().getString(R.string.keySOAP_nominaEmpleado_NumEmpleado), user );
		solicitud.addProperty( myContext.getResources().getString(R.string.keySOAP_nominaEmpleado_Numero), numNomina );
		
		Datos_Configuracion datos_configuracion = new Datos_Configuracion( this.myContext );
		solicitud.addProperty( myContext.getResources().getString(R.string.keySOAP_nominaEmpleado_CofigurarPayslipVariant), datos_configuracion.get_PreferenciasSAPForm());
		
		solicitud.addProperty( myContext.getResources().getString(R.string.keySOAP_nominaEmpleado_TablaPayslip), myContext.getResources().getString( R.string.texto_vacio ) );
		
		SoapObject resultadoPayslip = null ;
		SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sobre.bodyOut = solicitud;
		HttpTransportSE myAndroidHttpTransport = new HttpTransportSE( this.get_URL() );
		myAndroidHttpTransport.debug = false;
		try {
			myAndroidHttpTransport.call( get_SoapAction() ,sobre, this.myAutentification );
			resultadoPayslip = getDatosPayslip((SoapObject) sobre.bodyIn);	
		} catch (Exception e) {}
		return resultadoPayslip;
	}

	/** BAPI_GET_PAYSLIP  ==========================================================================*/ 
	private SoapObject getPaysLip( String user, String numNomina ) throws Exception{
		set_servicio( SERVICE_NOMINA_PAYSLIP );
		SoapObject solicitud = new SoapObject( get_NameSpace(), get_Service() );
		solicitud.addProperty( myContext.getResources().getString(R.string.keySOAP_nominaEmpleado_NumEmpleado), user );
		solicitud.addProperty( myContext.getResources().getString(R.string.keySOAP_nominaEmpleado_Numero), numNomina );
		
		// The payslip variant comes from the stored preferences read through Datos_Configuracion.
		Datos_Configuracion datos_configuracion = new Datos_Configuracion( this.myContext );
		solicitud.addProperty( myContext.getResources().getString(R.string.keySOAP_nominaEmpleado_CofigurarPayslipVariant), datos_configuracion.get_PreferenciasSAPForm());
		
		solicitud.addProperty( myContext.getResources().getString(R.string.keySOAP_nominaEmpleado_TablaPayslip), myContext.getResources().getString( R.string.texto_vacio ) );
		
		SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sobre.bodyOut = solicitud;
		HttpTransportSE myAndroidHttpTransport = new HttpTransportSE( this.get_URL() );
		myAndroidHttpTransport.debug = false;
		// A failed call reaches the caller instead of a null sent on to the PDF conversion.
		myAndroidHttpTransport.call( get_SoapAction() ,sobre, this.myAutentification );
		return getDatosPayslip((SoapObject) sobre.bodyIn);
	}
	

	
	
	/** BAPI_GET_PAYSLIP  ==========================================================================*/

	private SoapObject getDatosPayslip( SoapObject resultado ){
		SoapObject listaPayslip = (SoapObject) resultado.getProperty(myContext.getResources().getString(R.string.keySOAP_nominaEmpleado_TablaPayslip)) ;
		SoapObject payslip = new SoapObject( get_NameSpace(), SERVICE_NOMINA_GETPDF );
		for (int i=0; i< listaPayslip.getPropertyCount(); i++){
			Elemento_XML_Payslip item = new Elemento_XML_Payslip() ;
			SoapObject elementos = (SoapObject) listaPayslip.getProperty(i);
			item.setProperty(item.getIndexFormatCol(), elementos.getPropertyAsString(myContext.getResources().getString(R.string.keySOAP_getPayslip_FormatCol))) ;
			item.setProperty(item.getIndexTextCol(), elementos.getPropertyAsString(myContext.getResources().getString(R.string.keySOAP_getPayslip_TextCol))) ;
			payslip.addProperty(myContext.getResources().getString(R.string.keySOAP_getPayslip_Item), item) ;
		}
		return payslip;
	}
	
	/**
	 * Reads the PDF field as text and Base64-decodes it. A missing field throws, and both callers
	 * turn that into their own message.
	 */
	private byte[] getDatosNominaEmpleado(SoapObject resultado){
		byte[] pdfByte;
		Object pdfCodificado = resultado.getProperty(myContext.getResources().getString(R.string.keySOAP_nominaEmpleado_PDF)) ;
		pdfByte = Base64.decode(pdfCodificado.toString(), Base64.DEFAULT);
		return pdfByte;
	}

	
	//===== GETS y SETS =================================================================================================
	public String get_URL() {
		// The parts are joined in this order: scheme, host, separator, port, the fixed RFC path,
		// the services parameter with the current function, and the sap-client parameter.
		String URL = conexion_CabeceraURL+this.host+union_HostPuerto+this.puerto+conexion_FinalURL+conexion_LlamadaServicio+this.servicio+conexion_MandanteURL+this.mandante;
		return URL;
	}

	public String get_NameSpace() {
		return conexion_Namespace;
	}

	public String get_SoapAction(){
		// Gives the same address without the query part, and every call uses it as the SOAPAction.
		String conexion = conexion_CabeceraURL+this.host+union_HostPuerto+this.puerto+conexion_FinalURL;
		return conexion;
	}
	
	public String get_Service() {
		return servicio;
	}

	
	public String get_Host() {
		return host;
	}


	public String get_Puerto() {
		return puerto;
	}


	public String get_Mandante() {
		return mandante;
	}


	public void set_Host(String host) {
		this.host = host;
	}


	public void set_Puerto(String puerto) {
		this.puerto = puerto;
	}

	
	/**
	 * Must run before get_URL or get_Service is used for a request, because both read this value.
	 */
	public void set_servicio(String servicio) {
		this.servicio = servicio;
	}

	public void set_Mandante(String mandante) {
		this.mandante = mandante;
	}



}
