package via.rider.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import via.rider.repository.dao.ExpenseCodeDao;
import via.rider.repository.entities.ExpenseCodeEntity;

/**
 * The recently used expense codes offered under the code input, narrowed to those starting with
 * what the rider has typed.
 */
public class ExpenseCodeViewModel extends ViewModel {

    /**
     * Rows the paged list loads per page from the data source.
     */
    private static final int PAGE_SIZE = 15;

    /**
     * Replaced on every load; observers of the previous list are not moved over.
     */
    public LiveData<PagedList<ExpenseCodeEntity>> recentCodes;

    /**
     * An empty query loads every code; otherwise the codes starting with the query.
     */
    public void loadExpenseCodes(ExpenseCodeDao expenseCodeDao, String query) {
        // TextUtils.isEmpty treats null and "" alike, so a null query also loads every code.
        DataSource.Factory<Integer, ExpenseCodeEntity> dataSource = TextUtils.isEmpty(query)
                ? expenseCodeDao.getAllForPaging()
                : expenseCodeDao.getFilteredForPaging(query + "%");
        recentCodes = new LivePagedListBuilder<>(dataSource, PAGE_SIZE).build();
    }

    /**
     * Same result as loadExpenseCodes with the same DAO and query.
     */
    public void filterExpenseCodes(Context context, ExpenseCodeDao expenseCodeDao, String query) {
        loadExpenseCodes(expenseCodeDao, query);
    }
}
