/*
 * A pattern that prepares a composite node whose children work on the elements of a collection
 * variable. Construction creates a group scope holding a shadow variable for the split element and
 * one per return variable, plus a per-node integer count variable. apply then resolves the real
 * split, parameter and return variables on the node, takes the shadow types from collection
 * element types, sets an Output from shadows to return variables, moves every child into the group
 * and inserts a StartSubNodes4MultiInst command carrying all of them. apply relies on the shadows
 * and count variable made by the constructor.
 */
package kd.isc.iscb.util.flow.core.i.pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.dt.CollectionDataType;
import kd.isc.iscb.util.dt.DataType;
import kd.isc.iscb.util.dt.DataTypes;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.flow.core.i.c.composite.StartSubNodes4MultiInst;
import kd.isc.iscb.util.flow.core.i.model.GroupImpl;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.model.Output;
import kd.isc.iscb.util.flow.core.i.model.Pattern;
import kd.isc.iscb.util.flow.core.i.model.VariableImpl;

public class ChildrenMultiInstance extends Pattern {

    public static final String NAME = "children-multi-instance";

    private NodeImpl node;
    private GroupImpl scope;
    private VariableImpl splitVar;
    private VariableImpl splitShadow;
    private VariableImpl[] returnVars;
    private VariableImpl[] returnShadows;
    private VariableImpl[] paramVars;
    private String splitVarName;
    private String innerSplitVarName;
    private String[] returnVarNames;
    private String[] paramVarNames;
    private VariableImpl countVar;

    public ChildrenMultiInstance(NodeImpl node, String splitVar, String[] paramVars, String[] returnVars) {
        // The inner split name defaults to the outer one, so the shadow has the same name as the
        // collection variable.
        this(node, splitVar, splitVar, paramVars, returnVars);
    }

    public ChildrenMultiInstance(NodeImpl node, String splitVar, String innerSplitVar, String[] paramVars,
            String[] returnVars) {
        super(700, "CALL_CHILDREN", "CALL_CHILDREN");
        this.node = node;
        this.splitVarName = splitVar;
        this.innerSplitVarName = innerSplitVar;
        // Null arrays become empty, so the loops over them run zero times.
        this.returnVarNames = returnVars == null ? new String[0] : returnVars;
        this.paramVarNames = paramVars == null ? new String[0] : paramVars;
        createScopeAndSetWR();
        createCountVar();
    }

    private void createScopeAndSetWR() {
        createGroupAndSplitVarShadow();
        createReturnVarShadow(scope);
    }

    private void createCountVar() {
        String name = "$" + "count";
        // The id is suffixed with '@' and the node id, e.g. node n1 gets "$count@n1".
        String id = name + "@" + node.getId();
        this.countVar = node.addVariable(id, name, name, DataTypes.INTEGER);
    }

    private void createReturnVarShadow(GroupImpl scope) {
        returnShadows = new VariableImpl[returnVarNames.length];
        for (int i = 0; i < returnVarNames.length; i++) {
            // A return variable named like the split variable reuses the split shadow instead of
            // getting a second scope variable.
            if (returnVarNames[i].equals(splitVarName)) {
                returnShadows[i] = splitShadow;
                continue;
            }
            String name = returnVarNames[i];
            String id = name + "@" + node.getId();
            VariableImpl r = scope.addVariable(id, name, name, null);
            returnShadows[i] = r;
        }
    }

    private void createGroupAndSplitVarShadow() {
        this.scope = new GroupImpl(node.getFlow(), "sg-" + node.getId(), "children-split:" + node);
        String id = splitVarName + "@" + node.getId();
        String name = this.innerSplitVarName;
        // The shadow's id uses the outer split name while its name uses the inner one; its type
        // stays null until apply fills it in.
        this.splitShadow = scope.addVariable(id, name, name, null);
    }

    private void checkAndSetVariables(NodeImpl node) {
        splitVar = node.retrieveVariable(splitVarName);
        if (!(splitVar.getType() instanceof CollectionDataType)) {
            throw new IscBizException(
                    String.format(ResManager.loadKDString("节点（%1$s）的主变量（%2$s）类型不是多值变量！", "ChildrenMultiInstance_5",
                            "isc-iscb-util"), node, splitVar));
        }
        // Return shadows are typed first, so a shadow shared with the split variable takes the
        // return variable's element type and setSplitShadowType then leaves it unchanged.
        setReturnVars(node);
        setSplitShadowType();
        setParamVars(node);
    }

    private void setParamVars(NodeImpl node) {
        paramVars = new VariableImpl[paramVarNames.length];
        for (int i = 0; i < paramVars.length; i++) {
            paramVars[i] = node.retrieveVariable(paramVarNames[i]);
        }
    }

    private void setSplitShadowType() {
        if (splitShadow.getType() == null) {
            // The cast holds because checkAndSetVariables has already rejected non-collection
            // split types.
            CollectionDataType c = (CollectionDataType) splitVar.getType();
            splitShadow.setType(c.getElementType());
        }
    }

    private void setReturnVars(NodeImpl node) {
        this.returnVars = new VariableImpl[returnVarNames.length];
        for (int i = 0; i < returnVars.length; i++) {
            returnVars[i] = node.retrieveVariable(returnVarNames[i]);
            returnVars[i].register(countVar);
            DataType type = returnVars[i].getType();
            // A collection-typed return variable gives its element type to the shadow, any other
            // passes its own type, e.g. a list of strings gives a string shadow.
            if (type instanceof CollectionDataType) {
                type = ((CollectionDataType) type).getElementType();
            }
            // setType throws when the shadow already has a type, so applying this pattern a second
            // time fails here.
            returnShadows[i].setType(type);
        }
    }

    @Override
    public void apply(NodeImpl node) {
        // A node without children is rejected before anything is resolved or changed.
        if (node.getChildrenCount() == 0) {
            throw new IscBizException(
                    String.format(ResManager.loadKDString("节点(%s)没有子节点！", "ChildrenMultiInstance_6", "isc-iscb-util"), node));
        }
        checkAndSetVariables(node);
        createOutput(node);
        childrenJoinGroup(node);
        insertCommand(node);
    }

    private void insertCommand(NodeImpl node) {
        node.insert(new StartSubNodes4MultiInst(node, splitVar, splitShadow, paramVars, returnVars, this.countVar));
    }

    private void childrenJoinGroup(NodeImpl node) {
        for (NodeImpl child : node.getChildren()) {
            // Each child joins the group made in the constructor, the scope that holds the shadow
            // variables.
            child.join(this.scope);
        }
    }

    private void createOutput(NodeImpl node) {
        Output output = new Output(returnShadows, returnVars);
        node.setOutput(output);
    }
}
