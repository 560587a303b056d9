/*
 * Part of the chat-head framework stand-in (an outside chat-heads library that no registry
 * serves): a small working replacement with only the members the app calls.
 */
package app.main.base.shared.modules.feature.chathead.framework.core;

/**
 * Expanded: the heads stand side by side along the top and the selected head's view is open.
 */
public class RowArrangement extends ChatHeadItem {

    @Override
    public boolean isExpanded() {
        return true;
    }

    @Override
    public int getHeadOffset(int index, int count, int headSize, int gap) {
        return gap + index * (headSize + gap);
    }
}
