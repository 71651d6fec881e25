/*
 * Splits text on ';' into trimmed fields, keeping empty inner fields but dropping an empty last
 * one: "a; ;b;" gives [a, "", b].
 */
package com.siemens.sis.sde.wcm.command;

import java.util.Vector;

public class CsvParser {
	public CsvParser() {
		super();
	}
	
	public Vector getParameters(String command)
	{
		Vector vPar=new Vector(3,1);
		// Get multiple parameters
		int scIndex = command.indexOf(';');
		while (scIndex != -1)
		{
			vPar.addElement(command.substring(0,scIndex).trim());
			command = command.substring(scIndex + 1).trim();
			scIndex = command.indexOf(';');
		}
		String rest=command.trim();
		if ((rest != null) && (!"".equals(rest))) vPar.addElement(rest);
		
		return vPar;
	}
}
