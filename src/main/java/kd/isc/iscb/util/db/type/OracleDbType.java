/*
 * Maps JDBC column types to Oracle DDL types, folds names to upper case and builds a
 * ROWNUM-limited probe query; the big-query hooks do nothing. Integer types become NUMBER with a
 * fixed digit count, and VARCHAR, NVARCHAR, BINARY and VARBINARY switch to a LOB type above a
 * length of 4000.
 */
package kd.isc.iscb.util.db.type;

import java.sql.Connection;
import java.sql.Types;
import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.db.Column;
import kd.isc.iscb.util.db.DbType;
import kd.isc.iscb.util.db.Table;

public class OracleDbType implements DbType {

    @Override
    public String getDataType(Column c) {
        int length = c.getPrecision();
        switch (c.getOrginalSqlType()) {
            // Each digit count fits the type's range: 3 digits hold up to 999 for a TINYINT, 5
            // hold 32767, 10 hold 2147483647 and 20 hold 9223372036854775807.
            case Types.TINYINT:
                return "NUMBER(3)";
            case Types.SMALLINT:
                return "NUMBER(5)";
            case Types.INTEGER:
                return "NUMBER(10)";
            case Types.BIGINT:
                return "NUMBER(20)";

            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.REAL:
                return "FLOAT";
            case Types.NUMERIC:
            case Types.DECIMAL:
                return new StringBuilder("NUMBER(").append(length).append(",").append(c.getScale()).append(")").toString();
            case Types.NVARCHAR:
                if (length <= 4000) {
                    return new StringBuilder("NVARCHAR2(").append(length).append(")").toString();
                } else {
                    return "NCLOB";
                }
            case Types.NCHAR:
                return new StringBuilder("NCHAR(").append(length).append(")").toString();
            // A bit value is kept as a short string rather than a number.
            case Types.BIT:
                return "VARCHAR2(10)";
            case Types.CHAR:
                // The char unit makes the length count characters, so CHAR(10 char) holds ten
                // characters whatever their byte size.
                return new StringBuilder("CHAR(").append(length).append(" char").append(")").toString();
            case Types.VARCHAR:
                if (length <= 4000) {
                    // VARCHAR up to 4000 keeps the char unit; above it the column becomes CLOB,
                    // while the long and LOB text codes below map to NCLOB.
                    return new StringBuilder("VARCHAR2(").append(length).append(" char").append(")").toString();
                } else {
                    return "CLOB";
                }
            case Types.DATE:
                return "DATE";
            // Oracle has no separate time-of-day type, so TIME is stored as a full TIMESTAMP.
            case Types.TIME:
                return "TIMESTAMP";
            case Types.TIMESTAMP:
                return "TIMESTAMP";
            case Types.BINARY:
                if (length <= 4000) {
                    return new StringBuilder("RAW(").append(length).append(")").toString();
                } else {
                    return "BLOB";
                }
            case Types.VARBINARY:
                if (length <= 4000) {
                    return new StringBuilder("RAW(").append(length).append(")").toString();
                } else {
                    return "BLOB";
                }
            case Types.ROWID:
                return "ROWID";
            case Types.NCLOB:
            case Types.LONGNVARCHAR:
            case Types.LONGVARCHAR:
            case Types.CLOB: return "NCLOB";
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return "BLOB";
            default:
                throw new UnsupportedOperationException(String.format(ResManager.loadKDString("不支持数据类型（%s）", "OracleDbType_1", "isc-iscb-util"), c.getOrginalSqlType()));
        }
    }

    @Override
    public String qualifyTableName(String tableName) {
        // Locale.ENGLISH keeps the result independent of the default locale; upper case matches
        // Oracle's storage of unquoted identifiers.
        return tableName.toUpperCase(Locale.ENGLISH);
    }

    @Override
    public String qualifyColumnName(String columnName) {
        return columnName.toUpperCase(Locale.ENGLISH);
    }

    @Override
    public char getQuotChar() {
        return '"';
    }

    @Override
    public void setBigQuery(Connection src) {

    }

    @Override
    public void unsetBigQuery(Connection src) {

    }

    @Override
    public String emtpyTableTestSQL(Table table) {
        // ROWNUM <= 1 stops after the first row, giving one row for a non-empty table and none for
        // an empty one.
        return new StringBuilder().append("SELECT 1 FROM ").append(table.getQuotedName()).append(" WHERE ROWNUM <= 1").toString();
    }
}
