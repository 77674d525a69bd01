package com.valtato.idg;

import java.io.InputStream;

/**
 * IDG result.
 */

public interface IIDGResult {

	/**
	 * get all returned input streams.
	 * @return InputStream[]
	 */
	 public InputStream [] getStreams();
	
	 /**
	  * get all returned input stream file names.
	  * @return String[]
	  */
	 public String[] getFilenNames();
	 
	 /**
	  * close all input streams. when you finish the work with the streams.you must call this method.
	  */
	 public void closeStreams();
	 
	 /**
	  * get the idg log from returned result.
	  * @return String
	  */
	 public String getIDGLog();
}
