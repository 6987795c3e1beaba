/*
 * Keeps an element's micro-program as a list of commands sorted by ascending label, plus a queue
 * mode that defaults to LAST. Commands can be inserted, replaced, removed and looked up by index
 * or label, and they can be dumped as text or fed into a checksum.
 */
package kd.isc.iscb.util.flow.core.i.model;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.flow.core.i.c.Command;
import kd.isc.iscb.util.flow.core.plugin.Synchronizer;

public abstract class AbstractExecutable extends AbstractVariableScope {

	AbstractExecutable(FlowImpl flow, String id, String title) {
		super(flow, id, title);
	}

	AbstractExecutable(String id, String title) {
		super(id, title);
	}

	private QueueMode queueMode = QueueMode.LAST;

	private List<Command> commands = new ArrayList<>();
	
	public QueueMode getQueueMode() {
		return queueMode;
	}

	public void setQueueMode(QueueMode queueMode) {
		if (queueMode == null) {
			throw new NullPointerException();
		}
		this.queueMode = queueMode;
	}

	public Synchronizer getSynchronizer() {
		return null;
	}

	/**
	 * 插入命令，谨慎使用
	 */
	public final void insert(Command cmd) {
		// The scan runs from the end: a matching label is replaced, otherwise the command goes
		// right after the last smaller label. For labels [10,20,30], inserting 25 gives
		// [10,20,25,30], 20 replaces the existing entry, and 5 goes to index 0.
		int p = 0;
		for (int i = commands.size() - 1; i >= 0; i--) {
			int label = commands.get(i).getLabel();
			if (label == cmd.getLabel()) {
				commands.set(i, cmd);
				return;
			} else if (label < cmd.getLabel()) {
				p = i + 1;
				break;
			}
		}
		commands.add(p, cmd);
	}

	public final void remove(Command cmd) {
		for (int i = commands.size() - 1; i >= 0; i--) {
			int label = commands.get(i).getLabel();
			if (label == cmd.getLabel()) {
				commands.remove(i);
				break;
			}
		}
	}

	/**
	 * 命令数量
	 */
	public final int getCommandCount() {
		return commands.size();
	}

	final public boolean contains(Command cmd) {
		return commands.contains(cmd);
	}

	/**
	 * 获取指定的命令
	 */
	final public Command getCommand(int index) {
		// A negative index is not checked here and fails inside the list itself.
		if (index >= commands.size()) {
			throw new IscBizException("Command '" + index + "' doesn't exist!");
		}
		return commands.get(index);
	}

	/*
	 * 查找第一个“大于或等于”指定标签的命令
	 */
	final public int seekCommand(int label) {
		// Linear scan; with labels [10,20,30], seeking 15 returns 1 and seeking 40 returns -1.
		int j = commands.size();
		for (int i = 0; i < j; i++) {
			Command x = getCommand(i);
			if (x.getLabel() >= label) {
				return i;
			}
		}
		return -1;
	}

	void dumpMicroProgram(StringBuilder sb) {
		for (Command i : commands) {
			// Each command is written as its text followed by the label in brackets and "; ".
			sb.append(i).append('[').append(i.getLabel()).append("]; ");
		}
	}

	final void updateCRC(CRC32 crc) {
		for (Command i : commands) {
			String s = i.toString();
			for (int j = 0; j < s.length(); j++) {
				// CRC32.update(int) uses only the low eight bits, so only the low byte of each
				// character affects the checksum.
				crc.update(s.charAt(j));
			}
		}
	}
 
}
