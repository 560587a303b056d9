/*
 * Callback that receives a new width and height.
 */
package app.player.listener;

public interface SizeChangeListener {
    void onSizeChanged(int width, int height);
}
