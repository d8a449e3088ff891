/*
 * Holds the library's name as one public string constant.
 */
package de.melvodex.airobots.bonsai;

public class Globals
{
	public static final String	LIBRARY_NAME	= "BonSAI";
}
