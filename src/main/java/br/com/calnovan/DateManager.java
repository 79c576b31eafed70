/*
 * Formats the current time as text: each method formats a fresh Date and splits the result at
 * character 10, the date coming first and the time after it, also keeping the pieces in shared
 * static fields.
 */
package br.com.calnovan;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateManager {

	private static String timeStamp = "";
	private static String data = "";
	private static String hora = "";

	public static String getData() {

		timeStamp = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss").format(new Date());
		data = timeStamp.substring(0, 10);
		return data;
	}

	public static String getHora() {

		timeStamp = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss").format(new Date());
		hora = timeStamp.substring(10);
		return hora;
	}

	public static String getDataHora(String separador, int formato) {

		String txFormato = "";

		// Both patterns put a 10-character date (dd-MM-yyyy or yyyy-MM-dd) straight before the
		// 8-character time, which the split at index 10 relies on.
		if(formato == 0) {
			txFormato = "dd-MM-yyyyHH:mm:ss";
		}
		
		if(formato == 1) {
			txFormato = "yyyy-MM-ddHH:mm:ss";
		}
		
		timeStamp = new SimpleDateFormat(txFormato).format(new Date());
		data = timeStamp.substring(0, 10);
		hora = timeStamp.substring(10);

		return data + separador + hora;
	}
}
