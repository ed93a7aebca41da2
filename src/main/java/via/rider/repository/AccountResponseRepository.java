/*
 * Stores a single account response in its own preferences file under one key through the base
 * repository's object helpers. save overwrites the previous value and drop removes the key,
 * leaving a later read to the base class's missing-key result.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.repository.BaseRepository;

/**
 * Keeps the last account response of the rider.
 */
public class AccountResponseRepository extends BaseRepository {

    /**
     * The file and the key are separate names, so drop clears only this entry and leaves the rest
     * of the file.
     */
    private static final String PREFS = "via.rider.repository.ACCOUNT_RESPONSE_PREFS";
    private static final String ACCOUNT_RESPONSE = "via.rider.repository.ACCOUNT_RESPONSE";

    public AccountResponseRepository(Context context) {
        super(context, PREFS);
    }

    /**
     * The stored response, or null.
     */
    public GetAccountResponse getAccountResponse() {
        return getObject(ACCOUNT_RESPONSE, GetAccountResponse.class);
    }

    public void save(GetAccountResponse accountResponse) {
        saveObject(ACCOUNT_RESPONSE, accountResponse);
    }

    public void drop() {
        remove(ACCOUNT_RESPONSE);
    }
}
