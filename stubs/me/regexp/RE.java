/*
 * Stand-in for the J2ME regular expression package of the module: hands on to
 * jakarta-regexp's org.apache.regexp.RE, which has the same API.
 */
package me.regexp;

public class RE extends org.apache.regexp.RE {
	public RE(String pattern) {
		super(pattern);
	}
}
