/*
 * Script function that downloads a file over HTTP. The parameters are form-encoded and sent in the
 * given charset. The response is read into memory up to a size limit, and a file name is taken
 * from Content-Disposition or from the URL. The result is a map of "data" and "filename", packed
 * by HttpUtil.compositeReturns with the decorator's response code, cookies and headers; the stream
 * is closed in every case.
 */
package kd.isc.iscb.util.script.misc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.script.ScriptContext;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.misc.HttpConnectionDecorator;
import kd.isc.iscb.util.misc.NetUtil;
import kd.isc.iscb.util.script.core.NativeFunction;

public class HttpDownloadFile implements NativeFunction {

	@Override
	public Object call(ScriptContext context, Object[] args) {
		String url_ = D.s(args[0]);// 目标地址
		String method = D.s(args[1]);// 访问方法
		String data = HttpUtil.xFormEncode(args[2]);// 访问参数
		// A null fourth argument falls back to the JVM default charset.
		String charset = args[3] == null ? Charset.defaultCharset().name() : (String) args[3];// 参数的字符编码
		
		Map<String, Object> requestCookies = CookieUtil.copyCookies(args, 4);//请求头Cookie
		Map<String, Object> headers = HttpHeaderUtil.copyHeaders(args, 5);//请求头

		HttpConnectionDecorator httpConnDecorator = new HttpConnectionDecorator(requestCookies, headers);

		// A null parameter string stays a null body.
		byte[] bs = getData(data, charset);

		// The content type is looked up in the supplied headers only under the exact key
		// "Content-Type".
		String contentType = D.s(headers.get("Content-Type"));
		
		InputStream is = NetUtil.httpAccess(url_, method, bs, contentType, httpConnDecorator, NetUtil.TIMEOUT);
		try {
			return readFileContent(is, url_, httpConnDecorator);
		} finally {
			DbUtil.close(is);
		}
	}

	private Object readFileContent(InputStream is, String url_, HttpConnectionDecorator httpConnDecorator) {
		// Only the system property is read here; a value D.l turns into zero or less gives 20 *
		// 1024 * 1024 = 20971520 bytes.
		long maxFileSize = D.l(System.getProperty("ISC_MAX_FILE_SIZE"));
		if (maxFileSize <= 0) {
			maxFileSize = 20 * 1024 * 1024;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// The name is parsed before the body is read, so a bad charset in the header fails
			// before any download.
			String fileName = parseFileName(httpConnDecorator.getHeader(), url_);
			copyStream(is, baos, maxFileSize);
			Map<String, Object> re = compositeResult(baos.toByteArray(), fileName);
			return HttpUtil.compositeReturns(httpConnDecorator.getResponseCode(), 
											 httpConnDecorator.getCookies(), 
											 httpConnDecorator.getHeader(), 
											 re);
		} catch (IOException e) {
			throw D.e(e);
		} finally {
			DbUtil.close(baos);
		}
	}

	private byte[] getData(String data, String charset) {
		try {
			return data == null ? null : data.getBytes(charset);
		} catch (IOException e) {
			throw D.e(e);
		}
	}

	/**
	 * Checks the system property first, then the environment variable, with a default of 5 * 1024
	 * * 1024 = 5242880 bytes, smaller than the 20 MB used by readFileContent.
	 */
	public static void copyStream(InputStream in, ByteArrayOutputStream out) throws IOException {
		String size = System.getProperty("ISC_MAX_FILE_SIZE");
		if (size == null) {
			size = System.getenv("ISC_MAX_FILE_SIZE");
		}
		long maxFileSize = D.l(size);
		if (maxFileSize <= 0) {
			maxFileSize = 5 * 1024 * 1024;
		}
		copyStream(in, out, maxFileSize);
	}

	/**
	 * The limit is checked after each chunk is written, so up to 1023 bytes beyond it are
	 * buffered. With a 1000-byte limit, the first full 1024-byte read throws.
	 */
	public static void copyStream(InputStream in, ByteArrayOutputStream out, long maxFileSize) throws IOException {
		byte[] buffer = new byte[1024];
		int len, count = 0;
		while ((len = in.read(buffer)) >= 0) {
			out.write(buffer, 0, len);
			count += len;
			if (count > maxFileSize) {
				throw new IscBizException(String.format(ResManager.loadKDString("文件大小超出限制，最大可下载文件大小为%s字节，可联系系统管理员修改JVM系统参数ISC_MAX_FILE_SIZE的值（单位：字节），以调整最大限制。", "HttpDownloadFile_3", "isc-iscb-util"), maxFileSize));
			}
		}
	}

	private Map<String, Object> compositeResult(byte[] data, String fileName) {
		Map<String, Object> re = new HashMap<String, Object>(4);
		re.put("data", data);
		re.put("filename", fileName);
		return re;
	}

	public String name() {
		return "HttpDownloadFile";
	}

	private String parseFileName(Map<String, Object> headers, String url_) throws UnsupportedEncodingException {
		Object obj = headers.get("Content-Disposition");
		if (obj == null) {
			int i = url_.indexOf('?');
			if (i > -1) {
				int j = url_.lastIndexOf('/', i);
				if (j > -1) {
					return url_.substring(j + 1, i);
				}
				return null;
			}
			int j = url_.lastIndexOf('/');
			if (j > -1) {
				return url_.substring(j + 1);
			}
			return null;
		}
		if (obj instanceof List) {
			// Only the first value of a multi-valued header is used.
			obj = ((List) obj).get(0);
		}
		String disposition = D.s(obj);
		// The extended form wins over filename=. For "filename*=UTF-8''a%20b.txt", pos + 10 skips
		// "filename*=", the charset is "UTF-8" and the decoded name is "a b.txt".
		int pos = disposition.indexOf("filename*");
		if (pos > -1) {
			String filename_ = disposition.substring(pos + 10);
			int sp = filename_.indexOf("''");
			String charset = filename_.substring(0, sp);
			String name = filename_.substring(sp + 2);
			return URLDecoder.decode(name, charset);
		}
		pos = disposition.indexOf("filename=");
		if (pos < 0) {
			// No file name in the header: the URL gives it, as when there is no header.
			return parseFileName(new HashMap<String, Object>(), url_);
		}
		// A quoted name ends at its closing quote, a plain one at the next parameter.
		String name = disposition.substring(pos + 9).trim();
		// attachment; filename="a;b.txt" gives a;b.txt, and filename=a.txt; size=3 gives a.txt.
		if (name.startsWith("\"")) {
			int end = name.indexOf('"', 1);
			// Without a closing quote, everything after the opening quote is kept.
			return end > 0 ? name.substring(1, end) : name.substring(1);
		}
		int end = name.indexOf(';');
		return (end > -1 ? name.substring(0, end) : name).trim();
	}
}
