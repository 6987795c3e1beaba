/*
 * Calls ISC services on the server registered for a data center. Login info per data center lives
 * in a static map. Each call gets an access token from getAppToken.do and then login.do, caches it
 * under a hash of user, account, tenant and server URL, and posts the parameters with a "command"
 * entry to the kapi ISC service URL. A cached token older than 30 minutes is logged out and
 * replaced on its next use, and a call rejected as unauthorized drops its token and is retried
 * once. Typed calls use a ServiceRequest, which gives the service name and params and parses the
 * raw result.
 */
package kd.isc.iscb.util.connector.server;

import java.io.Reader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.connector.PermissionMode;
import kd.isc.iscb.util.connector.server.param.ServiceRequest;
import kd.isc.iscb.util.data.ReadLockFreeMap;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.misc.Hash;
import kd.isc.iscb.util.misc.Json;
import kd.isc.iscb.util.misc.NetUtil;
import kd.isc.iscb.util.misc.StringUtil;
import kd.isc.iscb.util.misc.Triple;
import kd.isc.iscb.util.script.Script;

public class ConnectorCallback
{
	/**
	 * Returns null for an unregistered data center, unlike getIerpLoginInfo, which throws.
	 */
	public static String getIerpServerURL(String dataCenter)
	{
		Map<String, String> loginInfo = ierpLoginInfos.get(dataCenter);
		if (loginInfo == null)
			return null;
		return getIerpServerURL(loginInfo);
	}

	public static String lookupTargetOID(String dataCenter, String src_oid, String src_cn_number,
			String src_table, String target_cn_number, String tar_table)
	{
		// A fresh map per call, since innerInvoke adds a "command" entry to it.
		Map<String, Object> params = new HashMap<>();
		params.put("src_oid", src_oid);
		params.put("src_cn_number", src_cn_number);
		params.put("src_table", src_table);
		params.put("target_cn_number", target_cn_number);
		params.put("tar_table", tar_table);
		
		String id = D.s(call(dataCenter, "LookupTargetOIDService", params));
		return id;
	}

	public static String findMappingValue(String dataCenter, String ruleNumber, String value)
	{
		Map<String, Object> params = new HashMap<>();
		params.put("ruleNumber", ruleNumber);
		params.put("value", value);
		String id = D.s(call(dataCenter, "FindMappingValueService", params));
		return id;
	}

	public static Object call(String dataCenter, String iscService, Map<String, Object> params)
	{
		// Throws IscBizException when the data center has no registered login info.
		Map<String, String> loginInfo = getIerpLoginInfo(dataCenter);
		return call(loginInfo, iscService, params);
	}

	public static <R> R call(String dataCenter, ServiceRequest<R> param)
	{
		String svc = param.getServiceName();
		Map<String, Object> params = param.getParams();
		Object result = call(dataCenter, svc, params);
		return param.parseResult(result);
	}

	public static Object call(Map<String, String> loginInfo, String iscService, Map<String, Object> params)
	{
		try
		{
			return innerInvoke(loginInfo, iscService, params);
		}
		catch (Exception e)
		{
			String message = StringUtil.getMessage(e);
			// An unauthorized reply drops the cached token and retries once; an exception from the
			// retry propagates unchanged.
			if (message.contains("error_desc=未经授权的访问。"))
			{
				DbUtil.getLogger()
						.error(ResManager.loadKDString("由于缓存的accesstoken已失效，清除缓存并重试调用。", "ConnectorCallback_4", "isc-iscb-util"), e);
				removeAccessToken(loginInfo);
				// With the key removed, getAccessToken inside innerInvoke logs in again and caches
				// the new token.
				return innerInvoke(loginInfo, iscService, params);
			}
			else if (message.contains("用户名或密码错误"))
			{
				throw new IscBizException(
						String.format(ResManager.loadKDString("账套: %1$s（%2$s）登录失败，请检查“连接配置”回调代理用户或密码是否正确。",
								"ConnectorCallback_10", "isc-iscb-util"), loginInfo.get("accountId"), loginInfo.get("accountName")),
						e);
			}
			else
			{
				throw D.e(e);
			}
		}
	}

	private static Object innerInvoke(Map<String, String> loginInfo, String iscService, Map<String, Object> params)
	{
		String token = getAccessToken(loginInfo);
		// The token travels as the access_token query parameter on server URL + "/kapi" +
		// ISC_SERVICE_URL.
		String url = getIerpServerURL(loginInfo) + "/kapi" + ConnectionProxy.ISC_SERVICE_URL + "?access_token=" + token;
		// Writes into the caller's map, which therefore must be mutable and keeps this entry
		// afterwards.
		params.put("command", iscService);
		return NetUtil.asyncHttpInvoke(url, params);
	}

	public static <R> R call(Map<String, String> loginInfo, ServiceRequest<R> param)
	{
		String svc = param.getServiceName();
		Map<String, Object> params = param.getParams();
		Object result = call(loginInfo, svc, params);
		return param.parseResult(result);
	}

	/**
	 * Drops the local entry only; no logout request is sent.
	 */
	public static void removeAccessToken(Map<String, String> loginInfo)
	{
		String key = generateAccessTokenKey(loginInfo);
		tokenCache.remove(key);
	}

	public static String getAccessToken(Map<String, String> loginInfo)
	{
		// Login infos with the same user, accountId, tenantid and server URL share one key and
		// token; other entries, such as the password, don't affect it.
		String key = generateAccessTokenKey(loginInfo);
		String access_token = getCachedToken(key);
		if (access_token != null)
			return access_token;
		access_token = getNewAccessToken(loginInfo);
		// Stores the token, its issue time and the login info, which the expiry path needs to log
		// out against the same server.
		Triple<String, Long, Map<String, String>> value = new Triple<String, Long, Map<String, String>>(access_token,
				System.currentTimeMillis(), loginInfo);
		tokenCache.put(key, value);
		return access_token;
	}

	private static String generateAccessTokenKey(Map<String, String> loginInfo)
	{
		String key = Hash.mur2digital32(loginInfo.get("user"), loginInfo.get("accountId"),
				loginInfo.get("tenantid"), getIerpServerURL(loginInfo));
		return key;
	}

	public static String getNewAccessToken(Map<String, String> loginInfo)
	{
		String appToken = getAppToken(loginInfo);
		return getAccessToken(appToken, loginInfo);
	}

	private static String getCachedToken(String key)
	{
		Triple<String, Long, Map<String, String>> p = tokenCache.get(key);
		if (p == null)
		{
			return null;
		}
		String access_token = p.getA();
		// Example: a token cached at time 0 is returned until 1,800,000 ms later; after that this
		// check fails.
		if (p.getB() > System.currentTimeMillis() - 1800 * 1000L)
		{
			return access_token;
		}
		else
		// 超过 1800 秒(30分钟)则注销
		{
			// doLogout catches and logs its own failures, so expiry always goes on to a fresh
			// login.
			doLogout(access_token, p.getC());
			// 然后 remove，后续重新登录生成 access_token
			tokenCache.remove(key);
			return null;
		}
	}

	private static void doLogout(String access_token, Map<String, String> loginInfo)
	{
		Map<String, Object> map = new HashMap<>();
		map.put("access_token", access_token);
		String json = Json.toString(map, true);
		try
		{
			Reader reader = NetUtil.httpPost(getIerpServerURL(loginInfo) + "/api/logout.do", json);
			// The reply is passed through getData only so that an error state raises and gets
			// logged.
			getData((Map<String, Object>)Script.parseJson(reader));
		}
		catch (Throwable e)
		{
			DbUtil.getLogger().error("doLogout", e);
		}
	}

	private static final ReadLockFreeMap<String, Triple<String, Long, Map<String, String>>> tokenCache = new ReadLockFreeMap<String, Triple<String, Long, Map<String, String>>>();

	private static String getAccessToken(String appToken, Map<String, String> loginInfo)
	{
		Map<String, String> params = new HashMap<>();
		// A copy, so the login request carries every loginInfo entry plus apptoken without
		// changing the registered map.
		params.putAll(loginInfo);
		params.put("apptoken", appToken);
		String json = Json.toString(params, true);
		String url = getIerpServerURL(loginInfo) + "/api/login.do";
		Reader reader = NetUtil.httpPost(url, json);
		String text = NetUtil.readText(reader);
		Map<String, Object> res = (Map<String, Object>)Script.parseJson(text);
		Map<String, Object> data = (Map<String, Object>)getData(res);
		String access_token = D.s(data.get("access_token"));
		// A missing access_token ends in an exception quoting the URL and the raw reply text.
		if (access_token == null)
		{
			String message = new StringBuilder(
					ResManager.loadKDString("通过以下URL和参数获取不到access_token", "ConnectorCallback_11", "isc-iscb-util"))
							.append("\r\n")
							.append("URL=").append(url).append("\r\n")
							.append(String.format(ResManager.loadKDString("结果%s", "ConnectorCallback_12", "isc-iscb-util"),
									text))
							.toString();
			throw new IscBizException(message);
		}
		return access_token;
	}

	private static String getAppToken(Map<String, String> loginInfo)
	{
		// The whole login info is posted as JSON to getAppToken.do.
		String json = Json.toString(loginInfo, true);
		String url = getIerpServerURL(loginInfo) + "/api/getAppToken.do";
		Reader reader = NetUtil.httpPost(url, json);
		String text = NetUtil.readText(reader);
		Map<String, Object> res = null;
		try
		{
			// A reply that isn't JSON is reported together with its raw text.
			res = (Map<String, Object>)Script.parseJson(text);
		}
		catch (Throwable e)
		{
			throw new IscBizException("invalid json text : " + text, e);
		}
		Map<String, Object> data = (Map<String, Object>)getData(res);
		String appToken = D.s(data.get("app_token"));
		if (appToken == null)
		{
			String message = new StringBuilder(ResManager
					.loadKDString("通过以下URL和参数无法获取到app_token", "ConnectorCallback_13", "isc-iscb-util"))
							.append("\r\n").append("URL=").append(url).append("\r\n")
							.append(
									String.format(ResManager.loadKDString("结果=%s", "ConnectorCallback_14", "isc-iscb-util"), text))
							.toString();
			throw new IscBizException(message);
		}
		return appToken;
	}

	private static Object getData(Map<String, Object> response)
	{
		// Treated as failure when state is "error" or when success has the string form "false";
		// otherwise the data entry is returned, null if absent.
		if ("error".equals(response.get("state")) || "false".equals(D.s(response.get("success"))))
		{
			// String.valueOf turns a missing errorMsg into "null" instead of failing while the
			// message is built.
			throw new IscBizException(new StringBuilder(String.valueOf(D.s(response.get("errorMsg")))).append("\r\n")
					.append(String.format(ResManager.loadKDString("错误码：%s", "ConnectorCallback_15", "isc-iscb-util"),
							response.get("errorCode")))
					.toString());
		}
		return response.get("data");
	}

	/**
	 * Keyed by data center; every call path reads it.
	 */
	private static final ReadLockFreeMap<String, Map<String, String>> ierpLoginInfos = new ReadLockFreeMap<String, Map<String, String>>();

	public static Map<String, String> getIerpLoginInfo(String dataCenter)
	{
		Map<String, String> map = ierpLoginInfos.get(dataCenter);
		if (map != null)
			return map;
		throw new IscBizException(
				String.format(ResManager.loadKDString("账套（%s）没有配置集成云。", "ConnectorCallback_16", "isc-iscb-util"), dataCenter));
	}

	public static void registerLoginInfo(String dataCenter, Map<String, String> loginInfo)
	{
		// Stored read-only, unlike the other overload, which stores the caller's map itself after
		// adding two entries.
		ierpLoginInfos.put(dataCenter, Collections.unmodifiableMap(loginInfo));
	}

	public static void registerLoginInfo(String dataCenter, Map<String, String> loginInfo, String ierp_server_url,
			String permission_mode)
	{
		// Writes into and keeps the caller's own map, so later changes by the caller show up here;
		// the map must be mutable.
		loginInfo.put("ierp_server_url", ierp_server_url);
		loginInfo.put("permission_mode", permission_mode);
		ierpLoginInfos.put(dataCenter, loginInfo);
	}

	public static PermissionMode getPermissionMode(String dataCenter)
	{
		Map<String, String> loginInfo = ierpLoginInfos.get(dataCenter);
		// Unregistered data centers get DENY_ALL and registered ones without permission_mode get
		// WHITE_LIST; any other value must match a constant name exactly or valueOf throws
		// IllegalArgumentException.
		if (loginInfo == null)
			return PermissionMode.DENY_ALL;
		String mode = loginInfo.get("permission_mode");
		return mode == null ? PermissionMode.WHITE_LIST : PermissionMode.valueOf(mode);
	}

	private static String getIerpServerURL(Map<String, String> loginInfo)
	{
		String url = D.s(loginInfo.get("ierp_server_url"));
		// Falls back to connector.ini's URL, which throws IscBizException when that is not
		// configured either.
		if (url == null)
			url = ConnectionProxy.getIerpServerURL();
		if (url == null)
			return null;
		// Trimming here also normalizes the token cache key, so URLs with and without a trailing
		// "/" share a token.
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	public static String getIscHub(String datacenter)
	{
		Map<String, String> map = ierpLoginInfos.get(datacenter);
		if (map != null)
		{
			return map.get("isc_hub");
		}
		return null;
	}

	public static void removeLoginInfo(String dataCenter)
	{
		// Tokens already cached for this data center stay in tokenCache until they expire or
		// clearTokenCache runs.
		ierpLoginInfos.remove(dataCenter);
	}

	public static void clearTokenCache()
	{
		// Empties the local cache without sending any logout request.
		tokenCache.clear();
	}
}
