/*
 * Room row for an expense code the rider used: a generated id plus the code's name.
 */
package via.rider.repository.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * Room table of the expense codes the rider used; each name is stored once.
 */
@Entity(indices = {@Index(value = "expenseCodeName", unique = true)})
public class ExpenseCodeEntity {

    // Room's generated ids keep growing with each insert, which is what makes the DAO's ORDER BY
    // id DESC list the newest rows first.
    @PrimaryKey(autoGenerate = true)
    private int id;
    // The unique index makes a repeated name conflict. Under REPLACE, the old row is removed and a
    // new row with a higher id is inserted.
    @NonNull
    private String expenseCodeName;

    public ExpenseCodeEntity(@NonNull String expenseCodeName) {
        this.expenseCodeName = expenseCodeName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @NonNull
    public String getExpenseCodeName() {
        return expenseCodeName;
    }

    public void setExpenseCodeName(@NonNull String expenseCodeName) {
        this.expenseCodeName = expenseCodeName;
    }
}
