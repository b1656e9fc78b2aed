package lanneMex.payslip.basededatos;

import android.content.Context;
import android.content.SharedPreferences;

import lanneMex.payslip.actividades.R;

/**
 * Clase utilizada para obtener los datos guardados en la configuración de la aplicación
 * por el usuario. Los datos se guardan en las SharedPreferences de la aplicación.
 */
public class Datos_Configuracion 
{
	
	/** Propiedad responsable para gestionar los datos de la configuración. */
	private SharedPreferences datos_Configuracion;
	
	/** Contexto de la aplicación. */
	private Context myContext;
	
	/**
	 * Constructor de la clase.
	 */
	public Datos_Configuracion(Context contexto)
	{
		
		this.myContext = contexto;
		this.datos_Configuracion = this.get_Preferencias();
		
	}
	
	/**
	 * Método que devuelve las preferencias guardadas de la aplicación.
	 * 
	 * @return Objeto SharedPreferences.
	 */
	private SharedPreferences get_Preferencias()
	{
		
		// The preferences file name comes from a string resource; changing it leaves previously
		// saved values unread.
		return this.myContext.getSharedPreferences(
			this.myContext.getResources().getString(R.string.keySOAP_configuracion_DatosGuardados), 
			Context.MODE_PRIVATE);
		
	}
	
	/**
	 * Método para obtener el formulario SAP utilizada por el usuario.
	 * 
	 * @return Formulario SAP almacenado en las preferencias del usuario. Si no hay 
	 * formulario SAP almacenado se cargará por defecto uno.
	 */
	public String get_PreferenciasSAPForm()
	{
		
		// Without a saved value the form defaults to the clave_PaylistVariante resource.
		return this.datos_Configuracion.getString(
			this.myContext.getResources().getString(R.string.keySOAP_configuracion_FormSAP), 
			this.myContext.getResources().getString(R.string.clave_PaylistVariante));
		
	}
	
	/**
	 * Método para guardar el nuevo formulario SAP indicado por el usuario.
	 * 
	 * @param sapForm Nuevo formulario SAP que se desea almacenar. Este parámetro
	 * deberá ser de la forma recomendada y pensada dentro de la aplicación.
	 * @throws Exception Si el formato SAP pasado por parámetro no es correcto.
	 */
	public void set_PreferenciasSAPForm(String sapForm) throws Exception
	{
		
		// The form must have exactly the configured length, not merely at most that length; null
		// is rejected too.
		if(sapForm == null || 
				sapForm.length() != 
					this.myContext.getResources().getInteger(R.integer.keyNum_tamanyoMax_FormularioSAP))
		{
			
			// Formato incorrecto
			throw new Exception(this.myContext.getResources().getString(R.string.adv_configuracion_FormatoIncorrecto));
			
		}
		
		SharedPreferences.Editor preferenciasGuardar = this.datos_Configuracion.edit();
		preferenciasGuardar.putString(
			this.myContext.getResources().getString(R.string.keySOAP_configuracion_FormSAP), 
			sapForm);
		// commit writes synchronously on the calling thread; its boolean result is ignored, so a
		// failed write is not reported.
		preferenciasGuardar.commit();		
		
	}

}
