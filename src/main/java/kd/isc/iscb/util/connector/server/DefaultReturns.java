/*
 * Holds one command's result in memory so that a thread in getResult can wait until another thread
 * calls setResult or the timeout passes. Both sides synchronize on this object.
 */
package kd.isc.iscb.util.connector.server;

import java.util.Map;
import java.util.UUID;

import kd.isc.iscb.util.data.Null;
import kd.isc.iscb.util.err.CommonError;

/**
 * Keeps the latest result in memory only; a later result replaces an earlier one.
 */
public class DefaultReturns implements Returns {

	private final String id = UUID.randomUUID().toString().replace("-", "");
	private Object result;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public synchronized Object getResult() {
		if (result == null) {
			try {
				// This is an if, not a loop, so the wait happens at most once; if no result came
				// by then, null is returned.
				wait(SerializableReturns.getTimeOut());
			} catch (InterruptedException e) {
				throw CommonError.THREAD_INTERRUPTED.wrap(e);
			}
		}
		return result;
	}

	@Override
	public synchronized void setResult(Object result) {
		this.result = Null.wrap(result);
		notifyAll();
	}

	@Override
	public void setResult(Map<String, Object> result, boolean hasMore) {
		// The keys go into the caller's own map, not a copy.
		result.put("$has_more", hasMore);
		result.put("$id", id);
		setResult((Object) result);
	}
}
