/*
 * Represents a named, typed variable declared in a variable scope of a flow. Each variable gets a
 * fixed address derived from the flow's variable count at construction, and data areas address
 * values by variable. A type may be supplied later, but only once. Compiling a variable that
 * carries commands adds a fixed set of trailing commands, and dumpMicroProgram prints a header
 * before the inherited command listing.
 */
package kd.isc.iscb.util.flow.core.i.model;

import java.util.Map;

import kd.isc.iscb.util.dt.CollectionDataType;
import kd.isc.iscb.util.dt.DataType;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.flow.core.Variable;
import kd.isc.iscb.util.flow.core.i.c.common.End;
import kd.isc.iscb.util.flow.core.i.c.common.GotoDisposing;
import kd.isc.iscb.util.flow.core.i.c.common.Pause;
import kd.isc.iscb.util.flow.core.i.c.common.RestoreRecovery;

public class VariableImpl extends AbstractExecutable implements Variable
{
    private String name;
    private AbstractVariableScope parent;
    private DataType type;
    private int address;
    private Object initValue;
    private boolean is_transient;

    VariableImpl(String id, String title, String name, DataType type, AbstractVariableScope parent)
    {
        super(parent.getFlow(), id, title);
        this.name = name;
        this.type = type;
        this.parent = parent;
        // The address is the flow's variable count minus one when this constructor runs, e.g. a
        // count of 3 gives address 2.
        this.address = parent.getFlow().variableCount() - 1;
    }

    public void setInitValue(Object initValue)
    {
        this.initValue = initValue;
    }

    public void setTransient(boolean is_transient)
    {
        this.is_transient = is_transient;
    }

    public void setType(DataType type)
    {
        // The type may start as null and be filled in later exactly once; a second set throws.
        if (this.type == null)
        {
            this.type = type;
        }
        else
        {
            throw new IscBizException(
                    "Variable " + name + "'s data type has been set!");
        }
    }

    public int getAddress()
    {
        return address;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public DataType getType()
    {
        return type;
    }

    @Override
    public Object getInitValue()
    {
        return initValue;
    }

    @Override
    public AbstractVariableScope getParent()
    {
        return parent;
    }

    @Override
    public boolean isTransient()
    {
        return is_transient;
    }

    @Override
    Map<String, VariableImpl> getOtherAvailableVariables()
    {
        return getParent().getAvailableVariables();
    }

    @Override
    void compile()
    {
        super.compile();
        insertDefault();
    }

    private void insertDefault()
    {
        // Variables without commands get none of these four; otherwise they are inserted after
        // super.compile has run.
        if (getCommandCount() > 0)
        {
            this.insert(Pause.CMD_AFTER_SUSPENDED);
            this.insert(RestoreRecovery.CMD);
            this.insert(GotoDisposing.CMD);
            this.insert(End.CMD);
        }
    }

    @Override
    void dumpMicroProgram(StringBuilder sb)
    {
        sb.append("\r\n    ").append(getId()).append('（').append(getTitle()).append('：').append(getName()).append('）');
        // The scope is appended after '@' only when it is not the flow itself, i.e. for variables
        // of a nested scope.
        if(!getFlow().equals(getParent()))
        {
            sb.append('@').append(getParent());
        }
        sb.append(": ");
        super.dumpMicroProgram(sb);
    }

    /**
     * True only for collection types; false while the type is still unset.
     */
    public boolean isArray() {
       return this.type instanceof CollectionDataType;
    }
}
