/*
 * Maps JDBC column types to PostgreSQL DDL types, folds names to lower case, and wraps big queries
 * by switching auto-commit off and back on. CurrentPgSqlDbType extends it, so changes here reach
 * that class except where it overrides.
 */
package kd.isc.iscb.util.db.type;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.db.Column;
import kd.isc.iscb.util.db.DbType;
import kd.isc.iscb.util.db.Table;

public class PostgreSqlDbType implements DbType {

    @Override
    public String getDataType(Column c) {
        int length = c.getPrecision();
        switch (c.getOrginalSqlType()) {
            // PostgreSQL has no one-byte integer, so TINYINT widens to smallint.
            case Types.TINYINT:
                return "smallint";
            case Types.SMALLINT:
                return "smallint";
            case Types.INTEGER:
                return "integer";
            case Types.BIGINT:
                return "bigint";

            // float(53) is PostgreSQL's double precision, so all three floating codes share an
            // 8-byte type.
            case Types.FLOAT:
                return "float(53)";
            case Types.REAL:
                return "float(53)";
            case Types.DOUBLE:
                return "float(53)";

            case Types.NUMERIC:
            case Types.DECIMAL:
                return new StringBuilder("NUMERIC(").append(length).append(",").append(c.getScale()).append(")").toString();
            case Types.CHAR:
            case Types.NCHAR:
                return new StringBuilder("char(").append(length).append(")").toString();
            case Types.VARCHAR:
            case Types.NVARCHAR:
                // Lengths up to 4000 keep varchar(n); 4001 or more become unbounded text.
                if (length <= 4000) {
                    return new StringBuilder("varchar(").append(length).append(")").toString();
                } else {
                    return "text";
                }
            case Types.LONGNVARCHAR:
            case Types.LONGVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return "TEXT";
            case Types.DATE:
                return "DATE";
            case Types.TIME:
                return "TIME WITHOUT TIME ZONE";
            case Types.TIMESTAMP:
                return "TIMESTAMP WITHOUT TIME ZONE";
            // bytea carries no length, so BINARY and VARBINARY lose their declared size here.
            case Types.BINARY:
                return "bytea";

            case Types.VARBINARY:
                return "bytea";

            case Types.BIT:
                // BIT maps to boolean, so a single-bit column becomes true or false.
                return "boolean";

            case Types.ROWID:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return "bytea";
            default:
                throw new UnsupportedOperationException(String.format(ResManager.loadKDString("不支持数据类型（%s）", "PostgreSqlDbType_1", "isc-iscb-util"), c.getOrginalSqlType()));
        }
    }

    @Override
    public String qualifyTableName(String tableName) {
        return tableName.toLowerCase(Locale.ENGLISH);
    }

    @Override
    public String qualifyColumnName(String columnName) {
        return columnName.toLowerCase(Locale.ENGLISH);
    }

    @Override
    public char getQuotChar() {
        return '"';
    }

    @Override
    public void setBigQuery(Connection cn) throws SQLException {
        // Turns auto-commit off; pair it with unsetBigQuery, which sets auto-commit to true
        // whatever it was before. Any SQLException from the driver passes to the caller.
        cn.setAutoCommit(false);
    }

    @Override
    public void unsetBigQuery(Connection cn) throws SQLException {
        cn.setAutoCommit(true);
    }

    @Override
    public String emtpyTableTestSQL(Table table) {
        // LIMIT 1 OFFSET 0 returns at most one row, so an empty table gives an empty result.
        return new StringBuilder().append("SELECT 1 FROM ").append(table.getQuotedName()).append(" LIMIT 1 OFFSET 0").toString();
    }

}
