package kd.isc.iscb.util.script.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.regex.Pattern;

import javax.script.ScriptException;

import org.junit.Test;

import kd.isc.iscb.util.script.LifeScriptContext;
import kd.isc.iscb.util.script.LifeScriptEngine;
import kd.isc.iscb.util.script.core.Analyzer;

public class ParserTest {

	private static Object eval(LifeScriptEngine engine, String text) throws ScriptException {
		return engine.compile(text).eval(new LifeScriptContext<Object>(new HashMap<String, Object>()));
	}

	private static Object eval(String text) throws ScriptException {
		return eval(new LifeScriptEngine(), text);
	}

	@Test
	public void tokens() throws Exception {
		// "=-" splits into '=' and '-'; comments are blank; escapes and a regex literal
		assertEquals(-1, eval("x=-1; /* c */ x // c"));
		assertEquals("a\t\"b'\u00e9", eval("'a\\t\"b\\'\\u00e9'"));
		assertTrue(eval("`a\\d`") instanceof Pattern);
		assertEquals(true, eval("1 + 2 == 3"));
		assertSame(Analyzer.DEFAULT, eval("default"));
		assertEquals("{}", eval("{}").toString());
		assertEquals(1, eval("(((1)))"));
	}

	@Test
	public void keywordEndsStatement() throws Exception {
		// switch2 ends "x = 2" before it, and its statement ends after its block
		assertEquals("b", eval("x = 2 switch2 x { 1 : 'a'; 2 : 'b'; default : 'c'; }"));
		assertEquals("c!", eval("x = 3 switch2 x { 2 : y = 'b'; default : y = 'c'; } y + '!'"));
	}

	@Test
	public void grammarErrors() {
		String[] texts = { "'abc", "(1", "1)", "x ^ 1", "3abc", "'\\uZZZZ'", "1 +", "[1][]",
				"[1][1, 2]", "\n x = 1 = 2" };
		for (String text : texts) {
			try {
				eval(text);
				fail(text);
			} catch (ScriptException e) {
				assertTrue(text + ": " + e.getMessage(), e.getLineNumber() > 0);
			}
		}
	}
}
