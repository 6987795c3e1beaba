/*
 * Keeps the PostgreSQL type mapping and naming, but makes both big-query hooks no-ops that leave
 * auto-commit alone, and probes for rows with TOP 1.
 */
package kd.isc.iscb.util.db.type;

import java.sql.Connection;

import kd.isc.iscb.util.db.Table;

public class CurrentPgSqlDbType extends PostgreSqlDbType{
    @Override
    public void setBigQuery(Connection cn)  {
    }
    @Override
    public void unsetBigQuery(Connection cn)  {
    }

    @Override
    public String emtpyTableTestSQL(Table table) {
        return new StringBuilder().append("SELECT TOP 1 1 AS X FROM ").append(table.getQuotedName()).toString();
    }
}
