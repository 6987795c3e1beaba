/*
 * Servlet that receives connector calls. A POST reads a JSON body into a parameter map, has the
 * configured ContextFactory build a ConnectorContext from the URL, query string and params,
 * rejects a repeated query string, and writes CommandDispatcher's result, or any thrown error,
 * back as JSON. A GET returns the version, the connector info or a thread dump, or otherwise
 * reloads connector.ini at most once a minute. innerInit reads that file from the path init sets,
 * and it stores the server URL, the context factory and extra executors in static fields shared by
 * all requests.
 */
package kd.isc.iscb.util.connector.server;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.data.LocalCache;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.misc.FileUtil;
import kd.isc.iscb.util.misc.Hash;
import kd.isc.iscb.util.misc.Json;
import kd.isc.iscb.util.misc.Pair;
import kd.isc.iscb.util.misc.StringUtil;
import kd.isc.iscb.util.script.misc.log.Logger;
import kd.isc.iscb.util.script.misc.log.LoggerFactory;

public class ConnectionProxy extends HttpServlet
{
	public static final String ISC_SERVICE_URL = "/app/iscb/IscServiceDispatcher";
	/**
	 * Static; set from the IERP_SERVER_URL entry on each reload or through setIerpServerURL.
	 */
	private static String IERP_SERVER_URL = null;

	public static void setIerpServerURL(String url)
	{
		// One trailing "/" is dropped so paths that start with "/", such as ISC_SERVICE_URL, can
		// be appended directly.
		IERP_SERVER_URL = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	public static String getIerpServerURL()
	{
		if (IERP_SERVER_URL != null)
		{
			return IERP_SERVER_URL;
		}
		else
		{
			// Reached when connector.ini has no IERP_SERVER_URL; ConnectorCallback falls back to
			// this when a login info has no ierp_server_url of its own.
			throw new IscBizException(ResManager.loadKDString(
					" 请修改 connector.ini 添加苍穹服务器URL（IERP_SERVER_URL）配置项！", "ConnectionProxy_0", "isc-iscb-util"));
		}
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException
	{
		if (req.getRequestURI().endsWith("/version"))
		{
			String version = "6.0";
			res.getOutputStream().write(version.getBytes(Charset.defaultCharset()));
		}
		else if (req.getRequestURI().endsWith("/connector_info"))
		{
			res.getOutputStream().write(CONNECTOR_INFO.getConnectorInfo().getBytes(Charset.defaultCharset()));
		}
		else if (req.getRequestURI().endsWith("/threads"))
		{
			ThreadDump.dump(res.getWriter());
		}
		else
		{ // 距上次重新加载配置超过一分钟时才重新加载
			long now = System.currentTimeMillis();
			res.setContentType("text/plain; charset=utf-8");
			// Example: with last_time 1,000,000, a request at now 1,050,000 gets NOP because
			// 1,000,000 < 990,000 is false, and one at 1,060,001 reloads.
			if (last_time < now - 60000)
			{
				// Updated before innerInit, so other GETs in the same minute answer NOP even if
				// this reload throws.
				last_time = now;
				innerInit();
				res.getOutputStream().write("OK".getBytes(Charset.defaultCharset()));
			}
			else
			{
				res.getOutputStream().write("NOP".getBytes(Charset.defaultCharset()));
			}
		}
	}

	/**
	 * Starts at class load, so the first reload through GET comes no sooner than a minute later.
	 * Volatile so request threads see each other's updates.
	 */
	private static volatile long last_time = System.currentTimeMillis();

	/**
	 * Start time of the POST being handled on this thread; set at the start of doPost and removed
	 * in finally.
	 */
	private static final ThreadLocal<Long> invokeTime = new ThreadLocal<>();

	public static long getInvokeTime()
	{
		Long t = invokeTime.get();
		// Outside a POST it falls back to the current time.
		return t == null ? System.currentTimeMillis() : t.longValue();
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		try
		{
			invokeTime.set(System.currentTimeMillis());
			Map<String, Object> params = readParams(req);
			String url = req.getRequestURL().toString();
			String queryString = req.getQueryString();
			ConnectorContext ctx = CONTEXT_FACTORY.parseURL(url, queryString, params);
			// Runs before dispatch, so a repeated query string never reaches an executor.
			validateQueryString(queryString, params);
			Object data = CommandDispatcher.execute(ctx, params);
			res.getOutputStream().write(Json.toString(data).getBytes(D.UTF_8));
		}
		catch (Throwable e)
		{
			String json = Json.toString(e);
			res.getOutputStream().write(json.getBytes(D.UTF_8));
		}
		finally
		{
			invokeTime.remove();
		}
	}

	private void validateQueryString(String queryString, Map<String, Object> params)
	{
		String command = D.s(params.get("command"));
		// Polling and removal requests may repeat the same query string, so they skip the replay
		// check.
		if ("get_result".equals(command))
		{
			return;
		}
		else if ("remove_result".equals(command))
		{
			return;
		}

		// Any other command's query string is hashed with MD5; a second request with the same
		// string is rejected while its hash stays cached.
		String hash = Hash.md5(queryString);
		if (queryStringHashCache.get(hash) == null)
		{
			// The value is the time first seen, which clearQueryStringCacheBefore compares
			// against.
			queryStringHashCache.put(hash, System.currentTimeMillis());
		}
		else
		{
			String message = new StringBuilder("suspected_net_attack, hash: ").append(hash).append("; QueryString：")
					.append(queryString).append("; params:").append(StringUtil.trim(params, 800)).toString();
			log.warn(message);
			throw new IscBizException("suspected_net_attack, hash=" + hash);
		}
	}

	private static final Logger log = LoggerFactory.REF.get().getLogger(ConnectionProxy.class);

	private static final LocalCache<String, Long> queryStringHashCache;

	static
	{
		// 缓存已处理请求的 QueryString 散列值，出现相同的 QueryString 时报可疑攻击警报并拒绝
		int size = D.i(System.getProperty("QUERY_STRING_CACHE_SIZE", "300000"));
		// Clamped to 5000..600000: an unset property gives 300000, 1000 gives 5000 and 900000
		// gives 600000.
		queryStringHashCache = new LocalCache<>(Math.max(5000, Math.min(size, 600000)));
	}

	// 清理超过指定时间(ts)的摘要缓存
	public static void clearQueryStringCacheBefore(long ts)
	{
		Pair<String, Long> p;
		// Scans from first() and stops at the first entry not older than ts, so it relies on older
		// hashes coming first.
		while ((p = queryStringHashCache.first()) != null)
		{
			if (p.getValue() < ts)
			{
				queryStringHashCache.remove(p.getKey());
			}
			else
				return;
		}
	}

	public static Map<String, Object> readParams(HttpServletRequest req) throws IOException
	{
		// Decoded as UTF-8 whatever charset the request declares; the body must be a JSON object
		// because it is cast to a Map.
		Reader reader = new InputStreamReader(req.getInputStream(), "UTF-8");
		try
		{
			return (Map<String, Object>)Json.toObject(reader);
		}
		finally
		{
			reader.close();
		}
	}

	private static ContextFactory CONTEXT_FACTORY;
	private static ConnectorInfo CONNECTOR_INFO;

	private static final long serialVersionUID = 4224660522024527321L;

	/**
	 * Set by init; each reload reads it, so innerInit has no file path until init has run.
	 */
	private static String path;

	public void init(ServletConfig config) throws ServletException
	{
		path = config.getServletContext().getRealPath("/WEB-INF/connector.ini");
		innerInit();
	}

	/**
	 * Synchronized so startup and GET-triggered reloads don't interleave.
	 */
	public static synchronized void innerInit()
	{
		String content = FileUtil.read(path);
		Map<String, String> map = Util.ini2map(content);
		// Both entries are removed so that only the rest of the map goes to factory.init; a
		// missing key sets the URL to null.
		IERP_SERVER_URL = map.remove("IERP_SERVER_URL");
		String className = map.remove("CONTEXT_FACTORY");
		try
		{
			// The class named by CONTEXT_FACTORY needs a public no-argument constructor.
			ContextFactory factory = (ContextFactory)Class.forName(className).newInstance();
			for (CommandExecutor e : factory.init(map))
			{
				CommandDispatcher.addExecutor(e);
			}
			// Replaced only after factory.init and executor registration succeed, so a failed
			// reload keeps the previous factory, although IERP_SERVER_URL has already been
			// overwritten.
			CONTEXT_FACTORY = factory;
			CONNECTOR_INFO = new ConnectorInfo(factory.getClass().getClassLoader());
		}
		catch (Exception e)
		{
			throw D.e(e);
		}
	}

}
