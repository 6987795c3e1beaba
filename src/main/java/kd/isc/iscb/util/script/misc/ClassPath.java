/*
 * Script function that resolves a class name to the URL of its .class resource through this
 * class's loader, or returns the text "Not Found".
 */
package kd.isc.iscb.util.script.misc;

import java.net.URL;

import javax.script.ScriptContext;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.script.core.NativeFunction;

/**
 * 辅助定位类文件的脚本函数，用法如下：<code>
 * var p = ClassPath("kd.bos.isc.iscb.util.script.core.UserCast");
 * print(p);
 * // 显示结果 file:/D:/isc/a-util/bin/kd/bos/isc/iscb/util/script/core/UserCast.class
 * var p = ClassPath(C);
 * </code>
 */
public class ClassPath implements NativeFunction {

	@Override
	public String name() {
		return "ClassPath";
	}

	@Override
	public Object call(ScriptContext context, Object[] args) {
		String clazz = D.s(args[0]);
		// "a.b.C" becomes "a/b/C.class"; a nested class must be given with its '$' name, e.g.
		// "a.b.C$D".
		String name = clazz.replace('.', '/') + ".class";
		URL url = ClassPath.class.getClassLoader().getResource(name);
		
		return url == null ? "Not Found" : url.toString();
	}
}
