package com.hk1949.anycare.account.business.process;

import android.content.Context;

import com.hk1949.anycare.bean.Person;
import com.hk1949.anycare.event.RefreshHealthRecord;
import com.hk1949.anycare.event.UpdateDoctorData;
import com.hk1949.anycare.im.IMFactoryProxy;
import com.hk1949.anycare.user.UserManager;
import com.hk1949.baselib.crashstatistics.CrashStatisticFactory;
import com.hk1949.baselib.crashstatistics.CrashUser;

import org.greenrobot.eventbus.EventBus;

public class LogoutLoginProcessor {

    /**
     * After a login the server accepted: keeps the token and the user (guest mode ends), files
     * crash reports under the user, logs the user in to IM and has the home page reload the
     * user's doctors and plans.
     */
    public static void loginFromNetwork(Context context, String token, Person person) {
        UserManager userManager = UserManager.getInstance(context);
        userManager.setToken(token);
        userManager.saveMainUser(person);
        CrashStatisticFactory.getInstance(context).setCrashUser(
                new CrashUser(person.getPersonId() + "", person.getPersonName(), null));
        IMFactoryProxy.getInstance().getIMProxy(context).login();
        EventBus.getDefault().post(new UpdateDoctorData());
        EventBus.getDefault().post(new RefreshHealthRecord());
    }
}
