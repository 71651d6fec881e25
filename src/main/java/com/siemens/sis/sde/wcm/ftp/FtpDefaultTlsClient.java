/*
 * Configures the client side of the TLS handshakes for the FTP control and data channels through
 * the Bouncy Castle TLS API. The same instance serves every handshake: after the control-channel
 * handshake the session is stored with setSessionToResume, and getSessionToResume hands it to
 * later handshakes on data sockets so they can offer to resume it. The notify callbacks pass to
 * the base class first and then log the negotiated values.
 */
package com.siemens.sis.sde.wcm.ftp;

import com.siemens.sis.sde.wcm.tracer.Logger;

import java.io.IOException;

import org.bouncycastle.crypto.tls.Certificate;
import org.bouncycastle.crypto.tls.CertificateRequest;
import org.bouncycastle.crypto.tls.DefaultTlsClient;
import org.bouncycastle.crypto.tls.NewSessionTicket;
import org.bouncycastle.crypto.tls.ProtocolVersion;
import org.bouncycastle.crypto.tls.TlsAuthentication;
import org.bouncycastle.crypto.tls.TlsCredentials;
import org.bouncycastle.crypto.tls.TlsSession;
import java.math.BigInteger;

public class FtpDefaultTlsClient extends DefaultTlsClient  {
	
	/**
	 * Null until the control-channel handshake completes, so that first handshake starts a new
	 * session instead of resuming one.
	 */
	private TlsSession sessionToResume = null;

	/**
	 * @return the sessionToResume
	 */
	public TlsSession getSessionToResume() {
		return sessionToResume;
	}

	/**
	 * @param sessionToResume the sessionToResume to set
	 */
	public void setSessionToResume(TlsSession sessionToResume) {
		this.sessionToResume = sessionToResume;
	}

	public TlsAuthentication getAuthentication() throws IOException	{	
		return new TlsAuthentication()	{
			public void notifyServerCertificate(Certificate serverCertificate) throws IOException{
				org.bouncycastle.asn1.x509.Certificate[] chain = serverCertificate.getCertificateList();
        
				Logger.debug(new StringBuffer().append("41.notifyServerCertificate: chain of length ").append(chain.length).toString());
       
				for (int i = 0; i != chain.length; i++){
					org.bouncycastle.asn1.x509.Certificate entry = chain[i];
					Logger.debug(new StringBuffer().append("41. ").append(entry.getIssuer().toString()).toString());
				}
			}
			
			// Returning null means no client certificate is sent when the server asks for one.
			public TlsCredentials getClientCredentials(CertificateRequest certificateRequest) throws IOException{
				Logger.debug(new StringBuffer().append("41. certificate request - ").append(certificateRequest.toString()).toString());
				return null;
			}
		};
	}
	
	/**
	 * Each notify override calls the base method first so DefaultTlsClient still records the
	 * negotiated value, then adds a log line.
	 */
	public void notifySelectedCompressionMethod(short selectedCompressionMethod)	{
		super.notifySelectedCompressionMethod(selectedCompressionMethod);
		
		Logger.debug(new StringBuffer().append("41. Selected compression method: ").append(selectedCompressionMethod).toString());
	}
	
	public void notifySelectedCipherSuite(int selectedCipherSuite)	{
		super.notifySelectedCipherSuite(selectedCipherSuite);
		
		Logger.debug(new StringBuffer().append("41. Selected Cipher suite: ").append(selectedCipherSuite).toString());
	}
	
	public void notifySessionID(byte[] sessionID)	{
		super.notifySessionID(sessionID);
		
		if (sessionID.length > 0) {
			new BigInteger(sessionID);
		}
	}
	
	public void notifyServerVersion(ProtocolVersion serverVersion)
        throws IOException
	{
		super.notifyServerVersion(serverVersion);
		
		Logger.debug(new StringBuffer().append("41. Server version: ").append(serverVersion).toString());
	}
	
	/**
	 * The base class keeps handling the session ticket; this override only adds a log line after
	 * it.
	 */
	public void notifyNewSessionTicket(NewSessionTicket newSessionTicket)
        throws IOException
	{
		super.notifyNewSessionTicket(newSessionTicket);
		
		Logger.debug(new StringBuffer().append("41. Session ticket: ").append(newSessionTicket).toString());
	}
}
