package com.valtato.idg;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * IDG Server Interface.
 */
public interface IDGServer extends Remote {

	/**
	 * submit job by the attachements.
	 * 
	 * @return IDGResult
	 * @throws RemoteException
	 */
	public IDGResult submitJobByAttatch() throws RemoteException,
			IDGClientException;

	/**
	 * submit job by the byte array data
	 * 
	 * @param data
	 *            byte[]
	 * @return IDGResult
	 * @throws RemoteException
	 */
	public IDGResult submitJob(byte[] data) throws RemoteException;

	/**
	 * submit job to ITDS
	 * 
	 * @return IDGResult
	 * @throws RemoteException
	 */
	public IDGResult submitJob2ITDS() throws RemoteException;
}
