/*
 * Implemented by a reveal container to hand out its ViewRevealManager.
 */
package app.reveal.animation;

public interface RevealParent {

    ViewRevealManager getViewRevealManager();
}
