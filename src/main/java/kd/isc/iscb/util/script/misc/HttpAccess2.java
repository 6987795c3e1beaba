/*
 * Script function that sends raw bytes over HTTP and returns the whole response body. Its
 * arguments are URL, method, body bytes, content type, cookies at index 4, headers at index 5 and
 * an optional timeout. NetUtil.httpAccess performs the request through the decorator. The body is
 * then read fully and packed with the response code, cookies and headers by
 * HttpUtil.compositeReturns. The stream is closed in every case.
 */
package kd.isc.iscb.util.script.misc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.script.ScriptContext;

import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.misc.HttpConnectionDecorator;
import kd.isc.iscb.util.misc.NetUtil;
import kd.isc.iscb.util.script.core.NativeFunction;

public class HttpAccess2 implements NativeFunction {

	@Override
	public String name() {
		return "HttpAccess2";
	}

	@Override
	public Object call(ScriptContext context, Object[] args) {
		String url_ = D.s(args[0]);// 目标地址
		String method = D.s(args[1]);// 访问方法
		byte[] data = (byte[]) args[2];// 访问参数
		String contentType = (String) args[3];// 内容类型
		Map<String, Object> requestCookies = CookieUtil.copyCookies(args, 4);//请求头Cookie
		Map<String, Object> headers = HttpHeaderUtil.copyHeaders(args, 5);//请求头
		int timeout = getTimeOut(args);// 超时时间

		HttpConnectionDecorator httpConnDecorator = new HttpConnectionDecorator(requestCookies, headers);

		InputStream is = NetUtil.httpAccess(url_, method, data, contentType, httpConnDecorator, timeout);
		try {
			byte[] bytes = readBytes(is);
			return HttpUtil.compositeReturns(httpConnDecorator.getResponseCode(), 
											 requestCookies, 
											 headers, 
											 bytes);
		} catch (IOException e) {
			throw D.e(e);
		} finally {
			DbUtil.close(is);
		}
	}

	private byte[] readBytes(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			// Reads one byte at a time until read returns -1 at end of stream; the full body is
			// held in memory.
			int b = is.read();
			while (b >= 0) {
				baos.write(b);
				b = is.read();
			}
			return baos.toByteArray();
		} finally {
			baos.close();
		}
	}

	private int getTimeOut(Object[] args) {
		// The default comes from the net_timeout system property, else 300000.
		int req = D.i(System.getProperty("net_timeout", "300000"));
		if (args.length == 7) {
			int clt = D.i(args[6]);
			// A positive seventh argument replaces the default but is capped at three times it:
			// with the default 300000 and 2000000 requested, the result is 900000. Zero or
			// negative keeps the default.
			if (clt > 0) {
				req = Math.min(clt, req * 3);
			}
		}
		return req;
	}

	public String toString() {
		return name();
	}
}
