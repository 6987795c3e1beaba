/*
 * Runs ConnectorCallback against IscServerStub on a free port. The stub records each request in
 * calls, with its path under $path. Each test registers login info for data center dc1 and clears
 * the token cache first, so the first call in a test logs in afresh. The tests follow the token
 * through its life: app token and login before the first service call, a retry after an
 * unauthorised answer, and a logout once a token is too old.
 */
package kd.isc.iscb.util.connector.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.isc.iscb.stub.IscServerStub;
import kd.isc.iscb.util.connector.EventBindingUtil;
import kd.isc.iscb.util.data.ReadLockFreeMap;
import kd.isc.iscb.util.db.Databases;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.misc.Triple;

/**
 * Calls back to the integration server stand-in.
 */
public class ConnectorCallbackTest {

	private IscServerStub isc;
	private Map<String, String> loginInfo;

	@Before
	public void start() throws Exception {
		isc = new IscServerStub(0);
		loginInfo = new HashMap<String, String>();
		loginInfo.put("user", "u1");
		loginInfo.put("accountId", "a1");
		loginInfo.put("accountName", "acct");
		loginInfo.put("isc_hub", "hub1");
		loginInfo.put("ierp_server_url", isc.getUrl() + "/");
		ConnectorCallback.registerLoginInfo("dc1", loginInfo);
		ConnectorCallback.clearTokenCache();
	}

	@After
	public void stop() {
		isc.stop();
	}

	@Test
	public void tokenCachedRenewedAndLoggedOut() throws Exception {
		assertEquals("O1@t_target", ConnectorCallback.lookupTargetOID("dc1", "O1", "src", "t_src", "tar", "t_target"));
		assertEquals("rule1:v1", ConnectorCallback.findMappingValue("dc1", "rule1", "v1"));
		// Both lookups share one login: one app token request and one login, then two service
		// calls.
		assertEquals(Arrays.asList("/api/getAppToken.do", "/api/login.do", "/kapi/app/iscb/IscServiceDispatcher",
				"/kapi/app/iscb/IscServiceDispatcher"), paths());
		assertEquals("u1", isc.calls.get(1).get("user"));
		assertEquals("app-u1", isc.calls.get(1).get("apptoken"));
		assertEquals("rule1", isc.calls.get(3).get("ruleNumber"));

		// an unauthorised answer drops the token and the call is made once more with a new one
		isc.revokeTokens();
		isc.calls.clear();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("k", "v");
		// The stub echoes the params back, so k comes back as v.
		Map<?, ?> echo = (Map<?, ?>) ConnectorCallback.call("dc1", "AnyService", params);
		assertEquals("v", echo.get("k"));
		assertEquals(Arrays.asList("/kapi/app/iscb/IscServiceDispatcher", "/api/getAppToken.do", "/api/login.do",
				"/kapi/app/iscb/IscServiceDispatcher"), paths());

		// a token older than 30 minutes is logged out before the next call
		ageTokens();
		isc.calls.clear();
		ConnectorCallback.call("dc1", "AnyService", new HashMap<String, Object>());
		// The token issued by the retry, token-2, is sent to logout, and then a new app token and
		// a new login follow.
		assertEquals("/api/logout.do", isc.calls.get(0).get("$path"));
		assertEquals("token-2", isc.calls.get(0).get("access_token"));
		assertEquals("/api/login.do", isc.calls.get(2).get("$path"));
	}

	@SuppressWarnings("unchecked")
	private static void ageTokens() throws Exception {
		Field f = ConnectorCallback.class.getDeclaredField("tokenCache");
		f.setAccessible(true);
		ReadLockFreeMap<String, Triple<String, Long, Map<String, String>>> cache = (ReadLockFreeMap<String, Triple<String, Long, Map<String, String>>>) f
				.get(null);
		for (String key : cache.keySet()) {
			Triple<String, Long, Map<String, String>> t = cache.get(key);
			cache.put(key, new Triple<String, Long, Map<String, String>>(t.getA(), t.getB() - 1801 * 1000L, t.getC()));
		}
	}

	@Test
	public void wrongUserNamesTheAccount() {
		// With no user the call fails, and the message names the account by its id a1 and name
		// acct.
		loginInfo.remove("user");
		try {
			ConnectorCallback.call(loginInfo, "AnyService", new HashMap<String, Object>());
			fail();
		} catch (IscBizException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("a1（acct）"));
		}
	}

	@Test
	public void queuedEventsPushedToTheServer() throws Exception {
		try (Connection cn = Databases.postgres()) {
			Databases.drop(cn, EventBindingUtil.EVENT_QUEUE_TABLE);
			EventBindingUtil.createEventQueueTable(cn, "text");
			try {
				// The two-argument pushAll sends the event to the server as an EventHandleService
				// call. The last recorded call carries the trigger type, the id and the data list,
				// and the row becomes S.
				EventBindingUtil.registerLoginInfo(loginInfo);
				EventBindingUtil.saveEventArgs(cn, "bd_material", "save", "B1", "hub1", "D", "42", "{\"v\":1}", null);
				EventBindingUtil.pushAll(cn, "dc1");
				Map<?, ?> sent = isc.calls.get(isc.calls.size() - 1);
				assertEquals("EventHandleService", sent.get("command"));
				assertEquals("D", sent.get("trigger_type"));
				assertEquals("42", sent.get("trigger_id"));
				assertEquals(1, ((Map<?, ?>) ((List<?>) sent.get("data")).get(0)).get("v"));
				assertEquals("S", DbUtil.executeScalar(cn, "SELECT fstate FROM T_ISCB_CON_EVT_QUE"));
			} finally {
				Databases.drop(cn, EventBindingUtil.EVENT_QUEUE_TABLE);
			}
		}
	}

	/**
	 * Paths come in the order the stub received the requests.
	 */
	private List<Object> paths() {
		List<Object> paths = new ArrayList<Object>();
		for (Map<String, Object> call : isc.calls) {
			paths.add(call.get("$path"));
		}
		return paths;
	}
}
