// Stand-in, not part of the library: the servlet container (embedded Jetty) that runs the connector web app.
package kd.isc.iscb.stub;

import java.net.InetSocketAddress;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import kd.isc.iscb.util.connector.server.Util;
import kd.isc.iscb.util.misc.FileUtil;

/**
 * Stand-in for the servlet container a deployer puts the connector web app in: an embedded Jetty
 * 9.4 on 127.0.0.1 serving the web app folder (default src/main/webapp) under /connector. main also
 * starts the integration server stand-in on the port of IERP_SERVER_URL in the web app's
 * connector.ini, and serves on port 8080 (or the second argument).
 */
public class ConnectorWebApp {

	/**
	 * Port 0 takes any free port; see port(server).
	 */
	public static Server start(String webapp, int port) throws Exception {
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		server.setHandler(new WebAppContext(webapp, "/connector"));
		server.start();
		return server;
	}

	public static int port(Server server) {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public static void main(String[] args) throws Exception {
		String webapp = args.length > 0 ? args[0] : "src/main/webapp";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		String ini = FileUtil.read(webapp + "/WEB-INF/connector.ini");
		IscServerStub isc = new IscServerStub(new URL(Util.ini2map(ini).get("IERP_SERVER_URL")).getPort());
		Server server = start(webapp, port);
		System.out.println("connector: http://127.0.0.1:" + port(server) + "/connector/version; integration server stand-in: "
				+ isc.getUrl());
		server.join();
	}
}
