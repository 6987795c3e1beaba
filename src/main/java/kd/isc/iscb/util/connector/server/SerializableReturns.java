/*
 * Hands a call's result to a waiting reader in memory, and spills later results to the database
 * through SerializableResultManager. The first setResult made while has_consumer is still true is
 * kept in the field and wakes getResult. After that, each further setResult is saved as a chunk
 * numbered 1, 2, 3 and so on under this id. A header row is written before the first chunk, or
 * when the in-memory result says more will follow, so later reads can find it.
 */
package kd.isc.iscb.util.connector.server;

import java.util.Map;
import java.util.UUID;

import kd.isc.iscb.util.data.Null;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.err.CommonError;
import kd.isc.iscb.util.misc.Json;

public class SerializableReturns implements Returns {

	private String id;
	private boolean has_consumer = true;
	private Object result = null;
	private int index = 0;
	private ConnectorContext ctx;
	private boolean hasHeader = false;

	public SerializableReturns(ConnectorContext ctx) {
		this.ctx = ctx;
		this.id = UUID.randomUUID().toString().replace("-", "");
	}

	@Override
	public synchronized void setResult(Map<String, Object> result, boolean hasMore) {
		result.put("$has_more", hasMore);
		result.put("$id", id);
		setResult(result);
	}

	@Override
	public synchronized void setResult(Object result) {
		Object wrapped = Null.wrap(result);
		boolean hasMore = judgeHasMoreData(result);
		if (has_consumer) {
			if (hasMore) {
				saveHeaderIfNotExisted();
			}
			has_consumer = false;
			this.result = wrapped;
			notifyAll();
		} else {
			try {
				saveHeaderIfNotExisted();
				byte[] chunk = Json.toString(wrapped).getBytes(D.UTF_8);
				SerializableResultManager.saveChunk(ctx, id, ++index, chunk, hasMore);
			} catch (Throwable e) {
				ctx.logger("Returns.setResult() failed.", e);
				throw D.e(e);
			}
		}
	}

	private boolean judgeHasMoreData(Object result) {
		if (result instanceof Map<?, ?>) {
			return D.x(((Map<?, ?>) result).get("$has_more"));
		}
		return false;
	}

	@Override
	public String getId() {
		return id;
	}

	public ConnectorContext getContext() {
		return this.ctx;
	}

	@Override
	public synchronized Object getResult() {
		if (result != null) {
			return result;
		}
		try {
			// If the wait ends with no result, the header is saved and null is returned.
			// has_consumer is then cleared, so the next setResult goes to the database as chunk 1.
			wait(getTimeOut());
			if (result == null) {
				saveHeaderIfNotExisted();
			}
			return result;
		} catch (InterruptedException e) {
			throw CommonError.THREAD_INTERRUPTED.wrap(e);
		} finally {
			has_consumer = false;
		}
	}

	public static int getTimeOut() {
		// For example, ISC_RPC_TIMEOUT=500 gives 1000, 30000 gives 30000, and zero or a negative
		// value gives 15000.
		int i = D.i(System.getProperty("ISC_RPC_TIMEOUT"));
		// minimum value of timeout is 1000 millisecond
		return i > 0 ? Math.max(1000, i) : 15000;
	}

	private synchronized void saveHeaderIfNotExisted() {
		if (!hasHeader) {
			SerializableResultManager.saveTmpMainRecord(ctx, id);
			hasHeader = true;
		}
	}
}
