/*
 * Exercises the event binding and queue tables on a local PostgreSQL database from end to end.
 * Bindings saved with saveEvents are read back through EventBindingCache. Queued events written
 * with saveEventArgs are pushed by pushAll to a DataPusher, and the fstate of each row is checked
 * after every step. The single test builds on rows left by its own earlier steps, so those steps
 * must keep their order. Both tables are dropped before and after the run, and Recorder decides by
 * trigger id which pushes succeed or throw.
 */
package kd.isc.iscb.util.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.isc.iscb.util.connector.EventBindingCache.EventArgs;
import kd.isc.iscb.util.connector.EventBindingUtil.TriggerType;
import kd.isc.iscb.util.connector.server.ConnectorCallback;
import kd.isc.iscb.util.db.DataRow;
import kd.isc.iscb.util.db.Databases;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.except.ConnectionException;
import kd.isc.iscb.util.except.IscBizException;

public class EventBindingUtilTest {

	@Test
	public void bindSaveAndPush() throws Exception {
		try (Connection cn = Databases.postgres()) {
			drop(cn);
			// Both tables must exist before any save. The second argument is a column type name
			// for the database in use: text here, LONGTEXT on MariaDB elsewhere.
			EventBindingUtil.createEventBindingTable(cn, "text");
			EventBindingUtil.createEventQueueTable(cn, "text");
			try {
				EventBindingUtil.saveEvents(cn, "hub1", "bd_material", TriggerType.DataCopyTrigger, 42, new String[] { "save", "audit" },
						Collections.<String, Object>singletonMap("fnumber", "number"));
				// The cache is loaded from the table after the save, so find sees the binding just
				// written.
				EventBindingCache.init("dc1", cn);
				List<EventArgs> found = EventBindingCache.find("dc1", "bd_material", "audit");
				// The DataCopyTrigger type is stored and returned as the code D.
				assertEquals("D", found.get(0).getTriggerType());
				assertEquals("42", found.get(0).getTriggerId());
				assertEquals("number", found.get(0).getRequiredFields().get("fnumber"));
				// An entity with no binding gives an empty list, while an unbound event of a bound
				// entity gives null, so callers must handle both.
				assertTrue(EventBindingCache.find("dc1", "bd_unit", "save").isEmpty());
				assertNull(EventBindingCache.find("dc1", "bd_material", "delete"));

				// pushAll looks up the hub of dc1 here. Rows of hub1 and rows saved under SELF are
				// pushed, while the hub2 row ends as F.
				ConnectorCallback.registerLoginInfo("dc1", Collections.singletonMap("isc_hub", "hub1"));
				String e1 = save(cn, "B1", "hub1", "42", "{\"v\":1}", null);
				// The pause gives e2 a later timestamp than e1, so B1's newer data is the one
				// pushed.
				Thread.sleep(5);
				String e2 = save(cn, "B1", "hub1", "42", "{\"v\":2}", null);
				String e3 = save(cn, "B2", EventBindingUtil.SELF, "43", "[{\"x\":1}]", null);
				String foreign = save(cn, "B3", "hub2", "42", "{}", null);
				// Null data ends as I, and a row saved with an error text ends as F, as the
				// assertions below show.
				String ignored = save(cn, "B4", "hub1", "42", null, null);
				String failed = save(cn, "B5", "hub1", "42", "{}", "boom");

				Recorder ok = new Recorder(null);
				EventBindingUtil.pushAll(cn, "dc1", ok);
				// B1's two events go as one push of the newer data; a list goes alone
				assertEquals(Arrays.asList("42:[{v=2}]", "43:[{x=1}]"), ok.sent);
				assertState(cn, "S", e1, e2, e3);
				assertState(cn, "F", foreign, failed);
				assertState(cn, "I", ignored);

				String e7 = save(cn, "B7", "hub1", "44", "{}", null);
				String e8 = save(cn, "B8", "hub1", "45", "{}", null);
				// Trigger 44 throws a business exception, which marks only its row F. Trigger 45
				// throws a RuntimeException wrapping an IOException, which is taken as a
				// connection failure: its row is left R and the run ends with a
				// ConnectionException.
				Map<String, RuntimeException> errors = new HashMap<String, RuntimeException>();
				errors.put("44", new IscBizException("rejected"));
				errors.put("45", new RuntimeException(new IOException("down")));
				try {
					EventBindingUtil.pushAll(cn, "dc1", new Recorder(errors));
					fail();
				} catch (ConnectionException e) {
					assertState(cn, "F", e7);
					assertState(cn, "R", e8);
				}
				// repush sets a failed row back to C so a later run picks it up.
				EventBindingUtil.repush(cn, Arrays.<Object>asList(e7));
				assertState(cn, "C", e7);

				// a list's connection failure also leaves its row to push again and stops the run
				String e9 = save(cn, "B9", "hub1", "46", "[{}]", null);
				try {
					EventBindingUtil.pushAll(cn, "dc1",
							new Recorder(Collections.singletonMap("46", new RuntimeException(new IOException("down")))));
					fail();
				} catch (ConnectionException e) {
					assertState(cn, "R", e9);
				}

				// e1 is deleted by id. e2, the other B1 row, goes in the age-based pass below.
				EventBindingUtil.removeLog(cn, Arrays.<Object>asList(e1));
				// The pause makes the touched rows at least a few milliseconds old, so a keep
				// period of 0 covers them.
				Thread.sleep(5);
				// by age only rows of hub1 touched after insert go: B4 and B5 never were, B2 and B3 are other hubs'
				EventBindingUtil.removeLog(cn, 0, "hub1");
				List<Object> left = new ArrayList<Object>();
				for (DataRow row : DbUtil.executeList(cn, "SELECT fboid FROM T_ISCB_CON_EVT_QUE ORDER BY fboid",
						new ArrayList<Object>(), new ArrayList<Integer>())) {
					left.add(row.get("fboid"));
				}
				assertEquals(Arrays.asList("B2", "B3", "B4", "B5"), left);

				// another run claims one of B12's two events while the run pushes 47: the other goes back to C
				save(cn, "B11", "hub1", "47", "{}", null);
				final String e12 = save(cn, "B12", "hub1", "48", "{}", null);
				Thread.sleep(5);
				String e13 = save(cn, "B12", "hub1", "48", "{}", null);
				// The pusher runs its update on the connection handed to push, the same cn the run
				// uses, so the run's own next check sees e12 as W.
				EventBindingUtil.pushAll(cn, "dc1", new DataPusher() {
					@Override
					public void push(Connection cn, String isc_hub, String trigger_type, String trigger_id, Collection<Map<String, Object>> values) {
						if (trigger_id.equals("47")) {
							DbUtil.executeUpdate(cn, "UPDATE T_ISCB_CON_EVT_QUE SET fstate='W' WHERE fid=?", Arrays.<Object>asList(e12),
									Arrays.asList(Types.VARCHAR));
						}
					}
				});
				assertState(cn, "C", e13);
			} finally {
				drop(cn);
			}
		}
	}

	/**
	 * Every test event goes to entity bd_material, event save and trigger type D. The returned fid
	 * is what assertState looks up.
	 */
	private static String save(Connection cn, String boid, String hub, String trigger, String data, String error) {
		return EventBindingUtil.saveEventArgs(cn, "bd_material", "save", boid, hub, "D", trigger, data, error);
	}

	/**
	 * Each id is the assertion message, so a failure names the row.
	 */
	private static void assertState(Connection cn, String state, String... ids) {
		for (String id : ids) {
			assertEquals(id, state, DbUtil.executeScalar(cn, "SELECT fstate FROM T_ISCB_CON_EVT_QUE WHERE fid=?",
					Arrays.<Object>asList(id), Arrays.asList(Types.VARCHAR)));
		}
	}

	private static void drop(Connection cn) {
		Databases.drop(cn, EventBindingUtil.EVENT_BINDING_TABLE);
		Databases.drop(cn, EventBindingUtil.EVENT_QUEUE_TABLE);
	}

	/**
	 * Records each push as "trigger:data", or throws the error given for the trigger.
	 */
	private static final class Recorder implements DataPusher {
		/**
		 * A null map means every push is recorded.
		 */
		private final Map<String, RuntimeException> errors;
		private final List<String> sent = new ArrayList<String>();

		Recorder(Map<String, RuntimeException> errors) {
			this.errors = errors;
		}

		@Override
		public void push(Connection cn, String isc_hub, String trigger_type, String trigger_id, Collection<Map<String, Object>> values) {
			if (errors != null && errors.containsKey(trigger_id)) {
				throw errors.get(trigger_id);
			}
			// values prints through the collection's toString; one map with v=2 for trigger 42
			// gives 42:[{v=2}].
			sent.add(trigger_id + ":" + values);
		}
	}
}
