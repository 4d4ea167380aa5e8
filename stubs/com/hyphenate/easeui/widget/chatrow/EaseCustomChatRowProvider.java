/* Stand-in for EaseUI (Hyphenate chat UI library): the type of the helper's custom-row provider; the app
   supplies none, so it has no members here. */
package com.hyphenate.easeui.widget.chatrow;

public interface EaseCustomChatRowProvider {
}
