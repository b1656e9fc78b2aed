/*
 * Holds the date patterns and the SOAP empty-field marker, plus small formatters for dates,
 * connection times, SOAP strings and TextView fonts. The Context constructor loads three typefaces
 * from assets into static fields, so every other instance and caller sees them. The no-argument
 * constructor leaves those fields as they are.
 */
package lanneMex.payslip.auxiliares;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatoAux {
	
	//fecha
	public static String FORMATO_FECHA_NORMAL = "dd'/'MM'/'yyyy";	
	public static String FORMATO_FECHA_INVERTIDA = "yyyy'/'MM'/'dd";	
	public static String FORMATO_FECHA_INVERTIDASOAP = "yyyy MM dd";
	public static String FORMATO_FECHA_COMPLETACORTA = "dd MMM yyyy, EEE";
	public static String FORMATO_FECHA_COMPLETALARGA = "dd MMMM yyyy, EEEE";
	public static String FORMATO_FECHA_COMPLETALARGA_YMDd = "yyyy MMMM, EEEE dd";	
	public static String FORMATO_FECHA_DATEMES = "dd MMM yyyy";
	public static String FORMATO_FECHA_DATEDIA = "dd EEEE";
	public static String FORMATO_FECHA_DIA = "EEEE";
	public static String FORMATO_FECHA_MES = "MMMM";
	public static String FORMATO_FECHA_ANYO = "yyyy";
	//campos
	public static String campoVacioSOAP = "anyType{}";
	//fuente de letra
	public static Typeface GILL = null;
	public static Typeface GILLBOLD = null;	
	public static Typeface GILLITALIC = null;
	


	
	public void formatear_TipoLetra(TextView campo, Typeface tipoLetra) {
		if(campo != null) {
			campo.setTypeface(tipoLetra);
		}
	}
	
	/**
	 * The SOAP marker, matched case-insensitively, becomes "". Other text is returned as is, and
	 * null comes back null because the exception is swallowed.
	 */
	public String formatear_CampoAnyType(String campo) {
		try {
			if (campo.compareToIgnoreCase(campoVacioSOAP) == 0) {
				campo = "";
			}
		} catch (Exception e) {
		}

		return campo;
	}
	
	/**
	 * Loads in order; if one file fails, the rest are skipped and keep their previous value, which
	 * starts as null.
	 */
	public FormatoAux(Context  contexto) {			
		try {
			GILL =  Typeface.createFromAsset(contexto.getAssets(),"gillsans.ttf");
			GILLBOLD =  Typeface.createFromAsset(contexto.getAssets(),"gillbold.ttf");
			GILLITALIC =  Typeface.createFromAsset(contexto.getAssets(),"gillitalic.ttf");
		} catch (Exception e) {
		}
	}
	
	public FormatoAux() {
	}
	
	public String formatear_Fecha(Date fecha, String formato){		
		
		// Uses the default locale, so month and day names follow the device language. A null date
		// gives "".
		SimpleDateFormat formatoFecha = new SimpleDateFormat(formato, Locale.getDefault());
		
		String fechaAux = "";
		
		if(fecha != null){
			fechaAux = formatoFecha.format(fecha);
		} 
				
		return fechaAux;
	}
	
	public String formatear_Hora(String horaConexion){
		/*	hora string de conexion  HHMMSS	*/
		
		String horaConexionAux = "";
		
		try{
			// "093015" gives "09:30:15", and the seconds take the rest of the string. Input
			// shorter than four characters is returned unchanged.
			String hora = horaConexion.substring(0, 2);
			String minutos = horaConexion.substring(2, 4);
			String segundos = horaConexion.substring(4, horaConexion.length());
		
		
			horaConexionAux = hora + ":" + minutos + ":" + segundos;
		} catch (Exception e){
			horaConexionAux = horaConexion;
		}
		
		
		return horaConexionAux;
	}

	
}
