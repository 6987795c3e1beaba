/*
 * Script function that invokes one operation of a web service. Its arguments are the WSDL address,
 * the operation name, a Map of parameters, cookies at index 3, headers at index 4 and an optional
 * encoding. The cookies and headers go into an HttpConnectionDecorator, which
 * WebServiceStub.invoke uses for the call. Afterwards the response code, cookies, headers and
 * result are packed together by HttpUtil.compositeReturns.
 */
package kd.isc.iscb.util.script.misc;

import java.util.Map;

import javax.script.ScriptContext;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.misc.HttpConnectionDecorator;
import kd.isc.iscb.util.misc.WebServiceStub;
import kd.isc.iscb.util.script.core.NativeFunction;

public class CallWebService implements NativeFunction {

	@Override
	public String name() {
		return "CallWebService";
	}

	@Override
	public Object call(ScriptContext context, Object[] args) {
		String wsdl = D.s(args[0]);//wsdl地址
		String method = D.s(args[1]);//调用的方法
		
		Map<String, Object> param = checkParam(args[2]);

		Map<String, Object> requestCookies = CookieUtil.copyCookies(args, 3);//请求头Cookie
		Map<String, Object> headers = HttpHeaderUtil.copyHeaders(args, 4);//请求头
		// The encoding is read only when exactly six arguments are given; with fewer, UTF-8 is
		// used.
		String encoding = args.length == 6 ? (String) args[5] : "UTF-8";

		HttpConnectionDecorator httpConnDecorator = new HttpConnectionDecorator(requestCookies, headers);

		WebServiceStub wsStub = new WebServiceStub(wsdl,encoding);
		Object result = wsStub.invoke(method, param, httpConnDecorator);
		return HttpUtil.compositeReturns(httpConnDecorator.getResponseCode(),
				requestCookies, 
				headers,result);
	}

	private Map<String, Object> checkParam(Object object) {
		if(object instanceof Map){
			// The cast is unchecked, so the map's keys are not verified to be strings.
			return (Map<String, Object>)object;
		}
		throw new IllegalArgumentException(String.format(ResManager.loadKDString("调用Web服务的参数要求是Map类型，但实际提供的参数是：%s", "CallWebService_1", "isc-iscb-util"), object));
	}

	public String toString() {
		return name();
	}
}
