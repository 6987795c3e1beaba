/*
 * Checks on a local MariaDB that server info saved encrypted with Cipher is claimed by the first
 * data center that loads it, and that a permit saved for an entity grants only the operations it
 * lists. Loading the server info also registers the login info and permission mode, which the
 * later assertions read back through ConnectorCallback and EventBindingUtil.
 */
package kd.isc.iscb.util.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.isc.iscb.util.connector.server.ConnectorCallback;
import kd.isc.iscb.util.connector.server.ConnectorContext;
import kd.isc.iscb.util.connector.server.ConnectorContext.Operation;
import kd.isc.iscb.util.db.Databases;
import kd.isc.iscb.util.misc.Cipher;
import kd.isc.iscb.util.misc.Json;

public class IscHubConfigUtilTest {

	@Test
	public void serverInfoAndPermits() throws Exception {
		try (final Connection cn = Databases.mariadb()) {
			drop(cn);
			IscHubConfigUtil.createIscHubServerTable(cn, "LONGTEXT");
			IscHubConfigUtil.createIscHubPermitTable(cn, "LONGTEXT");
			try {
				Map<String, String> login = new HashMap<String, String>();
				login.put("isc_hub", "hub9");
				login.put("user", "u1");
				IscHubConfigUtil.saveIscHubServerInfo(cn, "http://127.0.0.1:1", Cipher.encrypt(Json.toString(login)),
						PermissionMode.PUBLIC);

				// the first data center to load it stamps the stored access key
				Map<String, String> info = IscHubConfigUtil.loadIscHubServerInfo(cn, "dc9");
				assertEquals("hub9", info.get("isc_hub"));
				assertEquals(PermissionMode.PUBLIC, ConnectorCallback.getPermissionMode("dc9"));
				assertEquals("hub9", EventBindingUtil.getLoginInfo("hub9").get("isc_hub"));
				Map<?, ?> stored = (Map<?, ?>) Json.toObject(Cipher.decrypt((String) IscHubConfigUtil.getDeployInfo(cn).get("fisc_access_key")));
				assertEquals("dc9", stored.get(IscHubConfigUtil.CURRENT_DATA_CENTER));
				// Once the key carries dc9, another data center gets null.
				assertNull(IscHubConfigUtil.loadIscHubServerInfo(cn, "dc10"));

				// The permit is saved as BD_Material in upper case, yet the lookups of bd_material
				// succeed, so matching ignores the case of the entity name.
				IscHubConfigUtil.saveIscHubPermit(cn, "BD_Material", "QUERY,UPDATE");
				// The context hands out the test's cn, and dispose does nothing, so cn stays open
				// for the checks that follow.
				ConnectorContext ctx = new ConnectorContext() {
					@Override
					public Connection getConnection() {
						return cn;
					}

					@Override
					public void dispose(Connection c) {
					}

					@Override
					public void logger(String msg, Throwable e) {
					}
				};
				// The cached permissions of dc9 are cleared first, so hasPermission reads the
				// permit just saved.
				IscHubConfigUtil.removePermissions("dc9");
				assertTrue(IscHubConfigUtil.hasPermission("dc9", "bd_material", Operation.UPDATE, ctx));
				assertFalse(IscHubConfigUtil.hasPermission("dc9", "bd_material", Operation.DELETE, ctx));
				assertFalse(IscHubConfigUtil.hasPermission("dc9", "bd_unit", Operation.QUERY, ctx));
			} finally {
				drop(cn);
			}
		}
	}

	/**
	 * Used before and after the test so no table is left behind from an earlier run.
	 */
	private static void drop(Connection cn) {
		Databases.drop(cn, IscHubConfigUtil.T_ISC_HUB_SERVER);
		Databases.drop(cn, IscHubConfigUtil.T_ISC_HUB_PERMIT);
	}
}
