package com.valtato.idg;

import java.io.InputStream;

/**
 * Contract for submitting IDG jobs. Every submitJob variant sends the request XML and the payloads
 * in one call and returns the server's streams. A result may be null, for example on empty input.
 * Callers must call closeStreams on a result once they are done with its streams.
 */
public interface IIDGClient {
	
	/**
	 * Set the server IP
	 * @param IP
	 * @param port
	 */
	public void setServerIP(String IP,String port);
	
	/**
	 * set WS connect timeout.
	 * @param sec
	 */
	public void setTimeOut(int sec);
	
	/**
	 * get the client version info
	 * @return String
	 */
	public String getClientVersion();
	
	/**
	 * Get IDG server version
	 * @return String
	 */
	public String getIDGVersion();
	
	/**
	 * submit the idg job by file.
	 * @param fileNames
	 * @param jobName
	 * @param ID
	 * @return IIDGResult
	 * @throws IDGClientException
	 */
	public IIDGResult submitJob(String[] fileNames,String jobName,String ID,String priority,String[] authentication ) throws IDGClientException;
	
	/**
	 * submit one idg job by file.
	 * @param fileName
	 * @param jobName
	 * @param ID
	 * @return IIDGResult
	 * @throws IDGClientException
	 */
	public IIDGResult submitJob(String fileName,String jobName,String ID,String priority,String[] authentication ) throws IDGClientException;

	/**
	 * submit one idg job by stream array
	 * @param inputs
	 * @param fileNames
	 * @param jobName
	 * @param ID
	 * @return IIDGResult
	 * @throws IDGClientException
	 */
	public IIDGResult submitJob(InputStream[] inputs,String[] fileNames ,String jobName,String ID,String priority,String[] authentication) throws IDGClientException;

	/**
	 * submit one idg job by one stream.
	 * @param input
	 * @param fileName
	 * @param jobName
	 * @param ID
	 * @return IIDGResult
	 * @throws IDGClientException
	 */
	public IIDGResult submitJob(InputStream input,String fileName,String jobName,String ID,String priority,String[] authentication) throws IDGClientException;

	/**
	 * submit one idg job by byte array
	 * @param buf
	 * @param fileName
	 * @param jobName
	 * @param ID
	 * @return IIDGResult
	 * @throws IDGClientException
	 */
	public IIDGResult submitJob(byte[] buf,String fileName,String jobName,String ID,String priority,String[] authentication) throws IDGClientException;
}
