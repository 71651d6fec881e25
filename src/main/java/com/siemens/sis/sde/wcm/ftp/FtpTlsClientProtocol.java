/*
 * Extends the Bouncy Castle TLS client protocol only to expose its protected tlsSession field
 * through getTlsSession, so callers outside the class can read it.
 */
package com.siemens.sis.sde.wcm.ftp;

import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.crypto.tls.TlsClientProtocol;
import org.bouncycastle.crypto.tls.TlsSession;
import java.security.SecureRandom;

public class FtpTlsClientProtocol extends TlsClientProtocol {

	public FtpTlsClientProtocol(InputStream input, OutputStream output, SecureRandom secureRandom) {
		super(input, output, secureRandom);
	}
	
	public TlsSession getTlsSession() {
		return tlsSession;
	}

}
