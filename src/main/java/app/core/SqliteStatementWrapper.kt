/*
 * Adapts an Android SQLiteStatement to SqlStatement. executeInsert returns the new row ID, and
 * executeUpdateDelete returns the number of rows affected.
 */
package app.core

import android.database.sqlite.SQLiteStatement

class SqliteStatementWrapper(delegate: SQLiteStatement) :
    SqliteStatementDelegate(delegate), SqlStatement {
    val statement = delegate
    override fun executeInsert(): Long = statement.executeInsert()
    override fun executeUpdateDelete(): Int = statement.executeUpdateDelete()
}
