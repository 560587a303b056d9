/*
 * Part of the chat-head framework stand-in (an outside chat-heads library that no registry
 * serves): a small working replacement with only the members the app calls.
 */
package app.main.base.shared.modules.feature.chathead.framework.core;

/**
 * Collapsed: all heads lie on one spot with the selected head on top, and no view is open.
 */
public class StackArrangement extends ChatHeadItem {

    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    public int getHeadOffset(int index, int count, int headSize, int gap) {
        return 0;
    }
}
