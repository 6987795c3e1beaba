/*
 * Scans and splits script text in one pass. next() turns characters into elements, readStatements
 * groups elements into statements at ';', at keyword boundaries and at closing marks, and each
 * bracket group recurses through readElements or readStatements so it comes back as one finished
 * element. The shared state is the reader, the pending queue of split operators and the line and
 * column of the token last started, which both start positions and error messages use. A literal
 * builder chosen by a statement's head flows down into nested groups and reaches readLiteral.
 */
package kd.isc.iscb.util.script.parser;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import javax.script.ScriptException;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.Util;
import kd.isc.iscb.util.script.accessor.PathAccessor;
import kd.isc.iscb.util.script.core.AccessorByName;
import kd.isc.iscb.util.script.core.Constructor;
import kd.isc.iscb.util.script.core.LiteralBuilder;
import kd.isc.iscb.util.script.core.LiteralQuotation;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.QName;
import kd.isc.iscb.util.script.core.StatementBuilder;
import kd.isc.iscb.util.script.core.StatementEnd;
import kd.isc.iscb.util.script.core.StatementStart;
import kd.isc.iscb.util.script.feature.control.advanced.FunctionProxy;
import kd.isc.iscb.util.script.statement.Arguments;
import kd.isc.iscb.util.script.statement.Block;
import kd.isc.iscb.util.script.statement.Invocation;
import kd.isc.iscb.util.script.util.Numeric;
import kd.isc.iscb.util.script.util.Symbol;

/**
 * Reads script text into statements. A block holds statements ended by ';'. A keyword that is a
 * StatementEnd ends the statement before it, and a statement it heads ends after its first block.
 * (...) gives Arguments, [...] a list statement and {...} a Block; ',' ':' '?' stay in a statement
 * as Operator.COMMA, COLON and QUESTION. Names are bound while reading.
 */
public final class Parser {

	private final LifeScriptEngine engine;
	private final Map<String, Object> context;
	private final ScriptReader reader;
	/**
	 * Operators split out of one run of operator characters wait here; next() hands them out
	 * before reading any more text.
	 */
	private final Deque<Object> pending = new ArrayDeque<Object>();
	/**
	 * Position of the token next() last started, taken after blanks and comments are skipped;
	 * nested reads overwrite it, so callers copy it before recursing.
	 */
	private int line;
	private int column;

	private Parser(LifeScriptEngine engine, Map<String, Object> context, ScriptReader reader) {
		this.engine = engine;
		this.context = context;
		this.reader = reader;
	}

	/**
	 * @return the unanalyzed root block
	 */
	public static Block parse(LifeScriptEngine engine, Map<String, Object> context, ScriptReader reader)
			throws ScriptException {
		Parser parser = new Parser(engine, context, reader);
		// The top level has no literal builder, so literals use the engine's unless a statement
		// head supplies one; only end of text may close this level.
		List<Object> statements = parser.readStatements(Terminator.EOF, null);
		return new Block(engine, context, statements.toArray(), 1, 1);
	}

	private List<Object> readStatements(Terminator end, LiteralBuilder lb) throws ScriptException {
		List<Object> statements = new ArrayList<Object>();
		List<Object> buffer = new ArrayList<Object>();
		LiteralBuilder current = lb;
		int startLine = 0;
		int startColumn = 0;
		for (;;) {
			Object el = next(current, buffer);
			if (el == Terminator.SEMICOLON) {
				// A ';' closes the open statement; an empty one, as in ';;', adds nothing.
				endStatement(statements, buffer, Terminator.SEMICOLON, startLine, startColumn);
				continue;
			}
			if (el instanceof Terminator) {
				// Any other closing mark must be the one this level waits for; the last statement
				// is closed with that mark, so it gets BRACE inside braces and EOF at the top.
				checkEnd((Terminator) el, end);
				endStatement(statements, buffer, end, startLine, startColumn);
				return statements;
			}
			// A StatementEnd keyword closes what came before it and then heads a new statement: in
			// 'x = 1 K (c) {...}', with K such a keyword, 'x = 1' ends before K.
			if (el instanceof StatementEnd && !buffer.isEmpty()) {
				endStatement(statements, buffer, (StatementEnd) el, startLine, startColumn);
			}
			// The first element fixes the statement's start position and, through
			// getLiteralBuilder, the builder for its literals.
			if (buffer.isEmpty()) {
				startLine = line;
				startColumn = column;
				current = getLiteralBuilder(el, lb);
			}
			buffer.add(el);
			// A statement headed by such a keyword ends at its first block, so 'K (c) {...} y'
			// gives two statements; the size check keeps a block that is itself the head from
			// closing the statement alone.
			if (el instanceof Block && buffer.size() > 1 && buffer.get(0) instanceof StatementEnd) {
				endStatement(statements, buffer, Terminator.BRACE, startLine, startColumn);
			}
		}
	}

	/**
	 * A head that is a StatementStart with its own builder wins; otherwise the enclosing builder,
	 * possibly null, carries on.
	 */
	private static LiteralBuilder getLiteralBuilder(Object head, LiteralBuilder outer) {
		if (head instanceof StatementStart) {
			LiteralBuilder lb = ((StatementStart) head).getLiteralBuilder();
			if (lb != null) {
				return lb;
			}
		}
		return outer;
	}

	private void endStatement(List<Object> statements, List<Object> buffer, StatementEnd terminator, int line,
			int column) throws ScriptException {
		if (buffer.isEmpty()) {
			return;
		}
		// Copied before clearing because the same buffer is reused for the next statement.
		List<Object> elements = new ArrayList<Object>(buffer);
		buffer.clear();
		Object head = elements.get(0);
		// The head picks the builder; a head that is not a StatementStart, or has no builder,
		// builds through StatementBuilder.INVOCATION.
		StatementBuilder builder = head instanceof StatementStart ? ((StatementStart) head).getStatementBuilder() : null;
		if (builder == null) {
			builder = StatementBuilder.INVOCATION;
		}
		try {
			statements.add(builder.build(engine, context, line, column, terminator, elements, true));
		} catch (RuntimeException e) {
			// a keyword's statement malformed, as "try 1", is a grammar error at its line
			throw Block.withLine(e, line);
		}
	}

	/**
	 * Reads the elements of one statement that ends at the given mark.
	 */
	private List<Object> readElements(Terminator end, LiteralBuilder lb) throws ScriptException {
		List<Object> buffer = new ArrayList<Object>();
		LiteralBuilder current = lb;
		for (;;) {
			Object el = next(current, buffer);
			if (el instanceof Terminator) {
				// Nothing splits the elements here, unlike readStatements, so a ';' inside (...)
				// or [...] fails this check as unexpected.
				checkEnd((Terminator) el, end);
				return buffer;
			}
			if (buffer.isEmpty()) {
				current = getLiteralBuilder(el, lb);
			}
			buffer.add(el);
		}
	}

	private void checkEnd(Terminator found, Terminator expected) throws ScriptException {
		if (found == expected) {
			return;
		}
		// Reaching end of text means the expected mark is missing, and the message names that
		// mark; any other mismatch, such as ')' inside '{', names the mark found.
		if (found == Terminator.EOF) {
			throw error(ResManager.loadKDString("缺少“%1$s”，行号：%2$s", "Parser_1", "isc-iscb-util"), expected);
		}
		throw error(ResManager.loadKDString("不应出现“%1$s”，行号：%2$s", "Parser_2", "isc-iscb-util"), found);
	}

	private ScriptException error(String template, Object text) {
		// The template gets the text as %1$s and the current line as %2$s; the exception also
		// carries the line and column of the token last started.
		String message = String.format(template, text, line);
		return new ScriptException(message, null, line, column);
	}

	/**
	 * The next element or Terminator; nested brackets are read whole.
	 */
	private Object next(LiteralBuilder lb, List<Object> buffer) throws ScriptException {
		// Queued operators come first, and their position stays that of the whole run.
		if (!pending.isEmpty()) {
			return pending.poll();
		}
		skipBlank();
		// Recorded after blanks are skipped, so the position is the token's first character.
		line = reader.getLine();
		column = reader.getColumn();
		int c = reader.read();
		switch (c) {
		case -1:
			return Terminator.EOF;
		// Full-width parentheses, braces, semicolon and comma are read as their ASCII forms; '['
		// and ']' have no such alternative.
		case '(':
		case '（':
			return readArguments(lb);
		case '[':
			return readList(lb);
		case '{':
		case '｛':
			return readBlock(lb);
		case ')':
		case '）':
			return Terminator.PARENTHESIS;
		case ']':
			return Terminator.BRACKET;
		case '}':
		case '｝':
			return Terminator.BRACE;
		case ';':
		case '；':
			return Terminator.SEMICOLON;
		case ',':
		case '，':
			return Operator.COMMA;
		case '"':
			return readLiteral(lb, c, LiteralQuotation.QUOT);
		case '\'':
			return readLiteral(lb, c, LiteralQuotation.APOS);
		case '`':
			return readLiteral(lb, c, LiteralQuotation.REG);
		case Symbol.AT:
			return readPath();
		default:
			break;
		}
		// A '.' starts a number only before a digit and only when the previous element is not an
		// operand: after '=' the text '.5' is 0.5, but after a name it falls through to the name
		// and operator checks.
		if (Symbol.isDigital(c) || (c == '.' && Symbol.isDigital(reader.peek()) && !endsWithOperand(buffer))) {
			return readNumber(c);
		}
		// A '#' directly before a name start joins the name, as in '#abc'.
		if (isNameStart(c) || (c == '#' && isNameStart(reader.peek()))) {
			return readName(c, buffer);
		}
		if (Symbol.isOperater(c)) {
			return readOperators(c);
		}
		throw error(ResManager.loadKDString("不能识别的字符“%1$s”，行号：%2$s", "Parser_3", "isc-iscb-util"),
				Symbol.toString(c));
	}

	/**
	 * Anything other than an Operator counts as an operand, including names, literals and bracket
	 * groups; an empty buffer has no operand.
	 */
	private static boolean endsWithOperand(List<Object> buffer) {
		if (buffer.isEmpty()) {
			return false;
		}
		return !(buffer.get(buffer.size() - 1) instanceof Operator);
	}

	private void skipBlank() {
		for (;;) {
			int c = reader.peek();
			if (Symbol.isWhiteSpace(c)) {
				reader.read();
			} else if (c == '/' && reader.peek(1) == '/') {
				Symbol.readToLineEnd(reader);
			} else if (c == '/' && reader.peek(1) == '*') {
				reader.read();
				reader.read();
				// An unclosed block comment runs to end of text; the two reads after the loop then
				// just return -1.
				while (!reader.isEOF() && !(reader.peek() == '*' && reader.peek(1) == '/')) {
					reader.read();
				}
				reader.read();
				reader.read();
			} else {
				return;
			}
		}
	}

	private Object readArguments(LiteralBuilder lb) throws ScriptException {
		// The '(' position is copied now because readElements moves line and column.
		int l = line;
		int col = column;
		List<Object> elements = readElements(Terminator.PARENTHESIS, lb);
		return new Arguments(engine, context, elements.toArray(), l, col, Terminator.PARENTHESIS);
	}

	private Object readList(LiteralBuilder lb) throws ScriptException {
		int l = line;
		int col = column;
		List<Object> elements = readElements(Terminator.BRACKET, lb);
		// The BRACKET terminator is what later makes Invocation.analyze treat this group as a list
		// literal.
		return new Invocation(engine, context, l, col, Terminator.BRACKET, elements, false);
	}

	private Object readBlock(LiteralBuilder lb) throws ScriptException {
		int l = line;
		int col = column;
		// A brace body goes through readStatements, so ';' and keywords split it just as they do
		// at the top level.
		List<Object> statements = readStatements(Terminator.BRACE, lb);
		return new Block(engine, context, statements.toArray(), l, col);
	}

	private Object readLiteral(LiteralBuilder lb, int quote, LiteralQuotation quot) throws ScriptException {
		StringBuilder sb = new StringBuilder();
		for (;;) {
			int c = reader.read();
			if (c < 0) {
				// End of text before the closing quote reports the text gathered so far.
				throw error(ResManager.loadKDString("字符串“%1$s”没有结束，行号：%2$s", "Parser_4", "isc-iscb-util"), sb);
			}
			if (c == quote) {
				break;
			}
			if (c == '\\') {
				c = reader.read();
				// In a regex the backslash survives: '`\d`' keeps '\d', while '`a\`b`' gives
				// 'a`b'.
				if (quot == LiteralQuotation.REG) {
					// regular expressions keep their escapes, except for the quote itself
					if (c != quote) {
						sb.append('\\');
					}
				} else {
					c = unescape(c);
				}
				// A backslash at the very end reads -1; skipping it lets the next read report the
				// unclosed literal.
				if (c < 0) {
					continue;
				}
			}
			sb.append((char) c);
		}
		// The builder chosen by the statement's head applies; without one, the engine's builder is
		// used.
		LiteralBuilder builder = lb == null ? engine.getLiteralBuilder() : lb;
		try {
			return builder.build(context, sb.toString(), quot);
		} catch (ScriptException e) {
			// A builder failure, such as a bad regex, is reported with the current line.
			throw error(ResManager.loadKDString("%1$s，行号：%2$s", "Parser_8", "isc-iscb-util"), e.getMessage());
		}
	}

	private int unescape(int c) throws ScriptException {
		switch (c) {
		case 'n':
			return '\n';
		case 'r':
			return '\r';
		case 't':
			return '\t';
		case 'b':
			return '\b';
		case 'f':
			return '\f';
		case 'u':
			StringBuilder hex = new StringBuilder(4);
			for (int i = 0; i < 4; i++) {
				hex.append((char) reader.read());
			}
			try {
				return Integer.parseInt(hex.toString(), 16);
			} catch (NumberFormatException e) {
				throw error(ResManager.loadKDString("转义字符“%1$s”有误，行号：%2$s", "Parser_5", "isc-iscb-util"),
						"\\u" + hex);
			}
		default:
			// any other escaped character stands for itself, as \" \' \\ \/
			return c;
		}
	}

	/**
	 * A path runs to whitespace, a comma, a semicolon, a colon or a bracket it did not open, so
	 * "@x::4" ends the path before its type.
	 */
	private Object readPath() {
		StringBuilder sb = new StringBuilder().append(Symbol.AT);
		// depth counts ASCII brackets opened inside the path, so '@a[0].b' stays whole, and a ':'
		// inside brackets, as in '@m[k:v]', does not end it.
		int depth = 0;
		for (;;) {
			int c = reader.peek();
			if (Symbol.isWhiteSpace(c) || Symbol.isPathEnd(c) || (c == ':' && depth == 0)) {
				break;
			}
			if (c == '(' || c == '[' || c == '{') {
				depth++;
			} else if (c == ')' || c == ']' || c == '}') {
				// A closing bracket the path did not open belongs to the enclosing group, as in
				// 'f(@a)', and is left unread.
				if (depth == 0) {
					break;
				}
				depth--;
			}
			sb.append((char) reader.read());
		}
		return new PathAccessor(sb.toString());
	}

	private Object readNumber(int first) throws ScriptException {
		StringBuilder sb = new StringBuilder().append((char) first);
		for (;;) {
			int c = reader.peek();
			int last = sb.charAt(sb.length() - 1);
			if (Symbol.isDigital(c)) {
				sb.append((char) reader.read());
			} else if (c == '.' && Symbol.isDigital(reader.peek(1)) && sb.indexOf(".") < 0) {
				sb.append((char) reader.read());
			} else if ((c == '+' || c == '-') && (last == 'e' || last == 'E') && Symbol.isDigital(reader.peek(1))) {
				sb.append((char) reader.read());
			} else if (Numeric.isNumberFlag(c) || isNameStart(c)) {
				sb.append((char) reader.read());
			} else {
				break;
			}
		}
		try {
			return Numeric.parse(sb.toString());
		} catch (NumberFormatException e) {
			throw error(ResManager.loadKDString("数字“%1$s”格式有误，行号：%2$s", "Parser_6", "isc-iscb-util"), sb);
		}
	}

	private static boolean isNameStart(int c) {
		// Besides ASCII letters, any Unicode letter above 127 starts a name, so CJK identifiers
		// work.
		return Symbol.isAlphabet(c) || (c > 127 && Character.isLetter(c));
	}

	private static boolean isNamePart(int c) {
		// Later characters of a name may also be ASCII digits or non-ASCII letters and digits.
		return isNameStart(c) || Symbol.isDigital(c) || (c > 127 && Character.isLetterOrDigit(c));
	}

	private Object readName(int first, List<Object> buffer) {
		StringBuilder sb = new StringBuilder().append((char) first);
		while (isNamePart(reader.peek())) {
			sb.append((char) reader.read());
		}
		String name = sb.toString();
		// After a member accessor the name is a member name: it stays a QName unless the context,
		// or failing that the engine, maps it to a Constructor.
		if (!buffer.isEmpty() && buffer.get(buffer.size() - 1) instanceof AccessorByName) {
			// a member name is taken as written, unless it names a constructor
			Object value = context.get(name);
			if (value == null) {
				value = engine.get(name);
			}
			return value instanceof Constructor ? value : new QName(name);
		}
		// Anywhere else the name is bound now through Util.get, and an ElementFactory is asked for
		// a fresh element at this reader position.
		Object el = Util.get(name, context, engine);
		if (el instanceof ElementFactory) {
			el = ((ElementFactory) el).create(reader, context);
		}
		// FunctionProxy.preHandle sees the elements before the name, and what it returns is the
		// element kept.
		return FunctionProxy.preHandle(context, buffer, el);
	}

	/**
	 * Splits a run of operator characters into the longest names known, so "=-" gives '=' and '-'.
	 */
	private Object readOperators(int first) throws ScriptException {
		StringBuilder sb = new StringBuilder().append((char) first);
		// The whole run of operator characters is taken first and only then cut into pieces.
		while (Symbol.isOperater(reader.peek())) {
			sb.append((char) reader.read());
		}
		String run = sb.toString();
		int i = 0;
		while (i < run.length()) {
			Object el = null;
			int j = run.length();
			// Longest match from position i: j shrinks until a known prefix is found, so if '<='
			// and '-' are known, '<=-' gives '<=' and then '-'.
			for (; j > i; j--) {
				el = getOperator(run.substring(i, j));
				if (el != null) {
					break;
				}
			}
			if (el == null) {
				// When no prefix at i is known, the rest of the run from i is reported.
				throw error(ResManager.loadKDString("不能识别的运算符“%1$s”，行号：%2$s", "Parser_7", "isc-iscb-util"),
						run.substring(i));
			}
			pending.add(el);
			i = j;
		}
		// The first piece is returned now; the rest come out of later next() calls.
		return pending.poll();
	}

	private Object getOperator(String name) {
		// ':' in ASCII or full-width form and '?' are fixed; every other operator is whatever the
		// engine maps the text to, with null meaning not an operator.
		if (":".equals(name) || "：".equals(name)) {
			return Operator.COLON;
		}
		if ("?".equals(name)) {
			return Operator.QUESTION;
		}
		return engine.get(name);
	}
}
