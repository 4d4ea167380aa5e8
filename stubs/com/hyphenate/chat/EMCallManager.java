/* Stand-in for the Hyphenate IM SDK: voice and video calls are not rebuilt, every call is refused. */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

public class EMCallManager {
    public void makeVoiceCall(String username) throws HyphenateException {
        throw new HyphenateException("暂不支持语音通话");
    }

    public void makeVideoCall(String username) throws HyphenateException {
        throw new HyphenateException("暂不支持视频通话");
    }
}
