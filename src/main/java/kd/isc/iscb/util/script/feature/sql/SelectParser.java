/*
 * Translates a parsed script SELECT statement into SQL text plus the pieces SelectExecutor needs.
 * parse walks the statement's elements from position 1: the field part turns "@@var = field" pairs
 * into ValueReaders with 1-based result column numbers, the FROM part picks up an optional
 * connection expression or a nested subquery, and the rest is copied as text. Quoted string
 * literals and script variable references become " #{n} " marks, with the value or evaluator
 * stored in params and its SQL type in types at the same index. The index and column fields
 * advance as parsing proceeds, so parse is meant to run once per instance.
 */
package kd.isc.iscb.util.script.feature.sql;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.script.ScriptException;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.script.accessor.PathAccessor;
import kd.isc.iscb.util.script.core.AccessorByName;
import kd.isc.iscb.util.script.core.Evaluator;
import kd.isc.iscb.util.script.core.Identifier;
import kd.isc.iscb.util.script.core.Operator;
import kd.isc.iscb.util.script.core.ReferenceA;
import kd.isc.iscb.util.script.core.Statement;
import kd.isc.iscb.util.script.core.Storer;
import kd.isc.iscb.util.script.feature.op.store.Assign;
import kd.isc.iscb.util.script.statement.Arguments;
import kd.isc.iscb.util.script.statement.Block;

class SelectParser {

	private Statement statement;
	private StringBuilder sql = new StringBuilder();
	private List<ValueReader> readers = new ArrayList<ValueReader>();
	private Object connStub = null;
	private List<Object> params = new ArrayList<Object>();
	private List<Integer> types = new ArrayList<Integer>();

	/**
	 * Starts at 1, skipping the first element of the statement.
	 */
	private int index = 1;
	/**
	 * Last result column number handed to a reader; only fields bound to a reader advance it.
	 */
	private int column = 0;
	private int size;

	SelectParser(Statement statement) {
		this.statement = statement;
		this.size = statement.length();
	}

	SelectExecutor parse() throws ScriptException {
		sql.append("SELECT ");
		parseFields();
		sql.append(" FROM ");
		index = findConnStub(statement, index);
		appendTail(statement, index);
		return new SelectExecutor(sql.toString(), readers, connStub, params, types);
	}

	/**
	 * When the element after FROM is itself a statement, it is written as a parenthesised subquery
	 * whose text up to FROM is copied and whose own FROM part is handled recursively, so a
	 * connection found inside sets connStub for the whole query. Otherwise an element followed by
	 * an AccessorByName becomes the connection expression, and both elements are consumed without
	 * writing any SQL.
	 */
	private int findConnStub(Statement statement, int index) throws ScriptException {
		int size = statement.length();
		Object e = statement.get(index);
		if (e instanceof Statement) {
			Statement smt = (Statement) e;
			sql.append('(');
			int i = skipToFrom(smt, 0);
			i = findConnStub(smt, i);
			appendTail(smt, i);
			sql.append(") ");
			index++;
		} else if ((index + 1 < size) && (statement.get(index + 1) instanceof AccessorByName)) {
			connStub = e;
			index = index + 2;
		}
		return index;
	}

	/**
	 * Returns the index of the next unread element; a variable reference with a "::" type suffix
	 * consumes four elements.
	 */
	private int appendElement(Object e, Statement statement, int index) throws ScriptException {
		if (e instanceof String) {
			appendParam((String) e);
			index++;
		} else if (isVarReference(e)) {
			index = appendVarParam(statement, e, index);
		} else if (e instanceof Statement) {
			appendSubClause((Statement) e);
			index++;
		} else if (e instanceof Identifier) {
			String name = ((Identifier) e).name();
			if (name.equalsIgnoreCase("INTO")) {
				throw new IscBizException(ResManager.loadKDString("SQL语句中不允许包含INTO关键字","SelectParser_0","isc-iscb-util"));
			}
			sql.append(name);
			index++;
		} else {
			// Elements of other kinds, such as operators, are written in their string form.
			sql.append(e);
			index++;
		}
		sql.append(' ');
		return index;
	}

	private void appendTail(Statement statement, int index) throws ScriptException {
		int size = statement.length();
		while (index < size) {
			Object e = statement.get(index);
			index = appendElement(e, statement, index);
		}
	}

	/**
	 * Copies elements up to and including the FROM keyword, leaving the index on the element that
	 * follows it.
	 */
	private int skipToFrom(Statement statement, int index) throws ScriptException {
		int size = statement.length();
		while (index < size) {
			Object e = statement.get(index);
			index = appendElement(e, statement, index);
			if (isFromKeyword(e)) {
				break;
			}
		}
		return index;
	}

	private boolean isFromKeyword(Object e) {
		if (!(e instanceof Identifier)) {
			return false;
		}
		String name = ((Identifier) e).name();
		return "FROM".equalsIgnoreCase(name);
	}

	private boolean isVarReference(Object e) {
		if (!((e instanceof PathAccessor) || (e instanceof ReferenceA))) {
			return false;
		}
		return true;
	}

	private void appendSubClause(Statement e) throws ScriptException {
		sql.append('(');
		appendTail(e, 0);
		sql.append(") ");
	}

	private void parseFields() throws ScriptException {
		while (index < size) {
			Object e = statement.get(index);
			if (isFromKeyword(e)) {
				index++;
				break;
			}
			if (isVarReference(e)) {
				createReader(e);
				// Consumes the variable, the '=' and the field expression.
				index = index + 3;
			} else if (e instanceof String) {
				appendParam((String) e);
				index++;
			} else if (e instanceof Statement) {
				appendSubClause((Statement) e);
				index++;
			} else {
				// A bare '=' here means the element before it was not a variable reference.
				if (e instanceof Assign) {
					throw new ScriptException(String.format(ResManager.loadKDString(" 字段部分出现了赋值符号（=），但其前一个元素（%s）不是以两个 @@ 开头。","SelectParser_8","isc-iscb-util"), statement.get(index - 1)));
				}
				index = appendElement(e, statement, index);
			}
			sql.append(' ');
		}
	}

	private void createReader(Object var) throws ScriptException {
		checkRequiredAssignOperator(var);

		Object field = statement.get(index + 2);
		Storer storer = createStorer(statement, var);

		// Example: "@@a = x , @@b[] = (y, z)" gives reader a the column list [1] and array reader
		// b the list [2, 3].
		List<Integer> columns = collectColumns(field);
		readers.add(new ValueReader(storer, columns, isArray(var.toString())));
	}

	private void checkRequiredAssignOperator(Object var) throws ScriptException {
		if (!(statement.get(index + 1) instanceof Assign)) {
			throw new ScriptException(String.format(ResManager.loadKDString("“%s”后不是要求的等号（=），请检查是否遗漏了空格分隔符！","SelectParser_9","isc-iscb-util"), var));
		}
	}

	private boolean isArray(String path) {
		return path.endsWith("[]");
	}

	private List<Integer> collectColumns(Object field) throws ScriptException {
		List<Integer> columns = new ArrayList<Integer>();
		if (field instanceof Arguments) {
			Arguments fields = (Arguments) field;
			column = appendFields(sql, fields, column, params, types, columns);
		} else {
			column++;
			sql.append(field);
			columns.add(column);
		}
		return columns;
	}

	private Storer createStorer(Statement statement, Object e) throws ScriptException {
		String ref = e.toString();
		checkCtxRefencePrefix(ref);
		// Strips the leading character and, for the array form, the trailing "[]", then compiles
		// the rest as a script so that its first element can serve as the assignment target;
		// anything other than a Storer is refused.
		String var = isArray(ref) ? ref.substring(1, ref.length() - 2) : ref.substring(1);

		Statement reshapeStatement = statement.getEngine().compile(var, statement.getContext());

		Block block = (Block) reshapeStatement.getImpl();
		Object storer = block.get(0);
		// 只支持Storer
		if (storer instanceof Storer) {
			return (Storer) storer;
		}
		throw new UnsupportedOperationException(String.format(ResManager.loadKDString("请勿使用（%s）作为脚本变量名！","SelectParser_10","isc-iscb-util"), var));
	}

	private void checkCtxRefencePrefix(String ref) {
		// Only the first character is checked here.
		if (!(ref.startsWith("@"))) {
			throw new IscBizException(String.format(ResManager.loadKDString("“%s”必须以两个@@开头！","SelectParser_11","isc-iscb-util"), ref));
		}
	}

	private Evaluator createEvaluator(Statement statement, Object e) throws ScriptException {
		String ref = e.toString();
		checkCtxRefencePrefix(ref);
		String var = ref.substring(1);

		return (Evaluator) ((Block) statement.getEngine().compile(var, statement.getContext()).getImpl()).get(0);
	}


	/**
	 * The first field and each comma open a new column number, so (y, z) after column 1 yields
	 * columns 2 and 3; nested Arguments are written as parenthesised sub-clauses.
	 */
	private int appendFields(StringBuilder sql, Arguments fields, int column, List<Object> params, List<Integer> types, List<Integer> columns) throws ScriptException {
		if (fields.length() == 0) {
			throw new IllegalArgumentException(ResManager.loadKDString("括号内没有指定字段列表！","SelectParser_7","isc-iscb-util"));
		}

		column++;
		columns.add(column);
		for (int j = 0; j < fields.length(); j++) {
			Object f = fields.get(j);
			if (f instanceof String) {
				appendParam((String) f);
			} else if (f instanceof Arguments) {
				appendSubClause((Arguments) f);
			} else {
				sql.append(f);
			}
			if (f == Operator.COMMA) {
				column++;
				columns.add(column);
			}
			sql.append(' ');
		}
		return column;
	}

	/**
	 * Each string literal becomes a bound VARCHAR parameter mark instead of being written into the
	 * SQL text.
	 */
	private void appendParam(String s) {
		int paramIndex = params.size();
		sql.append(generateParamMark(paramIndex));
		params.add(s);
		types.add(Types.VARCHAR);
	}

	private int appendVarParam(Statement statement, Object e, int index) throws ScriptException {
		int paramIndex = params.size();
		sql.append(generateParamMark(paramIndex));
		params.add(createEvaluator(statement, e));
		index = setVarParamType(statement, index);
		return index;
	}

	private static String generateParamMark(int paramIndex) {
		// The surrounding spaces and braces keep marks distinct: " #{1} " cannot match inside "
		// #{10} ".
		return new StringBuilder(" #{").append(paramIndex).append("} ").toString();
	}

	private int setVarParamType(Statement statement, int index) {
		// A reference followed by two COLON operators and a type element declares its SQL type,
		// and that element is cast to Integer. Without the suffix the type stays null and is
		// inferred from the value at run time.
		if (((index + 3) < statement.length()) && (statement.get(index + 1) == Operator.COLON) && (statement.get(index + 2) == Operator.COLON)) {
			types.add((Integer) statement.get(index + 3));
			index = index + 4;
		} else {
			types.add(null);
			index++;
		}
		return index;
	}

	/**
	 * Replaces only the first occurrence of the mark; if the mark is absent, indexOf returns -1
	 * and substring throws StringIndexOutOfBoundsException.
	 */
	public static String replace(String sql, int paramIndex, String placeHolder) {
		String pattern = generateParamMark(paramIndex);
		int i = sql.indexOf(pattern);
		int j = i + pattern.length();
		return new StringBuilder().append(sql.substring(0, i)).append(placeHolder).append(sql.substring(j)).toString();
	}
}
