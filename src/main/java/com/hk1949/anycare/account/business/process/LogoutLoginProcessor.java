package com.hk1949.anycare.account.business.process;

import android.content.Context;

import com.hk1949.anycare.bean.Person;
import com.hk1949.anycare.im.IMFactoryProxy;
import com.hk1949.anycare.user.UserManager;
import com.hk1949.baselib.crashstatistics.CrashStatisticFactory;
import com.hk1949.baselib.crashstatistics.CrashUser;

public class LogoutLoginProcessor {

    /**
     * After a login the server accepted: keeps the token and the user (guest mode ends), files
     * crash reports under the user and logs the user in to IM.
     */
    public static void loginFromNetwork(Context context, String token, Person person) {
        UserManager userManager = UserManager.getInstance(context);
        userManager.setToken(token);
        userManager.saveMainUser(person);
        CrashStatisticFactory.getInstance(context).setCrashUser(
                new CrashUser(person.getPersonId() + "", person.getPersonName(), null));
        IMFactoryProxy.getInstance().getIMProxy(context).login();
    }
}
