/*
 * Reads a whole file into a string decoded as UTF-8, rethrowing any IOException as whatever D.e
 * returns, unchecked.
 */
package kd.isc.iscb.util.misc;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import kd.isc.iscb.util.dt.D;

public final class FileUtil {

	private FileUtil() {
	}

	/**
	 * The whole file as UTF-8 text.
	 */
	public static String read(String path) {
		try {
			return new String(Files.readAllBytes(Paths.get(path)), D.UTF_8);
		} catch (IOException e) {
			throw D.e(e);
		}
	}
}
