/*
 * Supplies drawable resource ids for list rows, a tick for the favorite connection and an arrow
 * for choosing a connection, both fixed when constructed.
 */
package lanneMex.payslip.elementosListas;

import lanneMex.payslip.actividades.R;

public class Imagen_Lista {
	private int imagen_Conexion_Favorita;
	private int imagen_Seleccionar_Conexion;
	
	public Imagen_Lista(){
		this.imagen_Conexion_Favorita = R.drawable.imagen_tick;
		this.imagen_Seleccionar_Conexion = R.drawable.imagen_flecha;
	}

	public int getImagen_Conexion_Favorita() {
		return imagen_Conexion_Favorita;
	}

	public int getImagen_Seleccionar_Conexion() {
		return imagen_Seleccionar_Conexion;
	}
}
