/*
 * Models a directed connection between two nodes of a flow. Construction resolves the source and
 * target ids against the flow, validates them and registers the transition on both nodes. Later,
 * compile repeats the structural checks, compiles any condition against the source node and turns
 * the name-based assignments into paired variable arrays. At run time transferData copies values
 * across those pairs inside a data area, and setBoomerang installs extra patterns and commands on
 * both endpoint nodes.
 */
package kd.isc.iscb.util.flow.core.i.model;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.flow.core.Transition;
import kd.isc.iscb.util.flow.core.i.c.trans.BoomerangTarget;
import kd.isc.iscb.util.flow.core.i.c.trans.DynamicChoice;
import kd.isc.iscb.util.flow.core.i.pattern.Split;
import kd.isc.iscb.util.flow.core.i.pattern.XorMerge;
import kd.isc.iscb.util.flow.core.i.runtime.DataAreaImpl;
import kd.isc.iscb.util.flow.core.plugin.Condition;

public class TransitionImpl extends AbstractElement implements Transition
{
    private Type type;
    private String sourceId;
    private String targetId;

    private NodeImpl source;
    private NodeImpl target;


    private Map<String, String> assigns;
    /**
     * from[i] and to[i] are parallel: transferData copies the value at from[i] into to[i]. Both
     * stay null when no assignment was made.
     */
    private VariableImpl[] from, to;
    private Condition condition;
    private boolean backward, rejected, agreed, boomerang = false;

    public TransitionImpl(FlowImpl flow, String id, String title, Type type, String source, String target)
    {
        super(flow, id, title);
        this.type = type;
        this.sourceId = source;
        this.targetId = target;
        // bind runs inside the constructor, so an unknown node id fails before the transition is
        // registered anywhere.
        bind();
    }

    private void bind()
    {
        source = getFlow().getNode(sourceId);
        target = getFlow().getNode(targetId);
        // Validation runs before addOutGoing and addInComing, so an invalid transition leaves
        // neither node changed.
        checkNodes();
        source.addOutGoing(this);
        target.addInComing(this);
    }

    private void checkNodes()
    {
        // The localized prefix is followed by the title, or by the id when the title is null, in
        // full-width parentheses, and is used only in the error messages below.
        String link = ResManager.loadKDString("连接", "TransitionImpl_0", "isc-iscb-util");
        if (getTitle() != null)
        {
            link += "（" + getTitle() + "）";
        }
        else
        {
            link += "（" + getId() + "）";
        }
        if (source == null)
        {
        	throw new IllegalArgumentException(String.format(ResManager.loadKDString("%1$s的起始节点（%2$s）在流程中不存在！", "TransitionImpl_7", "isc-iscb-util"),link, this.sourceId));
        }
        if (target == null)
        {
        	throw new IllegalArgumentException(String.format(ResManager.loadKDString("%1$s连接的目标节点（%2$s）在流程中不存在！","TransitionImpl_8", "isc-iscb-util"), link, this.targetId));
        }
        if (source.isCompensation())
        {
        	throw new RuntimeException(String.format(ResManager.loadKDString("“%1$s(%2$s)”是补偿节点，不能作为转移连线的起点！","TransitionImpl_9", "isc-iscb-util"), source.getTitle(),source.getId()));
        }
        // Parents are compared by identity, not equals, so both endpoints must sit in the very
        // same node block.
        if (source.getParent() != target.getParent())
        {
        	throw new RuntimeException(String.format(ResManager.loadKDString("“%1$s(%2$s)”与%3$s(%4$s)不属于同一个节点块。","TransitionImpl_10", "isc-iscb-util"),	source.getTitle(), source.getId(), target.getTitle(), target.getId()));
        }
    }

    @Override
    public Transition.Type getType()
    {
        return type;
    }

    @Override
    public NodeImpl getSource()
    {
        return source;
    }

    @Override
    public NodeImpl getTarget()
    {
        return target;
    }

    @Override
    public boolean isBackward()
    {
        return backward;
    }

    /**
     * Backward also marks the transition rejected unless setAgreed was called first; calling
     * setAgreed afterwards does not clear rejected, so call order matters.
     */
    public void setBackward()
    {
        backward = true;
        if (!agreed) setRejected();
    }

    @Override
    public boolean isRejected()
    {
        return rejected;
    }

    public void setRejected()
    {
        this.rejected = true;
    }

    public void setAgreed()
    {
        this.agreed = true;
    }

    @Override
    public Condition getCondition()
    {
        return condition;
    }

    /**
     * A condition can be set only once; a second call throws even when it passes the same object.
     */
    public void setCondition(Condition condition)
    {
        if (this.condition == null)
        {
            this.condition = condition;
        }
        else
        {
            throw new IscBizException("Condition has set on '" + getId() + "'!");
        }
    }

    /**
     * Keys are target-side names and values source-side names, so a second assign to the same
     * target name replaces the earlier source. Names are only stored here; compileAssigns resolves
     * them.
     */
    public void assign(String toVar, String fromVar)
    {
        if (assigns == null)
        {
            assigns = new HashMap<>(8);
        }
        assigns.put(toVar, fromVar);
    }

    @Override
    void compile()
    {
        checkCompensation();
        checkParent();
        compileCondition();
        compileAssigns();
    }

    private void checkCompensation()
    {
        if (source.isCompensation())
        {
            throw new IscBizException("Source node is for compensation!");
        }
    }

    private void checkParent()
    {
        if (source.getParent() != target.getParent())
        {
            throw new IscBizException("Source and target don't exist in the same parent node!");
        }
    }

    private void compileCondition()
    {
        if (condition != null)
        {
            condition.compile(source);
        }
    }

    private void compileAssigns()
    {
        // With nothing assigned, from and to stay null and transferData does nothing.
        if (assigns == null || assigns.size() == 0) return;

        int i = 0;
        from = new VariableImpl[assigns.size()];
        to = new VariableImpl[assigns.size()];

        for (Map.Entry<String, String> assign : assigns.entrySet())
        {
            String toVar = assign.getKey();
            String fromVar = assign.getValue();
            // The target name is resolved on the target node and the source name on the source
            // node. HashMap order is arbitrary, but index i pairs them, e.g. assign("x","y") gives
            // to[0] = target's x and from[0] = source's y.
            VariableImpl to = target.retrieveVariable(toVar);
            VariableImpl from = source.retrieveVariable(fromVar);
            this.from[i] = from;
            this.to[i] = to;
            i++;
        }

        // Clearing the map makes a repeated compile return early and keep the arrays built now.
        assigns = null;
    }

    public void transferData(DataAreaImpl mem)
    {
        // No-op when compileAssigns found no assignments or has not yet run.
        if (from == null) return;
        for (int i = 0, j = from.length; i < j; i++)
        {
            // Pairs are copied in index order, each value read from mem and written back into the
            // same mem.
            Object v = mem.getAt(from[i]);
            mem.setAt(to[i], v);
        }
    }

    public void setBoomerang()
    {
        // The target gets an XOR merge and a dynamic choice, and the source gets the boomerang
        // command and a deferred choice. The choice is a pattern, so the default transit that
        // compile inserts at the same label does not replace it.
        boomerang = true;
        target.addPattern(XorMerge.PATTERN);
        target.insert(DynamicChoice.INS);
        source.insert(BoomerangTarget.INS);
        source.addPattern(Split.DEFERRED_CHOICE);
    }

    @Override
    public boolean isBoomerang()
    {
        return boomerang;
    }
}
