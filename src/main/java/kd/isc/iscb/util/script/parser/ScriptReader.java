package kd.isc.iscb.util.script.parser;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads script text one character at a time and counts lines from 1. read() gives -1 at the end.
 */
public final class ScriptReader {

	private final String text;
	private int pos;
	private int line = 1;
	private int lineStart;

	public ScriptReader(String text) {
		this.text = text;
	}

	public static String readAll(Reader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		int n;
		while ((n = reader.read(buf)) >= 0) {
			sb.append(buf, 0, n);
		}
		return sb.toString();
	}

	public int read() {
		if (pos >= text.length()) {
			return -1;
		}
		char c = text.charAt(pos++);
		// "\r\n" counts once, at the '\n'
		if (c == '\n' || (c == '\r' && (pos >= text.length() || text.charAt(pos) != '\n'))) {
			line++;
			lineStart = pos;
		}
		return c;
	}

	public int peek() {
		return peek(0);
	}

	/**
	 * The character ahead characters after the next one, or -1.
	 */
	public int peek(int ahead) {
		int i = pos + ahead;
		return i < text.length() ? text.charAt(i) : -1;
	}

	public boolean isEOF() {
		return pos >= text.length();
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return pos - lineStart + 1;
	}
}
