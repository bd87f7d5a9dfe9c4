/*
 * Loads series for a category under one of several load types, for a given user name or the
 * signed-in account. For the create and favourited types, API errors propagate to the caller, and
 * a favourited result also seeds FavouriteTask's static cache with each series ID. For other load
 * types the fetch error is caught and rethrown only when no series came back.
 */
package app.task;

import android.accounts.Account;
import android.content.Context;

import api.BookSeriesApi;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.enums.Special_Book_Load_Type;
import com.pelverix.model.Special;

import java.util.List;

public class SpecialBooksTask extends AccountAuthenticatedTask {

    @Inject
    BookSeriesApi apiService;

    private final int categoryId;
    private final Special_Book_Load_Type loadType;
    /**
     * Not final, because fetchSpecials fills it with the account name when none was given, and
     * later runs of the same task keep that name.
     */
    private String userName;

    public SpecialBooksTask(Context context,int categoryId,Special_Book_Load_Type loadType) {
        super(context);
        this.categoryId=categoryId;
        this.loadType=loadType;
    }

    public SpecialBooksTask(Context context,int categoryId,Special_Book_Load_Type loadType,String userName) {
        this(context,categoryId,loadType);
        this.userName=userName;
    }

    @Override
    public Object run(final Account account) throws Exception {
        return this.fetchSpecials(account);
    }

    public List<Special> fetchSpecials(final Account account) throws Exception {
        if(StringUtil.isEmpty(userName)){
            userName=account.name;
        }
        List<Special> lstSpecials=null;
        Exception cause=null;
        if(this.loadType==Special_Book_Load_Type.create||this.loadType==Special_Book_Load_Type.favourited){
            // loadType.name() sends the enum constant's name, such as "favourited", as the type
            // parameter.
            lstSpecials=this.apiService.getSeries(this.categoryId, this.loadType.name(),userName);
            if(lstSpecials!=null&&lstSpecials.size()>0&&this.loadType==Special_Book_Load_Type.favourited){
                for (Special special:
                     lstSpecials)
                {
                    // This lets FavouriteTask.isCached report these series as favourited without
                    // another call.
                    FavouriteTask.addToCache(special.getSeriesID());
                }
            }
        }else {
            try {
                lstSpecials = this.apiService.getSeries(this.categoryId, this.loadType.name(),userName);
            }catch (Exception e){
                cause=e;
            }
            // An empty or null result rethrows a caught error. An empty result with no error is
            // returned as it is.
            if((lstSpecials==null||lstSpecials.size()<=0)&&(lstSpecials==null||lstSpecials.size()==0)){
                if(cause!=null){
                    throw cause;
                }
            }
        }
        return lstSpecials;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    @Override
    protected boolean isOpened() {
        boolean opened=false;
        if(this.loadType==Special_Book_Load_Type.create){
            opened=true;
        }
        if(this.loadType==Special_Book_Load_Type.favourited){
            opened=true;
        }
        return false;
    }

    public int getCategoryId()
    {
        return categoryId;
    }

    public Special_Book_Load_Type getLoadType()
    {
        return loadType;
    }
}
