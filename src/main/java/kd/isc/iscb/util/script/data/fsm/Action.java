package kd.isc.iscb.util.script.data.fsm;

/**
 * Run when a pattern of the machine is found in the input.
 */
public interface Action {

	void doAction(String input, Object param, String pattern);
}
