/*
 * Part of the chat-head framework stand-in (an outside chat-heads library that no registry
 * serves): a small working replacement with only the members the app calls.
 */
package app.main.base.shared.modules.feature.chathead.framework.core;

/**
 * An arrangement of the chat heads. ChatHeadManager creates one from its class and asks it where
 * each head goes and whether the selected head's view is shown.
 */
public abstract class ChatHeadItem {

    /**
     * True when the heads stand in a row with the selected head's view open below them.
     */
    public abstract boolean isExpanded();

    /**
     * Left offset in pixels of the head at index, among count heads of headSize pixels with gap
     * pixels between them.
     */
    public abstract int getHeadOffset(int index, int count, int headSize, int gap);
}
