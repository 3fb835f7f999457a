package com.evvenix.component.download.db;

/**
 * A table of the download database: its name, the SQL that creates it and its schema version.
 */
public interface DownloadTable {

    int getVersion();

    String getTableName();

    String getCreateSql();
}
