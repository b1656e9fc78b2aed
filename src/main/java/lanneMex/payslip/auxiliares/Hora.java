/*
 * Represents a time of day as hours, minutes and seconds, and also as the same instant in seconds
 * since midnight. It offers parsing, formatting, rounding, arithmetic and ordering over that
 * value. Each part setter checks its value against the 0–23 or 0–59 range, silently ignores values
 * outside it, and recomputes the seconds total so both forms stay in step. A parse failure
 * produces an instance flagged as null, which formats as an empty string and reports itself
 * unequal to any object. Sums and differences wrap around midnight.
 */
package lanneMex.payslip.auxiliares;

import java.util.Date;

public class Hora implements Comparable<Hora>{
	
	/**
	 * These bounds are parsed again on each call to getHora_DiaIni and getHora_DiaFin, so every
	 * caller gets its own instance to modify.
	 */
	private static String horaDiaIni = "08:00:00";
	private static String horaDiaFin = "20:00:00";
	
	private int Horas;
	private int Minutos;
	private int Segundos;
	/**
	 * Seconds since midnight, so 01:02:05 is 3725.0; every setter recomputes it, and setHora
	 * derives the three parts back from it.
	 */
	private double myHora;
	
	private final int maxHora = 23;
	private final int minHora = 0;
	private final int maxMinSeg = 59;
	private final int minMinSeg = 0;
	private final double maxTiempo = 86399.0;//59.0 + 59*60 + 23*60*60 = 86399
	private final double minTiempo = 0.0;
	/**
	 * Set by the boolean constructor or when a string cannot be parsed; formatting then yields ""
	 * and equals returns false.
	 */
	private boolean esHoraNula;
	
	
	public Hora() {
		setHoras(0);
		setMinutos(0);
		setSegundos(0);
	}
	/**
	 * Out-of-range arguments leave the time at 00:00:00 without flagging it as null.
	 */
	public Hora(int hora, int minuto, int segundo) {
		if(esFormatoHora(hora, minuto, segundo, 0.0)) {
			setHoras(hora);
			setMinutos(minuto);
			setSegundos(segundo);
			setHora(ConvertirASegundos(this));
		}
	}
	//Formato 00:00:00
	public Hora(String horaCompleta) {
		// getHora_String builds a full instance whose parts are copied here, and its null flag is
		// carried over so that a bad string displays as empty.
		Hora hora = getHora_String(horaCompleta);
		setEsHoraNula(hora.esHoraNula);
		if(esFormatoHora(hora.Horas, hora.Minutos, hora.Segundos, 0.0)) {
			setHoras(hora.Horas);
			setMinutos(hora.Minutos);
			setSegundos(hora.Segundos);
			setHora(ConvertirASegundos(this));
		}
	}
	public Hora(boolean esHoraNula) {
		this.esHoraNula = esHoraNula;
		setHoras(0);
		setMinutos(0);
		setSegundos(0);
	}
	/**
	 * Works from the parts rather than myHora, so it gives the right total even while myHora is
	 * being rebuilt; 10:30:15 gives 37815.
	 */
	public static double ConvertirASegundos(Hora hora) {
		return (hora.getHoras()*3600) + (hora.getMinutos()*60) + hora.getSegundos();
	}
	/**
	 * Date's getters read the default time zone, so the result is local wall-clock time.
	 */
	public static Hora getHora_Actual() {
		Date horaActual = new Date();
		Hora hora = new Hora();
		hora.setHoras(horaActual.getHours());
		hora.setMinutos(horaActual.getMinutes());
		hora.setSegundos(horaActual.getSeconds());
		hora.myHora = ConvertirASegundos(hora);
		return hora;
	}
	public static Hora getHora_DiaIni() {
		return getHora_String(horaDiaIni);
	}
	public static Hora getHora_DiaFin() {
		return getHora_String(horaDiaFin);
	}
	public static Hora getHora_String(String horaCompleta) {
		Hora horaFormateada;
		try {
			horaFormateada = new Hora();
			// Only the first three colon-separated parts are read, so "08:30" leaves seconds at 0
			// and any further parts are ignored. A part outside its range is dropped by its setter
			// and stays 0.
			String[] horasAux = horaCompleta.split(":");
			for(int tipoHora = 0; tipoHora < horasAux.length; tipoHora++) {
				switch (tipoHora) {
				case 0:
					int hora = Integer.parseInt(horasAux[tipoHora]);
					horaFormateada.setHoras(hora);
					break;
				case 1:
					int minutos = Integer.parseInt(horasAux[tipoHora]);
					horaFormateada.setMinutos(minutos);
					break;
				case 2:
					int segundos = Integer.parseInt(horasAux[tipoHora]);
					horaFormateada.setSegundos(segundos);
					break;
				default:
					break;
				}
			}
			horaFormateada.myHora = ConvertirASegundos(horaFormateada);
		}catch (Exception e) {
			horaFormateada = new Hora(true);
		}
		return horaFormateada;
	}
	public static Hora getHora_Double(double tiempoSegundos) {
		Hora hora = new Hora();
		// Fractions are truncated, so 3725.9 becomes 1 hour, 2 minutes, 5 seconds.
		int i = (int)tiempoSegundos;
		
		try {
			hora.setHoras(i/3600);
			hora.setMinutos(i/60%60);
			hora.setSegundos(i%60);
		}catch(Exception e) {
			hora.setEsHoraNula(true);
		}
		return hora;
	}
	
	private boolean esFormatoHora(int hora, int minuto, int segundo, double tiempo) {
		// Only the total is checked against tiempo; each setter passes zeros for the parts it is
		// not setting, so one call validates one value.
		boolean esTiempo = tiempo <= maxTiempo & tiempo >= minTiempo;
		return esTiempo &
				hora >= minHora & hora <= maxHora &  
				minuto <= maxMinSeg & minuto >= minMinSeg &
				segundo <= maxMinSeg & segundo >= minMinSeg;
	}
	
	public String mostrarHora() {
		Hora horaToMostrar;
		String horaMostrar = "";
		if(!esHoraNula) {
			// Each part is padded to two digits, so 7:05:09 prints as "07:05:09".
			horaToMostrar = new Hora(Horas, Minutos, Segundos);
			if(horaToMostrar.Horas >= 0) {
				if(horaToMostrar.Horas < 10)
					horaMostrar += "0";
				horaMostrar += horaToMostrar.Horas+":";//Hora: 00:00:00 hasta 23:59:59 (Military)
			}
			if(horaToMostrar.Minutos >= 0) {
				if(horaToMostrar.Minutos < 10)
					horaMostrar += "0";
				horaMostrar += horaToMostrar.Minutos+":";//Minuto: 00:00:00 hasta 00:59:59
			}
			if(horaToMostrar.Segundos >= 0) {
				if(horaToMostrar.Segundos < 10)
					horaMostrar += "0";
				horaMostrar += horaToMostrar.Segundos;//Segundo: 00:00:00 hasta 00:00:59
			}
		}
		return horaMostrar;
	}
	
	/**
	 * Uses the same padding as mostrarHora but with no separators, so 7:05:09 becomes "070509".
	 */
	public String mostrarHora_Soap() {
		Hora horaToMostrar;
		String horaMostrar = "";
		if(!esHoraNula) {
			horaToMostrar = new Hora(Horas, Minutos, Segundos);
			if(horaToMostrar.Horas >= 0) {
				if(horaToMostrar.Horas < 10)
					horaMostrar += "0";
				horaMostrar += horaToMostrar.Horas;//Hora: 00:00:00 hasta 23:59:59 (Military)
			}
			if(horaToMostrar.Minutos >= 0) {
				if(horaToMostrar.Minutos < 10)
					horaMostrar += "0";
				horaMostrar += horaToMostrar.Minutos;//Minuto: 00:00:00 hasta 00:59:59
			}
			if(horaToMostrar.Segundos >= 0) {
				if(horaToMostrar.Segundos < 10)
					horaMostrar += "0";
				horaMostrar += horaToMostrar.Segundos;//Segundo: 00:00:00 hasta 00:00:59
			}
		}
		return horaMostrar;
	}
	public String mostrarHora_SinSegundos() {
		String tiempo = "";
		if(!esHoraNula) {
			Hora horaToString = new Hora(Horas, Minutos, Segundos);
			// The time is rounded to the nearest minute before formatting, so 09:14:45 shows as
			// "09:15".
			horaToString = horaToString.aproximarHora();
			if(horaToString.Horas < 10)
				tiempo += "0";
			tiempo += horaToString.Horas+":";
			if(horaToString.Minutos < 10)
				tiempo += "0";
			tiempo += horaToString.Minutos;
		}
		return tiempo;
	}
	public Hora aproximarHora() {
		Hora horaAprox = new Hora(Horas, Minutos, Segundos);
		if(!esHoraNula) {
			// Thirty seconds or more round up, and the carry runs into the hours and wraps, so
			// 23:59:30 becomes 00:00 in hours and minutes. The seconds field of the copy is left
			// unchanged.
			if(horaAprox.Segundos > 29) {
				if(horaAprox.Minutos < 59) {
					horaAprox.Minutos++;
				}else {
					horaAprox.Minutos = 0;
					if(horaAprox.Horas < 23) {
						horaAprox.Horas++;
					}else {
						horaAprox.Horas=0;
					}
					
				}
			}
			horaAprox.myHora = ConvertirASegundos(horaAprox);
		}
		return horaAprox;
	}
	/**
	 * Adds part by part with carries and wraps past midnight. For example, 10:45:50 plus 02:20:15
	 * gives seconds 65, which is 5 carry 1; minutes 66, which is 6 carry 1; and hours 13, so the
	 * result is 13:06:05. Neither operand's null flag is consulted.
	 */
	public Hora sumarHoras(Hora another) {
		Hora horaSumada = new Hora(Horas, Minutos, Segundos);
		
		int segundosExtras = 0;
		int minutosExtras = 0;
		
		int suma = horaSumada.Segundos+another.Segundos;
		if(suma > 59) {
			horaSumada.Segundos = suma % 60;
			segundosExtras = suma/60;
		}else
			horaSumada.Segundos = suma;
		
		suma = horaSumada.Minutos+another.Minutos + segundosExtras;
		if(suma > 59) {
			horaSumada.Minutos = suma % 60;
			minutosExtras = suma/60;
		}else
			horaSumada.Minutos = suma;
			
		suma = horaSumada.Horas+another.Horas + minutosExtras;
		if(suma > 23) {
			horaSumada.Horas = suma % 24;
		}else
			horaSumada.Horas = suma;
		
		horaSumada.myHora = ConvertirASegundos(horaSumada);
		return horaSumada;
	}
	/**
	 * Subtracts with borrows and wraps below midnight. For example, 10:05:10 minus 02:10:20
	 * borrows a minute (seconds 50, minutes 4), then borrows an hour (minutes 54, hours 9), giving
	 * 07:54:50.
	 */
	public Hora restarHoras(Hora another) {
		Hora horaRestada = new Hora(Horas, Minutos, Segundos);
		
		int resta = horaRestada.Segundos - another.Segundos;
		if(resta < 0) {
			// Minutes may briefly become -1 here; the next step's borrow brings them back into
			// range, so 00:00:00 minus 00:00:01 ends as 23:59:59.
			horaRestada.Minutos--;
			horaRestada.Segundos = resta + 60;
		}else
			horaRestada.Segundos = resta;
		
		resta = horaRestada.Minutos - another.Minutos;
		if(resta < 0) {
			horaRestada.Horas--;
			horaRestada.Minutos = resta + 60;
		}else
			horaRestada.Minutos = resta;
			
		resta = horaRestada.Horas - another.Horas;
		if(resta < 0) {
			horaRestada.Horas = resta + 24;
		}else
			horaRestada.Horas = resta;
		
		// Parts were assigned directly rather than through the setters, so the total is rebuilt
		// once at the end.
		horaRestada.myHora = ConvertirASegundos(horaRestada);
		return horaRestada;
	}

	public int getHoras() {
		return Horas;
	}
	public int getMinutos() {
		return Minutos;
	}
	public int getSegundos() {
		return Segundos;
	}
	public double getHora() {
		return myHora;
	}
	public boolean isEsHoraNula() {
		return esHoraNula;
	}
	public void setHoras(int hora) {
		if(esFormatoHora(hora, 0, 0, 0.0)) {
			this.Horas = hora;
			this.myHora = ConvertirASegundos(this);
		}
	}
	public void setMinutos(int minuto) {
		if(esFormatoHora(0, minuto, 0, 0.0)) {
			this.Minutos = minuto;
			this.myHora = ConvertirASegundos(this);
		}
	}
	public void setSegundos(int segundo) {
		if(esFormatoHora(0, 0, segundo, 0.0)) {
			this.Segundos = segundo;
			this.myHora = ConvertirASegundos(this);
		}
	}
	public void setHora(double otherHora) {
		if(esFormatoHora(0, 0, 0, otherHora)) {
			this.myHora = otherHora;
			// The validated total is split back into parts so they match myHora.
			Hora hora = getHora_Double(otherHora);
			this.Horas = hora.Horas;
			this.Minutos = hora.Minutos;
			this.Segundos = hora.Segundos;
		}
	}
	public void setEsHoraNula(boolean esHoraNula) {
		this.esHoraNula = esHoraNula;
	}
	@Override
	public boolean equals(Object another) {
		// A null-flagged receiver is unequal to everything, itself included.
		if(!esHoraNula && another != null) {
			if(getClass() == another.getClass()) {
				Hora other = (Hora) another;
				return this.Horas == other.Horas
					&& this.Minutos == other.Minutos
					&& this.Segundos == other.Segundos 
					&& this.myHora == other.myHora;
			}
				
		}
		return false;
	}
	/**
	 * Equal times give the same code, as equals requires.
	 */
	@Override
	public int hashCode() {
		// The whole seconds since midnight are used, so 01:00:05 hashes to 3605.
		return (int) myHora;
	}

	@Override
	public int compareTo(Hora another) {
		//1 = mayor a
		//0 = igual a
		//-1 = menor a
		
		//¿Esta es mayor que otra?
		if(this.Horas == another.Horas) {
			// Compares hours, then minutes, then seconds, returning only -1, 0 or 1; the null flag
			// is ignored, so a null time sorts as midnight.
			if(this.Minutos == another.Minutos) {
				if(this.Segundos == another.Segundos) {
					return 0;
				}else{
					if(this.Segundos >= another.Segundos) {
						return 1;
					}else {
						return -1;
					}
				}
			}else{
				if(this.Minutos >= another.Minutos) {
					return 1;
				}else {
					return -1;
				}
			}
		}else{
			if(this.Horas >= another.Horas) {
				return 1;
			}else {
				return -1;
			}
		}
	}
	@Override
	public String toString() {
		// A null-flagged time converts to an empty string.
		return mostrarHora();
	}
}
