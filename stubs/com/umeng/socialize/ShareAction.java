/* Stand-in for the Umeng share SDK's ShareAction: open() shows a board listing the platforms and hands
   the choice to the board listener; share() hands the text, link, title and description on to Android's
   ACTION_SEND. */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private ShareBoardlistener boardListener;
    private UMWeb web;
    private String text;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    /** Android's ACTION_SEND chooser offers the apps, so the platform chosen on the board is not kept. */
    public ShareAction setPlatform(SHARE_MEDIA platform) {
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = displayList[i].getShowWord();
        }
        new AlertDialog.Builder(activity).setTitle("分享到").setItems(names, (dialog, which) -> {
            SHARE_MEDIA media = displayList[which];
            if (boardListener != null) {
                boardListener.onclick(new SnsPlatform(), media);
            } else {
                share();
            }
        }).show();
    }

    public void share() {
        StringBuilder body = new StringBuilder(text == null ? "" : text);
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        if (web != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
            if (web.getDescription() != null) {
                body.append(body.length() > 0 ? "\n" : "").append(web.getDescription());
            }
            body.append(body.length() > 0 ? "\n" : "").append(web.toUrl());
        }
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        activity.startActivity(intent);
    }
}
