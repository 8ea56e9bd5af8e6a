/*
 * Adapts a ReversalRequest into a DatabaseCallback: apply casts the database object it receives to
 * SQLiteDatabase and delegates the reversal to DatabaseHelper.executeReversal with the stored
 * owner and request.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public final class ReversalDbAction implements DatabaseHelper.DatabaseCallback {
  public final DatabaseHelper owner;
  public final ReversalRequest action;

  public ReversalDbAction(DatabaseHelper owner, ReversalRequest action) {
    this.owner = owner;
    this.action = action;
  }

  public static DatabaseHelper.DatabaseCallback create(DatabaseHelper owner, ReversalRequest action) {
    return new ReversalDbAction(owner, action);
  }

  @Override
  public Object apply(Object database) {
    return DatabaseHelper.executeReversal(this.owner, this.action, (SQLiteDatabase)database);
  }
}
