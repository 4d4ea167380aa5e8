/*
 * A shared entry point that hands out the IM implementation and the mapping from app ids to IM
 * names. The IM comes from IMEaseMobImpl.getInstance each time, while one converter instance is
 * reused for every caller.
 */
package com.hk1949.anycare.im;

import android.content.Context;

import com.hk1949.anycare.im.easemob.IMEaseMobImpl;

public class IMFactoryProxy {
    private static final IMFactoryProxy instance = new IMFactoryProxy();
    private final IDConvertor idConvertor = new IDConvertor();

    public static IMFactoryProxy getInstance() {
        return instance;
    }

    public IM getIMProxy(Context context) {
        // Delegates to IMEaseMobImpl's singleton, which is rebuilt when the context's application
        // context differs from the one it holds.
        return IMEaseMobImpl.getInstance(context);
    }

    public IDConvertor getIDConvertor() {
        return idConvertor;
    }

    /** The app's ids to IM user names; the IM group id is the order's group id itself. */
    public static class IDConvertor {

        public String hkToIMofDoctor(String doctorId) {
            // For example, doctor id 42 maps to doctor_42. UpdateDoctorsListRequest caches
            // nicknames and avatars under this name.
            return "doctor_" + doctorId;
        }

        public String hkToIMofPerson(String personId) {
            return "person_" + personId;
        }

        public String hkToIMofGroup(String groupId) {
            return groupId;
        }
    }
}
