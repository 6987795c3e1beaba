/*
 * Holds one node of a character-driven state machine: a map from each input character to the next
 * State, plus a terminal flag, the matched pattern and a list of Actions. States are wired
 * together with setTargetFor and walked with getTargetFor. setTerminal then freezes a state as an
 * end point. When a match ends on a terminal state, exec runs its actions in the order they were
 * added, passing each the pattern stored at setTerminal.
 */
package kd.isc.iscb.util.script.data.fsm;

import java.util.ArrayList;
import java.util.HashMap;

class State {
	/**
	 * Set to null by setTerminal, so setTargetFor and getTargetFor must not be called on a
	 * terminal state; they would throw NullPointerException.
	 */
	private HashMap<Character, State> transitions = new HashMap<Character, State>(8);
	/**
	 * Stays null until a non-null action is added, and exec checks for that.
	 */
	private ArrayList<Action> actions;

	private boolean terminal = false;

	private String pattern;

	boolean isTerminal() {
		return terminal;
	}

	void setTerminal(String pattern, Action action) {

		this.addActions(action);
		this.pattern = pattern;
		this.terminal = true;
		this.transitions.clear();
		this.transitions = null;
	}

	/**
	 * A null action is ignored, so a terminal state can have no actions and exec then does
	 * nothing.
	 */
	private void addActions(Action action) {
		if (action != null) {
			if (this.actions == null) {
				this.actions = new ArrayList<Action>();
			}
			this.actions.add(action);
		}
	}

	void setTargetFor(State target, Character c) {
		transitions.put(c, target);
	}

	State getTargetFor(Character c) {
		return transitions.get(c);
	}

	public void exec(String input, Object param) {
		if (this.actions != null) {
			for (int i = 0; i < this.actions.size(); i++) {
				this.actions.get(i).doAction(input, param, this.pattern);
			}
		}
	}
}
