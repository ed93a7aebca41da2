package via.rider.repository;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.List;

/**
 * One schema step of the database, run as the given SQL statements in order.
 */
public class ViaMigration extends Migration {

    private final List<String> statements;

    /**
     * Migrates the database from startVersion to endVersion.
     */
    public ViaMigration(int startVersion, int endVersion, List<String> statements) {
        super(startVersion, endVersion);
        this.statements = statements;
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // Statements run in list order. A failing one throws and the rest are not run.
        for (String statement : statements) {
            database.execSQL(statement);
        }
    }
}
