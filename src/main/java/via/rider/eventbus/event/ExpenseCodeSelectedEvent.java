package via.rider.eventbus.event;

/**
 * The rider entered an expense code and note; the source names where they were entered.
 */
public class ExpenseCodeSelectedEvent {
    private final String expenseCode;
    private final String expenseNote;
    private final String source;

    /**
     * All three are stored as given; a null or empty code or note passes through, and nothing here
     * validates them.
     */
    public ExpenseCodeSelectedEvent(String expenseCode, String expenseNote, String source) {
        this.expenseCode = expenseCode;
        this.expenseNote = expenseNote;
        this.source = source;
    }

    public String getExpenseCode() {
        return expenseCode;
    }

    public String getExpenseNote() {
        return expenseNote;
    }

    public String getSource() {
        return source;
    }
}
