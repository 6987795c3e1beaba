/*
 * Exposes an HMAC algorithm as a script function named by the algorithm's value. call requires the
 * data in the first argument and the key in the second, both as byte arrays, and passes them to
 * the wrapped algorithm's digest.
 */
package kd.isc.iscb.util.script.feature.tool.hash.mac;

import javax.script.ScriptContext;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.script.core.NativeFunction;

public class HmacFuntion implements NativeFunction {

    private HmacAlgorithm algorithm;

    public HmacFuntion(HmacAlgorithm algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        // Either argument of the wrong type stops the call with a localized IscBizException before
        // any digest work starts.
        if (!(args[0] instanceof byte[])) {
            throw new IscBizException(ResManager.loadKDString("函数只支持传入的byte数组类型的待加密数据", "HmacFuntion_0", "isc-iscb-util"));
        }
        if (!(args[1] instanceof byte[])) {
            throw new IscBizException(ResManager.loadKDString("函数只支持传入的byte数组类型的秘钥", "HmacFuntion_1", "isc-iscb-util"));
        }
        return algorithm.digest((byte[]) args[0], (byte[]) args[1]);
    }

    @Override
    public String name() {
        return algorithm.getValue();
    }

}
