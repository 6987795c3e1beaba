/*
 * Maps a profile to a FlowTrace: DEBUG builds a new Performance trace on each call, while NONE
 * returns the shared None.INS.
 */
package kd.isc.iscb.util.flow.core;

import kd.isc.iscb.util.flow.core.i.profile.None;
import kd.isc.iscb.util.flow.core.i.profile.Performance;

public enum Profile {
    DEBUG {
        @Override
        public FlowTrace getTrace(FlowRuntime env) {
            return new Performance(env);
        }
    }, NONE {

        @Override
        public FlowTrace getTrace(FlowRuntime env) {
            return None.INS;
        }
    };

    public abstract FlowTrace getTrace(FlowRuntime runtime);
}
