package kd.isc.iscb.util.script.data.fsm;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds patterns in a text with a trie of states. A terminal state ends the walk, so a pattern
 * covers every longer pattern that starts with it: after "ab", "abc" adds nothing, and "ab" added
 * after "abc" replaces it.
 */
public class FSM {

	private final State root = new State();

	public void add(String pattern) {
		add(pattern, null);
	}

	/**
	 * A pattern already covered keeps its first action, since a terminal state is never set
	 * twice. An empty pattern is ignored, as it would make the root terminal.
	 */
	public void add(String pattern, Action action) {
		if (pattern.length() == 0) {
			return;
		}
		State state = root;
		for (int i = 0; i < pattern.length(); i++) {
			if (state.isTerminal()) {
				return;
			}
			Character c = pattern.charAt(i);
			State next = state.getTargetFor(c);
			if (next == null) {
				next = new State();
				state.setTargetFor(next, c);
			}
			state = next;
		}
		if (!state.isTerminal()) {
			state.setTerminal(pattern, action);
		}
	}

	/**
	 * Scans the input from left to right; each match runs its actions and the scan goes on after
	 * it, so matches do not overlap.
	 * 
	 * @return the matched patterns in the order found
	 */
	public Object exec(String input, Object param) {
		List<String> found = new ArrayList<String>();
		int i = 0;
		while (i < input.length()) {
			State state = root;
			int j = i;
			while (!state.isTerminal() && j < input.length()) {
				state = state.getTargetFor(input.charAt(j));
				if (state == null) {
					break;
				}
				j++;
			}
			if (state != null && state.isTerminal()) {
				state.exec(input, param);
				found.add(input.substring(i, j));
				i = j;
			} else {
				i++;
			}
		}
		return found;
	}
}
