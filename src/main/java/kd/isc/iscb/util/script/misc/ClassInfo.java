/*
 * Script function that reports where a class file is loaded from. When the class sits in a jar, it
 * also reports the jar entry's size, CRC, modification time and this server's id. call turns a
 * class name into a resource path and asks the class loader for its URL. The chain of private
 * methods then opens the jar, looks up the entry and adds those fields to the map begun by
 * defaultInfo. A URL without ".jar!/" or an entry not found yields a map holding only "url". The
 * public getZipFile(String) reuses the jar-path parsing.
 */
package kd.isc.iscb.util.script.misc;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.script.ScriptContext;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.misc.NetUtil;
import kd.isc.iscb.util.misc.StringUtil;
import kd.isc.iscb.util.script.core.NativeFunction;

public class ClassInfo
  implements NativeFunction
{
  public String name()
  {
    return "ClassInfo";
  }

  public Map<String, Object> call(ScriptContext context, Object[] args)
  {
    String name = getResourceName(args);
    String url = D.s(ClassInfo.class.getClassLoader().getResource(name));
    if (url == null) {
      return defaultInfo(url);
    }
    return returnClassFileInfo(url);
  }

  private Map<String, Object> returnClassFileInfo(String url)
  {
    // In jar URLs ".jar!/" separates the jar's path from the entry name, e.g.
    // "jar:file:/D:/lib/a.jar!/x/Y.class".
    int j = url.indexOf(".jar!/");
    if (j < 0) {
      return defaultInfo(url);
    }
    return returnJarClassFileInfo(url, j);
  }

  private Map<String, Object> returnJarClassFileInfo(String url, int j)
  {
    try
    {
      return getZipClassFileInfoWithoutCatchError(url, j);
    } catch (Exception e) {
      // Any checked IOException is converted by D.e into what is thrown here.
      throw D.e(e);
    }
  }

  private Map<String, Object> getZipClassFileInfoWithoutCatchError(String url, int j) throws IOException {
    ZipFile zipFile = getZipFile(url, j);
    try {
      return getZipClassFileInfo(zipFile, url, j);
    } finally {
      // The jar is closed even when the entry lookup throws.
      zipFile.close();
    }
  }

  private Map<String, Object> getZipClassFileInfo(ZipFile zipFile, String url, int j) {
    String name = url.substring(j + ".jar!/".length());
    ZipEntry entry = zipFile.getEntry(name);
    if (entry == null) {
      return defaultInfo(url);
    }
    return getZipClassInfo(url, entry);
  }

  private Map<String, Object> getZipClassInfo(String url, ZipEntry entry) {
    Map map = defaultInfo(url);
    // ZipEntry reports -1 for an unknown size.
    map.put("size", Long.valueOf(entry.getSize()));
    // An unknown CRC is -1, which prints as "FFFFFFFFFFFFFFFF".
    map.put("crc", Long.toHexString(entry.getCrc()).toUpperCase());
    map.put("time", D.t(entry.getTime()));
    map.put("server", StringUtil.trim(NetUtil.getServerId(), 75));
    return map;
  }

  private static ZipFile getZipFile(String url, int j) throws IOException {
    // The index lands just past the first ":/". For "jar:file:/D:/lib/a.jar!/..." the substring up
    // to j is "D:/lib/a", giving "D:/lib/a.jar".
    int i = url.indexOf(":/") + ":/".length();
    String file = url.substring(i, j) + ".jar";
    // No drive letter means a Unix path whose leading slash was cut off: "jar:file:/opt/a.jar!/"
    // yields "opt/a.jar", restored to "/opt/a.jar".
    if (file.charAt(1) != ':') {
      file = "/" + file;
    }
    // The URL escapes the path (%20 for a space); a '+' in it stays a '+'.
    return new ZipFile(new File(URLDecoder.decode(file.replace("+", "%2B"), "UTF-8")));
  }

  /**
   * Returns null when the URL does not point into a jar.
   */
  public static ZipFile getZipFile(String url)
    throws IOException
  {
    int j = url.indexOf(".jar!/");
    if (j < 0) {
      return null;
    }
    return getZipFile(url, j);
  }

  private Map<String, Object> defaultInfo(String url) {
    Map map = new LinkedHashMap(4);
    map.put("url", url);
    return map;
  }

  private String getResourceName(Object[] args) {
    // With no argument the function inspects ClassInfo itself.
    String cls = args.length > 0 ? D.s(args[0]) : ClassInfo.class.getName();
    return cls.replace('.', '/') + ".class";
  }

  public String toString() {
    return getClass().getSimpleName();
  }
}
