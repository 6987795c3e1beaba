/*
 * Declares logging hooks for flow begin, step execution and flow end. REF holds a default that
 * writes every message at debug level through the script logger.
 */
package kd.isc.iscb.util.flow.core;

import kd.isc.iscb.util.script.misc.Const;
import kd.isc.iscb.util.script.misc.log.LoggerFactory;

public abstract interface ProfileLogger {
    /**
     * The logger is looked up once, when this default instance is created, from the factory
     * LoggerFactory.REF holds at that moment.
     */
    public static final Const<ProfileLogger> REF = new Const(new ProfileLogger() {
        private kd.isc.iscb.util.script.misc.log.Logger log = LoggerFactory.REF.get().getLogger(ProfileLogger.class);

        public void logBegin(FlowRuntime env) {
            this.log.debug(new StringBuilder().append("---------process begin, id=").append(env.getId()).append("--------------").toString());
        }

        public void logEnd(FlowRuntime env, String trace) {
            // The trace text follows a CRLF after the end banner.
            this.log.debug(new StringBuilder().append("---------process end, id=").append(env.getId()).append("--------------\r\n").append(trace).toString());
        }

        public void logExecute(Execution ent, String name, boolean success) {
            if (success)
                this.log.debug(name);
            else
                this.log.debug(new StringBuilder().append(name).append(" failed!").toString());
        }
    });

    public abstract void logBegin(FlowRuntime runtime);

    public abstract void logExecute(Execution execution, String message, boolean success);

    public abstract void logEnd(FlowRuntime runtime, String message);
}
