/*
 * Declares how to get an IDGServer stub, either at the default address or at a given URL.
 */
package com.valtato.idg;

public interface IDGServerService extends javax.xml.rpc.Service {
    public java.lang.String getIDGServerAddress();

    public com.valtato.idg.IDGServer getIDGServer() throws javax.xml.rpc.ServiceException;

    public com.valtato.idg.IDGServer getIDGServer(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
