/*
 * Declares a record type in a script. Analysis reads one field name from each identifier operand
 * into a Schema, and the returned function builds a Struct over that schema from its arguments.
 * The schema is made once and shared by every Struct the function creates.
 */
package kd.isc.iscb.util.script.feature.tool.data;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.Identifier;
import kd.isc.iscb.util.script.core.NativeFunction;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.data.Schema;
import kd.isc.iscb.util.script.data.Struct;

public class StructBuilder implements Constructor {

    @Override
    public String name() {
        return "struct";
    }

    @Override
    public Object analyze(Statement statement, Position pos) throws ScriptException {
        // There is one field operand fewer than the statement length. Having none is an error, and
        // an operand that is not an identifier fails the cast.
        int count = statement.length() - 1;
        if (count <= 0) {
            throw new IscBizException("No fields!");
        }
        String[] fields = new String[count];
        for (int i = 0; i < count; i++) {
            Identifier id = (Identifier) pos.getOperand(statement, i);
            fields[i] = id.name();
        }
        final Schema schema = new Schema(fields);
        return new NativeFunction() {
            @Override
            public String name() {
                return null;
            }

            @Override
            public Object call(ScriptContext ctx, Object[] args) {
                // Arguments are fitted to the field count. With three fields, two arguments leave
                // the third null and four arguments drop the last. When the counts match, the
                // array is passed on as it is.
                if (args.length != schema.size()) {
                    Object[] tmp = new Object[schema.size()];
                    System.arraycopy(args, 0, tmp, 0, Math.min(tmp.length, args.length));
                    args = tmp;
                }
                return new Struct(schema, args);
            }
        };
    }
}
