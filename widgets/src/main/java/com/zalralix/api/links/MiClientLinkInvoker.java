package com.zalralix.api.links;

import java.net.URI;
import java.rmi.RemoteException;

/**
 * Handles links inside the client; the host registers it as a workbench service.
 */
public interface MiClientLinkInvoker {

	boolean canAcceptLink(URI uri) throws RemoteException;

	void invokeLink(URI uri) throws RemoteException;
}
