/*
 * Holds an operator's name, priority and type so the parser can rank and classify it, but it
 * cannot be evaluated. Both constructors only store their arguments, and call always throws, so
 * any evaluation that reaches this operator fails.
 */
package kd.isc.iscb.util.script.util;

import javax.script.ScriptContext;

import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.Operator;

public final class DummyOperator implements Operator, NativeFunction{

    private String _name;
    private int _priority;
    private int _type;

    public DummyOperator(int c, int priority, int type){
        
        // The int form casts the code to a single char, so the name is one character long; for
        // example '+' passed as an int becomes "+".
        this._name = String.valueOf((char)c);
        this._priority = priority;
        this._type = type;
        
    }

    public DummyOperator(String name, int priority, int type){
        
        this._name = name;
        this._priority = priority;
        this._type = type;
        
    }

    @Override
    public String name(){
        
        return this._name;
        
    }

    // 计算函数(定义于NativeFunction)
    @Override
    public Object call(ScriptContext ctx, Object[] args){
        
        // Ignores ctx and args; the message quotes the name, for example: '?' can't be evaluated!
        throw new UnsupportedOperationException(new StringBuilder("'").append(this._name).append("' can't be evaluated!").toString());
        
    }

    // 优先级(定义于Operator)
    @Override
    public int priority() { return this._priority; }

    // 性质(定义于Operator)
    @Override
    public int type() { return this._type; }

    @Override
    public String toString(){
        
        return this._name;

    }

}
