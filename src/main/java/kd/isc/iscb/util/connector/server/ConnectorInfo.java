/*
 * Reads the text of resources/META-INF/connector.info through the given class loader, once, when
 * the object is built. Any failure while loading is logged and replaced by "UNKNOWN".
 */
package kd.isc.iscb.util.connector.server;

import java.io.InputStream;

import kd.isc.iscb.util.misc.NetUtil;
import kd.isc.iscb.util.script.misc.log.LoggerFactory;

public class ConnectorInfo {

    /**
     * Holds either the resource text or "UNKNOWN". It is never reassigned after the constructor.
     */
    private String connectorInfo;

    public ConnectorInfo(ClassLoader loader) {
        try {
    		InputStream inputStream = loader.getResourceAsStream("resources/META-INF/connector.info");
	        connectorInfo = NetUtil.readText(inputStream);
        } catch(Throwable e) {
        	LoggerFactory loggerFactory = LoggerFactory.REF.get();
        	loggerFactory.getLogger(ConnectorInfo.class).error("load connector.info failed :", e);
            connectorInfo = "UNKNOWN";
        }
    }

    public String getConnectorInfo() {
        return connectorInfo;
    }
}
