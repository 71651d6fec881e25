/*
 * Static helpers that split FTP reply text into fields, a three-digit code and the message that
 * follows.
 */
package com.siemens.sis.sde.wcm.ftp;

import java.util.Vector;

public abstract class FtpStringUtils {
	/**
	 * Splits on every delimiter, e.g. "a,b,c" gives "a","b","c", and adjacent delimiters give
	 * empty tokens. The delimiter must occur at least once, or substring(0,-1) throws. Skipping
	 * end+1 assumes a one-character delimiter.
	 */
	public static String[] tokenize(String response, String delimiter) {	
		Vector vector = new Vector(10);
		int beg = response.indexOf(delimiter);	
		int end = 0;
		vector.addElement(response.substring(end, beg));
		end = beg;
		beg = response.indexOf(delimiter,end+1);
		while(beg>0) {
			vector.addElement(response.substring(end+1, beg));
			end = beg;
			beg = response.indexOf(delimiter,end+1);
		}
		vector.addElement(response.substring(end+1, response.length()));	
		String[] tokens = new String[vector.size()];
		for(int i=0; i<vector.size(); i++)
			tokens[i] = (String)vector.elementAt(i);
		return tokens;
	}
	
	/**
	 * A reply shorter than three characters or with a non-numeric prefix throws.
	 */
	public static int parseCode(String response) {
		return Integer.parseInt(response.substring(0,3));
	}
	
	public static String parseMessage(String response) {
		// The message keeps the separator after the code, e.g. "200 OK" gives " OK".
		return response.substring(3);
	}
}
