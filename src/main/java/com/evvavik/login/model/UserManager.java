/*
 * Keeps the login history in one in-memory singleton and persists it as JSON in app-private
 * storage. The constructor loads the file once: the saved current user becomes waitCheckedUser
 * rather than the current user, while SetCurrentUser installs the active user and merges it into
 * the history list by equals. saveAllUser rewrites the whole file from the current user and list,
 * so changes last only if it runs after them. Lookup methods scan the list for the most used,
 * latest, phone or openId match, and icon methods fall back to a default per login type.
 */
package com.evvavik.login.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.evvavik.PGCore;
import com.evvavik.R;
import com.evvavik.login.bean.User;
import com.evvavik.util.PGCommonUtil;
import com.evvavik.util.PGLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class UserManager {
    public static final String TAG = "---UserManager";
    /**
     * Name of the file in internal storage used by both openFileInput and openFileOutput.
     */
    public static final String SAVED_DATA_FILE_NAME = "com.evmenex.bog2.pangu.usermanager.saveduserdata";

    //存储当前用户
    User currentUser;
    //存储所有历史用户
    ArrayList<User> allHistoricalUsers;
    //存储等待验证的用户（从数据文件中保存的当前用户读出）
    User waitCheckedUser;

    /**
     * Built at class load, so init reads the file the first time UserManager is touched; PGCore
     * must already hold the main activity then.
     */
    private static final UserManager ourInstance = new UserManager();

    public static UserManager getInstance() {
        return ourInstance;
    }

    private UserManager() {
        init();
    }

    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * A null user clears the current user and leaves the list alone. Matching uses User.equals, so
     * an equal new object replaces the stored one at the same index and keeps list order. Nothing
     * is saved here.
     */
    public void SetCurrentUser(User user) {
        if (user != null) {
            if (allHistoricalUsers != null) {
                if (!allHistoricalUsers.contains(user)) {
                    PGLog.e("SetCurrentUser: add user:guid=:" + user.getGuid());
                    allHistoricalUsers.add(user);
                }else {
                    //用新的用户对象替换列表中相同的用户
                    int n = allHistoricalUsers.indexOf(user);
                    allHistoricalUsers.set(n,user);
                }
            }
        }
        currentUser = user;
    }

    public ArrayList<User> getAllHistoricalUsers() {
        return allHistoricalUsers;
    }

    public User getWaitCheckedUser() {
        return waitCheckedUser;
    }

    public void resetWaitCheckedUser() {
        waitCheckedUser = null;
    }

    /**
     * A missing file, an unopenable file, blank content or content that is not the saved JSON each
     * leave no waiting user and an empty list. An IOException partway through keeps whatever lines
     * were read.
     */
    private void init() {
        // The main activity serves as the Context for file access and resources.
        Context context = PGCore.getInstance().getMainActivity();

        if (!PGCommonUtil.fileExists(context, SAVED_DATA_FILE_NAME)) {
            Log.e(TAG, "init: 不存在SAVED_DATA_FILE_NAME");
            waitCheckedUser = null;
            allHistoricalUsers = new ArrayList<>();
            return;
        }

        FileInputStream fileInputStream;
        try {
            fileInputStream = context.openFileInput(SAVED_DATA_FILE_NAME);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            waitCheckedUser = null;
            allHistoricalUsers = new ArrayList<>();
            return;
        }
        // UTF-8 matches the encoding saveAllUser writes.
        InputStreamReader isr = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);


        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(isr);) {
            for (String str = reader.readLine(); str != null; str = reader.readLine()) {
                // readLine drops line terminators, so lines are joined with nothing between them.
                builder.append(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String userData = builder.toString();


        if(PGCommonUtil.isEmptyOrWhiteSpace(userData)){
            waitCheckedUser = null;
            allHistoricalUsers = new ArrayList<>();
            return;
        }

        Gson gson = new Gson();
        SavedUserData savedUserData;
        try {
            savedUserData = gson.fromJson(userData, SavedUserData.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            waitCheckedUser = null;
            allHistoricalUsers = new ArrayList<>();
            return;
        }

        // The saved current user is not made current; it waits here until the calling code checks
        // it.
        waitCheckedUser = savedUserData.currentUser;
        // Can be null when the saved JSON lacks the list, which the loop below allows for.
        allHistoricalUsers = savedUserData.allHistoricalUsers;

        if (waitCheckedUser != null) {//从保存的字节数据恢复头像
            waitCheckedUser.setDrawable(PGCommonUtil.bytes2drawable(waitCheckedUser.getIconBytes(), PGCore.getInstance().getMainActivity().getResources()));
        }
        if (allHistoricalUsers != null) {
            for (User u:
                    allHistoricalUsers) {
                // After parsing, the waiting user and its list entry are separate objects, so each
                // gets its own drawable.
                u.setDrawable(PGCommonUtil.bytes2drawable(u.getIconBytes(),PGCore.getInstance().getMainActivity().getResources()));
            }
        }

    }

    //建议在每次修改用户信息后即执行该方法
    public void saveAllUser() {
        // MODE_PRIVATE replaces the file's content; failures are only logged, leaving the previous
        // file as it was or partly written.
        SavedUserData savedUserData = new SavedUserData(currentUser, allHistoricalUsers);

        Gson gson = new Gson();
        String userData = gson.toJson(savedUserData);

        Context context = PGCore.getInstance().getMainActivity();

        try (FileOutputStream fileOutputStream = context.openFileOutput(SAVED_DATA_FILE_NAME, Context.MODE_PRIVATE)) {
            fileOutputStream.write(userData.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"saveAllUser: 保存失败");
        }
    }

    /**
     * Highest login count wins; ties go to the later timestamp; equal in both keeps the earlier
     * entry. Example: A(5,100), B(5,200), C(3,900) gives B.
     */
    public User getOftenLoginUser() {
        if (allHistoricalUsers.size() == 0) {
            return null;
        } else if (allHistoricalUsers.size() == 1) {
            return allHistoricalUsers.get(0);
        } else {
            User oftenLoginUser = allHistoricalUsers.get(0);
            for (User this_user :
                    allHistoricalUsers) {
                if (this_user.getLoginNum() > oftenLoginUser.getLoginNum() || (this_user.getLoginNum() == oftenLoginUser.getLoginNum() && this_user.getLastLoginTimestamp() > oftenLoginUser.getLastLoginTimestamp())) {
                    oftenLoginUser = this_user;
                }
            }
            return oftenLoginUser;

        }
    }

    /**
     * The comparison is strict, so equal timestamps keep the earlier entry.
     */
    public User getLastLoginUser() {
        if (allHistoricalUsers.size() == 0) {
            return null;
        } else if (allHistoricalUsers.size() == 1) {
            return allHistoricalUsers.get(0);
        } else {
            User lastUser = allHistoricalUsers.get(0);
            for (User this_user :
                    allHistoricalUsers) {
                if (this_user.getLastLoginTimestamp() > lastUser.getLastLoginTimestamp()) {
                    lastUser = this_user;
                }
            }
            return lastUser;
        }
    }

    /**
     * Argument-first equals means stored null area codes or phones simply fail to match; the first
     * match in list order is returned.
     */
    public User getUserByPhone(String areaCode, String phone) {
        for (User this_user :
                allHistoricalUsers) {
            if (areaCode.equals(this_user.getAreaCode()) && phone.equals(this_user.getPhone())) {
                return this_user;
            }
        }
        return null;
    }

    public User getUserByOpenId(String openId, int loginType) {
        for (User this_user :
                allHistoricalUsers) {
            // The login type must match as well, so the same openId under another type is not
            // returned.
            if (loginType == this_user.getLoginType() && openId.equals(this_user.getOpenId())) {
                return this_user;
            }
        }
        return null;
    }

    /**
     * The default is used whenever the user holds no drawable.
     */
    public Drawable getIconDrawableByUser(User user){
        Drawable d = user.getDrawable();
        if(d!=null){
            return d;
        }
        return getDefaultIconByLoginType(user.getLoginType());
    }

    /**
     * Types 2 and 3 each map to their own drawable; any other value, including unknown ones, gets
     * pic_phone.
     */
    public Drawable getDefaultIconByLoginType(int loginType) {
        int r;
        switch (loginType) {
            case 2:
                r = R.drawable.pic_chat;
                break;
            case 3:
                r = R.drawable.pic_qq;
                break;
            default:
                r = R.drawable.pic_phone;
                break;
        }
        return ResourcesCompat.getDrawable(PGCore.getInstance().getMainActivity().getResources(), r, null);
    }

    /**
     * Field names are the JSON keys Gson writes and reads, so renaming one makes existing files
     * load with that field null.
     */
    public static class SavedUserData {
        User currentUser;
        ArrayList<User> allHistoricalUsers;

        public SavedUserData(User currentUser, ArrayList<User> allHistoricalUsers) {
            this.currentUser = currentUser;
            this.allHistoricalUsers = allHistoricalUsers;
        }
    }
}
