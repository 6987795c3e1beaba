/*
 * Holds the database error entries. DbUtil wraps the SQLExceptions it catches in
 * SQL_UPDATE_FAILURE or SQL_QUERY_FAILURE, and the codes come out as DatabaseError plus the
 * constant name.
 */
package kd.isc.iscb.util.err;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

/**
 * 数据库错误。wrap把原因的消息作为唯一的参数。
 */
public interface DatabaseError extends ResourceBundle {

	E SQL_INSERT_FAILURE = new E(new MultiLangEnumBridge("插入数据失败，原因是：%s", "DatabaseError_1", "isc-iscb-util"),
			DatabaseError.class);

	E SQL_UPDATE_FAILURE = new E(new MultiLangEnumBridge("更新数据失败，原因是：%s", "DatabaseError_2", "isc-iscb-util"),
			DatabaseError.class);

	/**
	 * Raised both when a query is run and when RowReader.read fails partway, after the reader has
	 * closed its statement.
	 */
	E SQL_QUERY_FAILURE = new E(new MultiLangEnumBridge("查询数据失败，原因是：%s", "DatabaseError_3", "isc-iscb-util"),
			DatabaseError.class);

	E TRANS_COMMIT_FAILURE = new E(new MultiLangEnumBridge("提交事务失败，原因是：%s", "DatabaseError_4", "isc-iscb-util"),
			DatabaseError.class);

	/**
	 * Takes the SQL.
	 */
	E PREPARED_STATEMENT_FAILURE = new E(new MultiLangEnumBridge("预编译SQL失败，SQL是：%s", "DatabaseError_5", "isc-iscb-util"),
			DatabaseError.class);

	/**
	 * Takes the parameter's index and its value.
	 */
	E PARAMETER_ERROR = new E(new MultiLangEnumBridge("设置第%1$s个参数出错，参数值是：%2$s", "DatabaseError_6", "isc-iscb-util"),
			DatabaseError.class);
}
