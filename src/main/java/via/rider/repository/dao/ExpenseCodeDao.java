package via.rider.repository.dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.reactivex.Single;

import java.util.List;

import via.rider.repository.entities.ExpenseCodeEntity;

@Dao
public interface ExpenseCodeDao {

    /**
     * Highest id first. A reused code gets a new id through REPLACE, so the most recently used
     * codes come first.
     */
    @Query("SELECT * FROM ExpenseCodeEntity ORDER BY id DESC")
    List<ExpenseCodeEntity> getAll();

    /**
     * Room invalidates the paging source when the table changes, so lists reload after an insert
     * or delete.
     */
    @Query("SELECT * FROM ExpenseCodeEntity ORDER BY id DESC")
    DataSource.Factory<Integer, ExpenseCodeEntity> getAllForPaging();

    /**
     * The filter is a LIKE pattern, e.g. "ab%".
     */
    @Query("SELECT * FROM ExpenseCodeEntity WHERE expenseCodeName LIKE :expenseCodeFilter ORDER BY id DESC")
    DataSource.Factory<Integer, ExpenseCodeEntity> getFilteredForPaging(String expenseCodeFilter);

    /**
     * Using a code again replaces its row, so it moves to the top of the list.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrReplace(ExpenseCodeEntity expenseCodeEntity);

    /**
     * Removes every stored code, not only the codes shown.
     */
    @Query("DELETE FROM ExpenseCodeEntity")
    void deleteAll();
}
