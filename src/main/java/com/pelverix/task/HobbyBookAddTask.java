/*
 * Applies a reading-preference choice. It records the hobby id, optionally pulls the recommended
 * books for it and saves them to the main shelf, and reports the id to the user service. It then
 * marks the choice as made, refreshes the push tag and sends two analytics events. An empty or
 * failed book fetch throws, which ends the task before the preference is marked selected. The
 * static helpers refreshPushTags and setPushAlias also run on their own to keep the push service's
 * tag and alias in step with preferences.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.model.temp.SF;
import com.pelverix.util.AppPreferences;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;

import api.BookApi;
import api.UserApi;

import java.util.HashMap;
import java.util.List;

/**
 * 添加选择了兴趣标签之后，添加书籍到书架
 */
public class HobbyBookAddTask extends BaseTask<Boolean> {

    private static final String TAG="BookHobbySelectAddTask";

    @Inject
    BookDao bookDao;

    final int hobbyId;

    /**
     * When false, the book fetch and save are skipped, and only the preference, push and analytics
     * steps run.
     */
    private boolean needUpdate=true;

    @Inject
    BookApi remoteService;

    @Inject
    UserApi userService;

    public HobbyBookAddTask(Context context, int hobbyId)
    {
        super(context);
        this.hobbyId=hobbyId;
    }
    public Boolean applyHobby() throws  Exception
    {
        // Stored first because refreshPushTags below builds its tag from this value.
        AppPreferences.setHobbyLastSendTagId(hobbyId);

        if(needUpdate)
        {
            List<Book> books=null;
            try
            {
                books=remoteService.getNewRecommendBooks(hobbyId).getBooks();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            if(books==null||books.size()==0)
            {
                // Also thrown when the fetch itself failed, since that leaves books null.
                throw new Exception("根据偏好ID获取书籍列表失败");
            }

            //成功
            SF sc=SF.create("006");
            // One timestamp and one source marker are shared by every saved book; a book that
            // fails to save is logged and the rest continue.
            long downloadTime=System.currentTimeMillis();
            for(Book book:books)
            {
                try
                {
                    book.setPrimaryCategory("1");//写死为主要书架的
                    book.setBookSF(sc);
                    book.setDownloadTime(downloadTime);
                    bookDao.saveBook(book);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            AppPreferences.setHobbyListDownloaded();
        }

        try
        {
            User user = AppPreferences.getUser();
            // Only a logged-in user with a non-empty id is reported; a failure here is logged and
            // does not stop the task.
            if(user!=null && StringUtil.isNotEmpty(user.getUserID())){
                this.userService.updatePerfId(user.getUserID(),hobbyId);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        AppPreferences.setHobbySelected(true, TAG);

        refreshPushTags();

        try
        {
            SupperApplication app = SupperApplication.getInstance();

            HashMap data = new HashMap();
            // The hobby-named event is sent with the still empty map; hobby_id is added only
            // afterwards, for the "user_hobby" event.
            MobclickAgent.onEventValue(app,AppPreferences.getHobbyName(hobbyId), data,1);

            data.put("hobby_id",String.valueOf(hobbyId));
            MobclickAgent.onEventValue(app,"user_hobby", data,1);
        } catch (Exception e)
        {
            e.printStackTrace();
        }


        return true;
    }

    @Override
    public Boolean run() throws Exception {
        return applyHobby();
    }

    @Override
    protected int getRetryCount() {
        return 1;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

    public static void refreshPushTags()
    {
        try
        {
            // Example: a stored tag id of 5 gives "TAG_5"; the callback only logs the outcome.
            String tag = "TAG_"+ AppPreferences.getHobbyLastSendTagId();

            SupperApplication.getPushAgent().getTagManager().update(new TagManager.TCallBack() {
                @Override
                public void onMessage(boolean b, ITagManager.Result result) {
                    if(result!=null)
                    {
                        LogUtil.e(TAG,"add update="+b+",result.errors="+result.errors);
                    }
                }
            }, tag);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public static void setPushAlias(String alias)
    {
        if(StringUtil.isEmpty(alias)){
            return;
        }
        try
        {
            PushAgent mPushAgent = SupperApplication.getPushAgent();
            // The stored alias is compared ignoring case, and an equal one ends the call. A
            // different one is replaced in preferences and removed from the push service before
            // the new alias is added. With no stored alias only the add happens, and both
            // callbacks only log.
            String old = AppPreferences.getUmengAlias(alias);
            if(StringUtil.isNotEmpty(old)){

                if(old.equalsIgnoreCase(alias)){
                    return;
                }


                AppPreferences.setUmengAlias(alias);

                mPushAgent.removeAlias(old, "SXYJ", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean b, String s) {

                        LogUtil.e(TAG,"removeAlias ="+b+",s="+s);

                    }
                });
            }

            AppPreferences.setUmengAlias(alias);

            mPushAgent.addAlias(alias, "SXYJ", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                    LogUtil.e(TAG,"addAlias ="+b+",s="+s);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
