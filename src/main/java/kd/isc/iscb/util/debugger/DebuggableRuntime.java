/*
 * Pairs a running script's debuggable resource with its execution Context.
 */
package kd.isc.iscb.util.debugger;

import kd.isc.iscb.util.script.context.Context;

public interface DebuggableRuntime {

	DebuggableResource getResource();

	Context getContext();

}
