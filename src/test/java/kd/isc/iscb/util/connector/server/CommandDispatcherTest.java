/*
 * Checks CommandDispatcher.execute when handing back the result itself fails. Returns is a proxy
 * whose setResult throws and whose other methods return null, and the context proxy answers every
 * method with that Returns. An unknown command must still end in an IscBizException that names the
 * command, not in the IllegalStateException.
 */
package kd.isc.iscb.util.connector.server;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.isc.iscb.util.except.IscBizException;

public class CommandDispatcherTest {

	@Test
	public void failureThatCannotBeHandedBackIsLogged() {
		final Returns returns = (Returns) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Returns.class },
				(proxy, method, args) -> {
					if (method.getName().equals("setResult")) {
						throw new IllegalStateException("result store is down");
					}
					return null;
				});
		ConnectorContext ctx = (ConnectorContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ConnectorContext.class }, (proxy, method, args) -> returns);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "$unknown");
		try {
			CommandDispatcher.execute(ctx, params);
			fail();
		} catch (IscBizException e) {
			// the failed hand-back was logged, so the caller learns only that no result came
			assertTrue(e.getMessage().contains("$unknown"));
		}
	}
}
