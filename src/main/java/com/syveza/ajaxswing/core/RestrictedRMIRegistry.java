/*
 * Creates an RMI registry whose sockets are bound to and connect to the loopback address only.
 * createRegistry passes new instances of this class as both socket factories, so the registry's
 * listening socket and its client connections go through the two methods below.
 */
package com.syveza.ajaxswing.core;

import com.syveza.core.TraceMgr;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

/**
 * Server/client socket factories for an RMI registry that listens and connects only on the localhost interface.
 */
public class RestrictedRMIRegistry implements RMIServerSocketFactory, RMIClientSocketFactory {

	public static Registry createRegistry(int port)
	        throws IOException {
		RMIClientSocketFactory csf = new RestrictedRMIRegistry( );
		RMIServerSocketFactory ssf = new RestrictedRMIRegistry( );
		return LocateRegistry.createRegistry(port, csf, ssf);
	}

	public ServerSocket createServerSocket(int port)
	        throws IOException {

		// getByName(null) yields the loopback address, so only the same machine can connect; a
		// backlog of 0 leaves the queue length to the default.
		InetAddress localhost = InetAddress.getByName(null);
		TraceMgr.trace("createServerSocket: " + localhost.getHostAddress( ) + ":" + port, 2);

		return new ServerSocket(port, 0, localhost);
	}

	public Socket createSocket(String host, int port)
	        throws IOException {
		InetAddress localhost = InetAddress.getByName(null);
		TraceMgr.trace("createSocket: " + localhost.getHostAddress( ) + ":" + port, 2);
		// The host argument is ignored; every connection goes to loopback on the given port.
		return new Socket(localhost, port);
	}

}
