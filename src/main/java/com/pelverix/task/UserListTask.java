/*
 * Fetches a user list through UserApi.getUsersByIdfa.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;

import java.util.List;

public class UserListTask extends BaseTask {

    @Inject
    api.UserApi userService;

    public UserListTask(Context context) {
        super(context);
    }

    @Override
    public Object run() throws Exception {
        return loadUsers();
    }

    public List<User> loadUsers() throws Exception {
        List<User> userList = null;
        // Errors are printed and null is returned, so a caller cannot tell a failed call from a
        // null response.
        try {
            userList = userService.getUsersByIdfa();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userList;
    }

}
