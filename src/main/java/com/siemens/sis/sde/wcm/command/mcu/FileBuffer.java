/*
 * Receives a file from the MCU in numbered fragments and writes it under the temp folder. Each
 * constructed buffer registers itself in a static list that McuComFileTransfer searches by
 * transfer id, so the constructor must succeed before any fragment can be appended. Fragments are
 * then appended in order while the last accepted counter is stored, and close or delete ends the
 * transfer and drops the buffer from the list. A new buffer replaces any earlier one with the same
 * transfer id.
 */
package com.siemens.sis.sde.wcm.command.mcu;

import com.siemens.sis.sde.wcm.configuration.ConfigurationManager;
import com.siemens.sis.sde.wcm.tracer.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class FileBuffer {
	private static Vector fileBuffers = new Vector(5, 1);
	private String fileName;
	/**
	 * Kept as int but set from a byte, so ids above 0x7F are stored negative; lookups given a byte
	 * sign-extend the same way, e.g. 0x80 becomes -128 on both sides and still matches.
	 */
	private int transferId;
	private OutputStream ostream;
	private FileConnection fc;
	private int totalBytes;
	private int totalFragments;
	/**
	 * Starts at -1 so that the first fragment accepted is number 0.
	 */
	private int fragmentCounter = -1;

	public static FileBuffer getByTransferId(int transferId) {
		for (int i = 0; i < fileBuffers.size(); i++) {
			FileBuffer fb = (FileBuffer) fileBuffers.elementAt(i);
			if (fb.transferId == transferId) {
				return fb;
			}
		}
		return null;
	}

	public static FileBuffer getByFileName(String fileName) {
		for (int i = 0; i < fileBuffers.size(); i++) {
			FileBuffer fb = (FileBuffer) fileBuffers.elementAt(i);
			if (fb.fileName.equals(fileName)) {
				return fb;
			}
		}
		return null;
	}

	public FileBuffer(String fileName, byte transferId, int totalFragments)
			throws IOException {
		this.fileName = fileName;
		this.transferId = transferId;
		this.totalFragments = totalFragments;
		totalBytes = 0;

		// The name is checked before any file is opened, so a rejected name leaves nothing open
		// and nothing registered.
		if (!staysInTempFolder(fileName)) {
			Logger.error("FileBuffer: invalid file name: " + fileName);
			throw new IOException("invalid file name: " + fileName);
		}

		try {
			// Files are always written into the "temp" folder.
			Logger.debug("FileBuffer: Try opening file:///a:/temp/" + fileName);
			fc = (FileConnection) Connector.open(ConfigurationManager.TEMP_FOLDER + fileName);
		} catch (IOException e) {
			if (fc != null) {
				fc.close();
			}
			throw e;
		}

		// An existing file is deleted and recreated so every transfer starts writing into an empty
		// file.
		if (!fc.exists()) {
			Logger.debug("FileBuffer: Try creating file:///a:/temp/" + fileName);
			fc.create();
		} else {
			Logger.debug("FileBuffer: Try deleting file:///a:/temp/" + fileName);
			fc.delete();
			Logger.debug("FileBuffer: Try creating file:///a:/temp/" + fileName);
			fc.create();
		}

		ostream = fc.openDataOutputStream();

		FileBuffer ofb = null;
		// Runs only after the new file is open; an older buffer with the same id is closed, any
		// close error ignored, and removed so lookups find only this one.
		if ((ofb = FileBuffer.getByTransferId(transferId)) != null) {
			Logger.warn("duplicate transferId - removing old id: " + transferId);
			try {
				ofb.close();
			} catch (IOException e) {
				// the old transfer is dropped all the same
			}
			fileBuffers.removeElement(ofb);
		}
		fileBuffers.addElement(this);
	}

	public void append(byte[] data, int offset, int length) throws IOException {
		totalBytes += length;
		ostream.write(data, offset, length);
	}

	public void close() throws IOException {
		Logger.debug("FileBuffer: closing file:///a:/temp/" + fileName);
		ostream.close();
		fc.close();
		fileBuffers.removeElement(this);
	}

	public void delete() throws IOException {
		fc.delete();
		fileBuffers.removeElement(this);
	}

	public int getTotalFragments() {
		return totalFragments;
	}

	public void storeCurrentFragmentCounter(int fragmentCounter) {
		this.fragmentCounter = fragmentCounter;
	}

	public int getLastFragmentCounter() {
		return fragmentCounter;
	}

	/**
	 * Splits the name at slash or backslash and rejects it when any segment is exactly "..", so
	 * "a/../b" fails while "..b" passes. The loop runs up to name.length() so that the last
	 * segment is checked too.
	 */
	private static boolean staysInTempFolder(String name) {
		if (name == null) {
			return true;
		}
		int start = 0;
		for (int i = 0; i <= name.length(); i++) {
			if (i == name.length() || name.charAt(i) == '/'
					|| name.charAt(i) == '\\') {
				if (name.substring(start, i).equals("..")) {
					return false;
				}
				start = i + 1;
			}
		}
		return true;
	}
}
