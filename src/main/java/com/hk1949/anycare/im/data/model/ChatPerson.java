/*
 * Fixed once built: four strings set by the constructor with getters only. Serializable lets it be
 * sent as an Intent extra, as IMEaseMobImpl.startChat does.
 */
package com.hk1949.anycare.im.data.model;

import java.io.Serializable;

/** A chat party: the app's person id, name, avatar URL and phone. */
public class ChatPerson implements Serializable {
    private String personId, nickname, avatar, phone;

    public ChatPerson(String personId, String nickname, String avatar, String phone) {
        this.personId = personId;
        this.nickname = nickname;
        this.avatar = avatar;
        this.phone = phone;
    }

    public String getPersonId() {
        return personId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhone() {
        return phone;
    }
}
