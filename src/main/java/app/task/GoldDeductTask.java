/*
 * Spends gold on an item through the series API, then mirrors the deduction in the locally stored
 * user. deductGold calls exceptionalSeries with the amount, item ID and account name. Only when
 * that returns true does it load the user by account name, subtract the gold and save.
 */
package app.task;

import android.accounts.Account;
import android.content.Context;

import api.BookSeriesApi;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.UserDao;
import com.pelverix.model.User;

public class GoldDeductTask extends AccountAuthenticatedTask<Boolean>{

    @Inject
    UserDao userDao;
    @Inject
    BookSeriesApi apiService;

    private final int gold;
    private final String itemId;

    public GoldDeductTask(Context context,int gold,String itemId) {
        super(context);
        this.gold=gold;
        this.itemId=itemId;
    }

    @Override
    public Boolean run(final Account account) throws Exception {

    return this.deductGold(account);
    }

    public Boolean deductGold(final Account account) throws Exception {
        boolean result= this.apiService.exceptionalSeries(gold,itemId,account.name);
        if (result) {
            final User user=userDao.findByUserId(account.name);
           // The server deduction already succeeded, so true is returned even when no local user
           // exists to update.
           if (user==null){
               return true;
           }
            // For example, a stored 120 with a gold value of 30 is saved as 90. The subtraction is
            // not clamped.
            user.setAndroidGoldNum(user.getAndroidGoldNum()-gold);
            userDao.save(user);
        }
        return result;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

}
