package via.rider.statemachine.payload

/**
 * Expense code and note the rider entered for a proposal.
 */
class ExpenseCodeEntryPayload(val expenseCode: String?, val expenseNote: String?)
