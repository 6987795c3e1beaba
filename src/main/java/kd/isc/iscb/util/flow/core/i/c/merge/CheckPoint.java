/*
 * Names the two checkpoints of a flow run and gives each a fixed command address through
 * getCommandAddr.
 */
package kd.isc.iscb.util.flow.core.i.c.merge;

/**
 * 流程执行过程中的 checkpoint，每个检查点对应一个命令地址。
 */
public enum CheckPoint {
	BeforeReady {
		@Override
		public int getCommandAddr() {
			return 3000000;
		}
	},

	BeforeTransfer {
		@Override
		public int getCommandAddr() {
			return 19999900;
		}
	},
	;

	/**
	 * 定义检查点对应的命令地址
	 * @return 返回命令地址
	 */
	public abstract int getCommandAddr();
}
