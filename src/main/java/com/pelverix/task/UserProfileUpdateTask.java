/*
 * Sends the nickname, gender, intro and optional avatar file to the server and, on success, writes
 * the same values into the locally stored user. With a new avatar it also fetches the user's icon
 * URL from the server, copies the file to the user's icon path and then removes the source file.
 * Returns the server's success flag; login level is HIGH.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.UserDao;
import com.pelverix.model.User;
import com.pelverix.util.PathUtil;

import api.UserApi;

import java.io.File;

public class UserProfileUpdateTask extends AccountAuthenticatedTask {

    @Inject
    UserApi service;

    private String nickName;
    private String gender;
    private String intro;
    private File avatarFile;

    @Inject
    UserDao userDao;

    @Override
    protected Object run(Account account) throws Exception {
        return updateProfile(account);
    }

    public UserProfileUpdateTask(Context context, String nickName, String gender, String intro, File avatarFile) {
        super(context);
        this.nickName = nickName;
        this.gender = gender;
        this.intro = intro;
        this.avatarFile = avatarFile;
    }

    protected Boolean updateProfile(Account account) throws Exception {
        boolean hasUpdate = service.updateUserDetail(account.name, this.nickName, gender, intro, avatarFile);
        if (hasUpdate) {

            User u = userDao.findByUserId(account.name);
            // A user missing from the local table gets no local update and no avatar copy,
            // although the server change still stands.
            if (u != null) {
                u.setGender(gender);
                u.setUserIntro(intro);
                u.setNickName(nickName);
                // a new avatar gets its address on the server, where the user's screens load it from
                if (avatarFile != null) {
                    u.setUserIconURL(service.getUserDetail(account.name).getUserIconURL());
                }
                userDao.save(u);

            }

            // Failures while copying or removing the avatar are swallowed, so the task result
            // depends only on the server update.
            if (avatarFile != null&u!=null) {
                try {
                    File f = avatarFile;
                    String path = f.getAbsolutePath();

                    IOUtil.copyFile(PathUtil.getUserIconPath(u), path);
                    IOUtil.deleteFileByRename(path);
                } catch (Exception e) {
                }
            }
        }
        return hasUpdate;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.HIGH;
    }
}
