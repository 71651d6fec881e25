package com.galsatia.io;

/**
 * Converts between Java text and the GSM 03.38 default alphabet as the
 * module's SMS text mode carries it: one char per GSM code, the extension table
 * behind the escape code 0x1B.
 */
public class ATStringConverter {
	private static final char ESC = 0x1B;

	/** The basic table, indexed by GSM code; ESC stands at 0x1B. */
	private static final String BASIC = "@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u00f2\u00c7\n\u00d8\u00f8\r\u00c5\u00e5"
			+ "\u0394_\u03a6\u0393\u039b\u03a9\u03a0\u03a8\u03a3\u0398\u039e\u001b\u00c6\u00e6\u00df\u00c9"
			+ " !\"#\u00a4%&'()*+,-./0123456789:;<=>?"
			+ "\u00a1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00d1\u00dc\u00a7"
			+ "\u00bfabcdefghijklmnopqrstuvwxyz\u00e4\u00f6\u00f1\u00fc\u00e0";

	/** The extension table: GSM code after ESC and the char it stands for. */
	private static final String EXT_CODES = "\n\u0014()/<=>@e";
	private static final String EXT_CHARS = "\f^{}\\[~]|\u20ac";

	/** GSM codes to Java text. */
	public static String GSM2Java(String gsm) {
		StringBuffer sb = new StringBuffer(gsm.length());
		for (int i = 0; i < gsm.length(); i++) {
			char c = gsm.charAt(i);
			if (c >= BASIC.length()) {
				throw new IllegalArgumentException("no GSM code: " + (int) c);
			}
			if (c == ESC && i + 1 < gsm.length()) {
				int ext = EXT_CODES.indexOf(gsm.charAt(++i));
				sb.append(ext < 0 ? ' ' : EXT_CHARS.charAt(ext));
			} else {
				sb.append(BASIC.charAt(c));
			}
		}
		return sb.toString();
	}

	/** Java text to GSM codes. */
	public static String Java2GSM(String text) {
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int code = BASIC.indexOf(c);
			if (code >= 0 && code != ESC) {
				sb.append((char) code);
			} else if ((code = EXT_CHARS.indexOf(c)) >= 0) {
				sb.append(ESC).append(EXT_CODES.charAt(code));
			} else {
				throw new IllegalArgumentException("no GSM code for: " + c);
			}
		}
		return sb.toString();
	}
}
