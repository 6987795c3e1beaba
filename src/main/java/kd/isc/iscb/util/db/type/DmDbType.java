/*
 * Maps a column's JDBC type code, length and scale to a DDL type string for the DM database, and
 * supplies its name folding, quote character and a one-row probe query. getDataType holds all the
 * logic; the big-query hooks do nothing, names fold to lower case, and identifiers are quoted with
 * double quotes.
 */
package kd.isc.iscb.util.db.type;

import java.sql.Connection;
import java.sql.Types;
import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.db.Column;
import kd.isc.iscb.util.db.DbType;
import kd.isc.iscb.util.db.Table;

public class DmDbType implements DbType {
    @Override
    public String getDataType(Column c ) {
        // Precision serves as the length for character and binary types and as the digit count for
        // DECIMAL.
        int scale= c.getScale();
        int length = c.getPrecision();
        switch(c.getOrginalSqlType()){
            case Types.CHAR:
            	return new StringBuilder("CHAR(").append(length).append(")").toString();
            case Types.VARCHAR:
            case Types.NVARCHAR:
                // Up to 2000 the length is kept with a char unit, e.g. 300 gives VARCHAR(300
                // char); 2001 or more falls back to TEXT.
                if(length <= 2000) {
                    return new StringBuilder("VARCHAR(").append(length).append(" char").append(")").toString();
                }else{
                    return "TEXT";
                }
            case Types.DATE: return "DATE";
            case  Types.TIME:  return "TIME";
            // Fractional seconds are capped at 6: scale 3 gives TIMESTAMP(3), scale 9 gives
            // TIMESTAMP(6).
            case  Types.TIMESTAMP: return new StringBuilder("TIMESTAMP(").append(Math.min(6,scale)).append(  ")").toString();
            case Types.BIT: return "BIT";
            case Types.TINYINT: return "TINYINT";
            case Types.SMALLINT: return "SMALLINT";
            case Types.INTEGER:return "INTEGER";
            case Types.BIGINT: return "BIGINT";

            case Types.NUMERIC:
            case Types.DECIMAL:
            	return new StringBuilder("DECIMAL(").append(length).append(",").append(scale).append(")").toString();

            case Types.FLOAT:  return "FLOAT";
            case Types.REAL: return "REAL";
            case Types.DOUBLE: return "DOUBLE";
            case Types.BINARY:
                if(length <= 2000) {
                    return new StringBuilder("BINARY(").append(length).append(")").toString();
                }else{
                    return "BLOB";
                }
            // VARBINARY keeps its variable length, with the same 2000 cut-off to BLOB as BINARY.
            case Types.VARBINARY:
                if(length <= 2000) {
                    return new StringBuilder("VARBINARY(").append(length).append(")").toString();
                }else{
                    return "BLOB";
                }
            case Types.NCHAR:
                return new StringBuilder("NCHAR(").append(length).append(")").toString();
            case Types.LONGNVARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCLOB:
                return "TEXT";
            case Types.CLOB:
                return "TEXT";
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return  "BLOB";
            case Types.ROWID:
                // A row id becomes a fixed 16-byte VARBINARY.
                return "VARBINARY(16)";
            default:
                // Any other JDBC code, such as Types.ARRAY or Types.OTHER, fails with a localized
                // message that carries the numeric type code.
                throw new UnsupportedOperationException(String.format(ResManager.loadKDString("不支持数据类型（%s）", "DmDbType_1", "isc-iscb-util"), c.getOrginalSqlType()));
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
    public void setBigQuery(Connection src) {
    }

    @Override
    public void unsetBigQuery(Connection src) {
    }

    @Override
    public String emtpyTableTestSQL(Table table) {
        // The query returns one row when the table has any data and none when it is empty.
        return new StringBuilder().append("SELECT TOP 1 1 AS X FROM ").append(table.getQuotedName()).toString();
    }
}
