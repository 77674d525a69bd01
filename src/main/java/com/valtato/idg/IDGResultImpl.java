/*
 * Holds the reply streams that doResult collects from the stub's attachments. File names stay null
 * and the log stays empty, since nothing here assigns them. closeStreams closes each stream in
 * order.
 */
package com.valtato.idg;

import java.io.InputStream;

public class IDGResultImpl implements IIDGResult {
	private InputStream[] streams = null;
	private String[] fileNames = null;
	private String log = "";

	public IDGResultImpl(InputStream[] listStream) {
		streams = listStream;
	}

	/**
	 * get all input streams.
	 * 
	 * @return InputStream[]
	 */
	public InputStream[] getStreams() {
		return streams;
	}

	/**
	 * get all file names.
	 * 
	 * @return String[]
	 */
	public String[] getFilenNames() {
		return fileNames;
	}

	public String getIDGLog() {
		return this.log;
	}

	public void closeStreams() {
		if (streams == null) {
			return;
		}
		try {
			for (int i = 0; i < streams.length; i++) {
				// An exception from one stream, including a null entry, is printed and ends the
				// loop, so later streams stay open.
				streams[i].close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
