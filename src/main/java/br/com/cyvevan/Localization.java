/*
 * Process-wide static latitude, longitude and accuracy, each starting at zero.
 */
package br.com.cyvevan;

public class Localization 
{
	 public static double lat = 0;
	 public static double lon = 0;
	 public static float accuracy = 0;
}
