/*
 * Gathers the data-structure script functions into one tool kit. The constructor registers each
 * builder, the four Diff variants, bloom and deepClone. registerOtherElements also adds the Putter
 * and Taker operators to the engine, after the base class has registered its own elements.
 */
package kd.isc.iscb.util.script.feature.tool.data;

import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.core.AbstractToolKit;
import kd.isc.iscb.util.script.feature.tool.data.sls.ChooseShortList;
import kd.isc.iscb.util.script.feature.tool.data.sls.Diff;

/**
 * 集合工具箱
 *
 */
public class DataToolKit extends AbstractToolKit {

    public DataToolKit() {
        register(new SetBuilder());
        register(new ListBuilder());
        register(new PairBuilder());
        register(new TupleBuilder());
        register(new StructBuilder());
        register(new FsmBuilder());
        register(new RoutingBuilder());
        register(new MappingBuilder());
        register(new StackBuilder());
        register(new QueueBuilder());
        register(new HeapBuilder());
        register(new SwitchBuilder());
        register(new ChooseShortList());
        register(Diff.DUAL);
        register(Diff.IGNORE);
        register(Diff.LACK);
        register(Diff.OVERFLOW);
        register(new BloomBuilder());
        register(new DeepClone());
    }

    @Override
    public void registerOtherElements(LifeScriptEngine engine) {
        super.registerOtherElements(engine);
        engine.register(new Putter());
        engine.register(new Taker());
    }

    @Override
    public boolean isFor(Object object) {
        return false;
    }

}
