/*
 * Removes a favourite series for an account: run passes the Account to addFavourite, which calls
 * service.removeFavoriteSeries with seriesId and the account name, then calls removeFromCache only
 * when that returns true.
 */
package app.task;

import android.accounts.Account;
import android.content.Context;

public class AccountCheckTask extends FavouriteTask {
    public AccountCheckTask(Context context, String seriesId) {
        super(context, seriesId);
    }

    @Override
    protected Object run(Account args) throws Exception {
        return addFavourite(args);
    }

    @Override
    protected Boolean addFavourite(Account account) throws Exception {
        boolean st = service.removeFavoriteSeries(seriesId, account.name);
        if (st) {
            // 移除缓存
            removeFromCache(seriesId);
        }
        return st;
    }
}
