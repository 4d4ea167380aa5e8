/*
 * Builds ChatPerson values for chat screens from the cached main user or from DoctorBean records.
 */
package com.hk1949.anycare.im;

import com.hk1949.anycare.base.BaseApplication;
import com.hk1949.anycare.bean.DoctorBean;
import com.hk1949.anycare.bean.Person;
import com.hk1949.anycare.im.data.model.ChatPerson;
import com.hk1949.anycare.user.UserManager;

import java.util.ArrayList;

public class IMUtil {

    /** The logged-in (main) user. */
    public static ChatPerson getLocalPersonInfo() {
        Person p = UserManager.getInstance(BaseApplication.getInstance()).getMainUserCached();
        // With no cached main user, a new Person is used, so this method never returns null.
        if (p == null) {
            p = new Person();
        }
        // Appending "" turns the id into text whatever its type; for example, 7 gives "7".
        return new ChatPerson(p.getPersonId() + "", p.getPersonName(), p.getPicPath(), p.getMobilephone());
    }

    public static ChatPerson getChatPersonInfo(DoctorBean doctor) {
        // Doctors are built with a null phone.
        return new ChatPerson(doctor.getDoctorIdNo() + "", doctor.getPersonName(), doctor.getPicPath(), null);
    }

    public static ArrayList<ChatPerson> getChatGroupInfo(ArrayList<DoctorBean> team) {
        ArrayList<ChatPerson> members = new ArrayList<>();
        // A null team gives an empty list instead of null.
        if (team != null) {
            for (DoctorBean doctor : team) {
                members.add(getChatPersonInfo(doctor));
            }
        }
        return members;
    }
}
