/*
 * Wraps the expense-code DAO from the shared database, running each DAO call through RxJava or the
 * Paging library. clear and insertOrReplaceExpenseCode are fire-and-forget work on the computation
 * scheduler. The listener form of getAll runs the query on a single background thread and answers
 * on the main thread. getPagedResult builds a LiveData paged list whose source depends on the
 * filter.
 */
package via.rider.repository;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Single;

import java.util.List;

import via.rider.repository.dao.ExpenseCodeDao;
import via.rider.repository.entities.ExpenseCodeEntity;

public class ExpenseCodesRepository {

    private static final String EXPENSE_CODE_NAME_FILTER = "%";

    private static final int PAGE_SIZE = 15;

    private ExpenseCodeDao mExpenseCodeDao;

    public ExpenseCodesRepository() {

        mExpenseCodeDao = ViaRiderDatabaseManager.getInstance().getDatabase().getExpenseCodeDao();
    }

    public void clear() {
        Completable.create(this::deleteAllExpenseCodes)
                .subscribeOn(Schedulers.computation())
                .subscribe();
    }

    public void getAll(OnExpenseCodeFetchedListener listener) {
        // subscribeOn puts the query on Schedulers.single() wherever it sits in the chain, and
        // observeOn delivers the result to the listener on the main thread. Any error is reported
        // as onFetched(null), so listeners must accept null.
        Single.fromCallable(mExpenseCodeDao::getAll)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.single())
                .subscribe(listener::onFetched, throwable -> listener.onFetched(null));
    }

    public DataSource.Factory<Integer, ExpenseCodeEntity> getAll() {
        return mExpenseCodeDao.getAllForPaging();
    }

    public DataSource.Factory<Integer, ExpenseCodeEntity> getFiltered(String expenseCodeFilter) {
        return mExpenseCodeDao.getFilteredForPaging(expenseCodeFilter);
    }

    public LiveData<PagedList<ExpenseCodeEntity>> getPagedResult(String expenseCodeFilter) {
        // A null or empty filter pages through all codes. Otherwise the filter gets a trailing %,
        // so "AB" becomes "AB%".
        DataSource.Factory<Integer, ExpenseCodeEntity> dataSource = TextUtils.isEmpty(expenseCodeFilter)
                ? getAll()
                : getFiltered(expenseCodeFilter +  EXPENSE_CODE_NAME_FILTER);
        return new LivePagedListBuilder<>(dataSource, getPagedListConfig()).build();
    }

    public void insertOrReplaceExpenseCode(String expenseCode) {
        Completable.create(emitter -> this.insertExpenseCode(expenseCode, emitter))
                .subscribeOn(Schedulers.computation())
                .subscribe();
    }

    private void deleteAllExpenseCodes(CompletableEmitter emitter) throws Exception {
        mExpenseCodeDao.deleteAll();
    }

    private PagedList.Config getPagedListConfig() {
        // Pages hold 15 rows with placeholders on, and the next page is fetched once the list
        // comes within 15 items of the loaded end.
        return new PagedList.Config.Builder()
                .setEnablePlaceholders(true)
                .setPrefetchDistance(PAGE_SIZE)
                .setPageSize(PAGE_SIZE).build();
    }

    private void insertExpenseCode(String expenseCode, CompletableEmitter emitter) throws Exception {
        // Null or empty codes are dropped without any insert.
        if (!TextUtils.isEmpty(expenseCode)) {
            mExpenseCodeDao.insertOrReplace(new ExpenseCodeEntity(expenseCode));
        }
    }

    public interface OnExpenseCodeFetchedListener {
        void onFetched(List<ExpenseCodeEntity> expenseCodeEntities);
    }
}
