/*
 * Gathers a TryPart and the CatchPart and FinallyPart right after it into one
 * TryCatchFinallyEvaluator. It finds the first TryPart, locates the parts that follow it before
 * any later TryPart, and checks that they are adjacent. It then analyzes each part and splices the
 * evaluator in their place. The spliced statement is analyzed again, so further try blocks are
 * handled the same way.
 */
package kd.isc.iscb.util.script.feature.control.err;

import javax.script.ScriptException;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.script.core.Analyzer;
import kd.isc.iscb.util.script.core.Statement;

public class TryCatchFinallyAnalyzer implements Analyzer {

	@Override
	public Object analyze(Statement statement) throws ScriptException {
		int tryIndex = findTryPart(statement);
		if (tryIndex < 0)
			return statement;

		int catchIndex = findCatchPart(statement, tryIndex);
		int finallyIndex = findFinallyPart(statement, tryIndex);
		checkIndex(tryIndex, catchIndex, finallyIndex);
		// 分析三部分主体
		Object tryPart = ((TryPart) statement.get(tryIndex)).analyze();
		CatchEvaluator catchPart = catchIndex < 0 ? null : ((CatchPart) statement.get(catchIndex)).analyze();
		Object finallyPart = finallyIndex < 0 ? null : ((FinallyPart) statement.get(finallyIndex)).analyze();

		TryCatchFinallyEvaluator e = new TryCatchFinallyEvaluator(tryPart, catchPart, finallyPart);

		// The evaluator is returned alone only when try comes first and finally comes last. A
		// statement ending in a catch takes the splice path, and its re-analysis finds no TryPart
		// and returns it as it is.
		if (tryIndex == 0 && finallyIndex == statement.length() - 1) {
			return e;
		} else {
			// 将整个try/catch/finally复制到缓冲区
			Object[] buffer = copyElements(statement, tryIndex, catchIndex, finallyIndex, e);
			return analyze(statement.reconstruct(buffer));
		}
	}

	/**
	 * The parts must sit right after try, in the order try, catch, finally. Either catch or
	 * finally may be absent, but not both.
	 */
	private void checkIndex(int tryIndex, int catchIndex, int finallyIndex) throws ScriptException {
		// tryIndex < catchIndex < finallyInex
		if (catchIndex < 0) {
			if (finallyIndex < 0) {
				throw new ScriptException(
						ResManager.loadKDString("try没有对应的catch或finally！",
								"TryCatchFinallyAnalyzer_0", "isc-iscb-util"));
			} else if (finallyIndex != tryIndex + 1) {
				throw new ScriptException(
						ResManager.loadKDString("finally不在try之后！",
								"TryCatchFinallyAnalyzer_1", "isc-iscb-util"));
			}
		} else {
			if (catchIndex != tryIndex + 1) {
				throw new ScriptException(
						ResManager.loadKDString("catch不在try之后！",
								"TryCatchFinallyAnalyzer_2", "isc-iscb-util"));
			} else if (finallyIndex >= 0 && finallyIndex != catchIndex + 1) {
				throw new ScriptException(
						ResManager.loadKDString("finally不在catch之后！",
								"TryCatchFinallyAnalyzer_3", "isc-iscb-util"));
			}
		}
	}

	/**
	 * Keeps the elements before try, puts e in place of the parts, then keeps the elements after
	 * the last part. For length 5 with try at 1, catch at 2 and finally at 3, last is 3 and the
	 * buffer is [el0, e, el4].
	 */
	private Object[] copyElements(Statement statement, int tryIndex, int catchIndex, int finallyIndex,
			TryCatchFinallyEvaluator e) {
		int start = tryIndex;
		int last = Math.max(finallyIndex, catchIndex);
		Object[] buffer = new Object[statement.length() - last + start];
		for (int i = 0; i < start; i++) {
			buffer[i] = statement.get(i);
		}
		buffer[start] = e;
		for (int i = last + 1, j = start + 1; i < statement.length(); i++, j++) {
			buffer[j] = statement.get(i);
		}
		return buffer;
	}

	private int findTryPart(Statement statement) {
		for (int i = 0; i < statement.length(); i++) {
			if (statement.get(i) instanceof TryPart) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The search stops at the next TryPart, so a part that belongs to a later try is not taken.
	 */
	private int findCatchPart(Statement statement, int tryIndex) {
		for (int i = tryIndex + 1; i < statement.length(); i++) {
			Object e = statement.get(i);
			if (e instanceof CatchPart) {
				return i;
			} else if (e instanceof TryPart) {
				return -1;
			}
		}
		return -1;
	}

	private int findFinallyPart(Statement statement, int tryIndex) {
		for (int i = tryIndex + 1; i < statement.length(); i++) {
			Object e = statement.get(i);
			if (e instanceof FinallyPart) {
				return i;
			} else if (e instanceof TryPart) {
				return -1;
			}
		}
		return -1;
	}

	@Override
	public int priority() {
		return -3;
	}
}
