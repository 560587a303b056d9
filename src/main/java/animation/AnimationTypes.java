/*
 * Turns an AnimationConfig into a single Animator for a view. createAnimator picks a Type from the
 * config (FADE_IN when none is set) and lets that Type build its ObjectAnimators. It then stamps
 * the config's repeat settings on each one and wraps them all in one AnimatorSet that starts them
 * at the same moment. The config's effect, when present, becomes the time curve of the whole set.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds property animators for views from an AnimationConfig. The config's interpolator names
 * the kind of animation (a Type); its effect, when set, is the time curve.
 */
public class AnimationTypes {

    /**
     * A kind of animation: builds the animators that move a view for a config.
     */
    public interface Interpolator2 {
        /**
         * Called once per createAnimator call. Every animator in the returned list is played
         * together, so all of them start at the same moment.
         */
        List<ObjectAnimator> createAnimators(View view, AnimationConfig config);
    }

    /**
     * A time curve applied to the whole animation.
     */
    public interface Effect extends TimeInterpolator {
    }

    public enum Type implements Interpolator2 {
        // From transparent to the config's alpha
        FADE_IN {
            @Override
            public List<ObjectAnimator> createAnimators(View view, AnimationConfig config) {
                List<ObjectAnimator> list = new ArrayList<>();
                list.add(ObjectAnimator.ofFloat(view, View.ALPHA, 0f, config.getAlpha()));
                return list;
            }
        },
        // From the view's alpha to transparent
        FADE_OUT {
            @Override
            public List<ObjectAnimator> createAnimators(View view, AnimationConfig config) {
                List<ObjectAnimator> list = new ArrayList<>();
                // The start value is read from the view when the animator is built, not when it
                // starts. A change to the view's alpha between building and starting is therefore
                // ignored.
                list.add(ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), 0f));
                return list;
            }
        },
        // Grows from the config's scale to full size while fading in
        ZOOM_OUT {
            @Override
            public List<ObjectAnimator> createAnimators(View view, AnimationConfig config) {
                List<ObjectAnimator> list = new ArrayList<>();
                // Both axes end at 1. For example, a config scale of 0.5 makes the view grow from
                // half to full size while the alpha animation below runs alongside.
                list.add(ObjectAnimator.ofFloat(view, View.SCALE_X, config.getScaleX(), 1f));
                list.add(ObjectAnimator.ofFloat(view, View.SCALE_Y, config.getScaleY(), 1f));
                list.add(ObjectAnimator.ofFloat(view, View.ALPHA, 0f, config.getAlpha()));
                return list;
            }
        }
    }

    public static AnimationConfig.Builder createBuilder() {
        return AnimationConfig.Builder.newBuilder();
    }

    /**
     * Plays the kind's animators together, each with the config's repeat count and mode. Without
     * an interpolator the view fades in. Duration, delay and listener are set by the config.
     */
    public static Animator createAnimator(AnimationConfig config, View target) {
        Interpolator2 kind = config.getInterpolator() != null ? config.getInterpolator() : Type.FADE_IN;
        List<ObjectAnimator> animators = kind.createAnimators(target, config);
        for (ObjectAnimator animator : animators) {
            animator.setRepeatCount(config.getRepeatCount());
            // Any repeat mode other than REVERSE becomes RESTART, so an unexpected value still
            // yields a valid mode. The count is set on each child because the AnimatorSet below is
            // given no repeat setting of its own.
            animator.setRepeatMode(config.getRepeatMode() == ValueAnimator.REVERSE ? ValueAnimator.REVERSE : ValueAnimator.RESTART);
        }
        AnimatorSet set = new AnimatorSet();
        // The copy into a List<Animator> is needed because Java generics do not accept a
        // List<ObjectAnimator> where a collection of Animator is expected.
        set.playTogether(new ArrayList<Animator>(animators));
        if (config.getEffect() != null) {
            // The set hands its interpolator to every child. Without an effect, each child keeps
            // its own default curve.
            set.setInterpolator(config.getEffect());
        }
        return set;
    }
}
