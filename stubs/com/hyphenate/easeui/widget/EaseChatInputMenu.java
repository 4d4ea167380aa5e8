/* Stand-in for EaseUI (Hyphenate chat UI library): the chat input: text with send, press-to-speak, big expressions and the extend menu. */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.hyphenate.easeui.domain.EaseEmojicon;

import java.util.function.BiPredicate;

public class EaseChatInputMenu extends LinearLayout {
    public interface ChatInputMenuListener {
        void onSendMessage(String content);

        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);

        void onBigExpressionClicked(EaseEmojicon emojicon);
    }

    /**
     * The three big expressions are fixed here, while EaseUI takes its expression groups from the
     * app when the menu is initialised.
     */
    private static final EaseEmojicon[] BIG_EXPRESSIONS = {
            new EaseEmojicon("微笑", "em_big_1"), new EaseEmojicon("大笑", "em_big_2"), new EaseEmojicon("点赞", "em_big_3")};

    private final EaseChatPrimaryMenu primaryMenu;
    private final EaseChatExtendMenu extendMenu;
    private final LinearLayout expressionMenu;
    private ChatInputMenuListener listener;

    public EaseChatInputMenu(Context context, BiPredicate<Integer, View> extendMenuFilter) {
        super(context);
        setOrientation(VERTICAL);
        primaryMenu = new EaseChatPrimaryMenu(context);
        expressionMenu = new LinearLayout(context);
        extendMenu = new EaseChatExtendMenu(context, extendMenuFilter);
        for (EaseEmojicon emojicon : BIG_EXPRESSIONS) {
            expressionMenu.addView(button("[" + emojicon.getName() + "]", v -> {
                if (listener != null) {
                    listener.onBigExpressionClicked(emojicon);
                }
            }));
        }
        // The buttons have a row of their own below the text box, which keeps the whole width.
        LinearLayout buttons = new LinearLayout(context);
        Button speak = button("按住说话", null);
        speak.setOnTouchListener((v, event) -> listener != null && listener.onPressToSpeakBtnTouch(v, event));
        buttons.addView(speak);
        buttons.addView(button("表情", v -> toggle(expressionMenu)));
        buttons.addView(button("+", v -> toggle(extendMenu)));
        buttons.addView(button("发送", v -> {
            String content = primaryMenu.getEditText().getText().toString();
            if (listener != null && !TextUtils.isEmpty(content)) {
                primaryMenu.getEditText().setText("");
                listener.onSendMessage(content);
            }
        }));
        expressionMenu.setVisibility(GONE);
        extendMenu.setVisibility(GONE);
        addView(primaryMenu);
        addView(buttons);
        addView(expressionMenu);
        addView(extendMenu);
    }

    private Button button(String text, OnClickListener onClick) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(onClick);
        return button;
    }

    private static void toggle(View view) {
        view.setVisibility(view.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    public EaseChatPrimaryMenu getPrimaryMenu() {
        return primaryMenu;
    }

    public void registerExtendMenuItem(String name, int drawableRes, int itemId, EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
        extendMenu.registerMenuItem(name, drawableRes, itemId, listener);
    }
}
