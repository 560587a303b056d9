/*
 * Holds the settings for a view animation and turns them into an Android Animator. Callers fill a
 * config directly, through its setters, or through the nested Builder, whose build copies each
 * builder field into a new config. createAnimator passes the config and target view to
 * AnimationTypes.createAnimator, then applies the timing, the optional listener and the optional
 * immediate start to the result. The interpolator, effect and listener are transient, so a config
 * that is serialized and read back has them null while its numeric settings survive.
 */
package animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

import java.io.Serializable;

public class AnimationConfig implements Serializable {
    public boolean autoStart;
    public transient AnimationTypes.Interpolator2 interpolator;
    public transient AnimationTypes.Effect effect;
    public transient Animator.AnimatorListener listener;
    /**
     * These defaults match the Builder's, so a config built from an untouched Builder carries the
     * same values: alpha 1, scale 0.7 on both axes, a 700 ms duration and no delay.
     */
    public float alpha = 1f, scaleX = .7f, scaleY = .7f;
    public int repeatCount = 0,repeatMode = ValueAnimator.RESTART;
    public float translationX = 0, translationY = 0, translationZ = 0,rotation = 0,pivotX = 1f,pivotY = 1f,rotationX = 1f,rotationY = 1f;
    public long startDelay = 0;
    /**
     * Milliseconds, as taken by Animator.setDuration; startDelay is also in milliseconds.
     */
    public long duration = 700;

    public AnimationTypes.Interpolator2 getInterpolator() {
        return interpolator;
    }

    public Animator createAnimator(View target){
        // The factory receives the whole config, so it can read any field. The duration and start
        // delay set on the next lines replace whatever the factory put on the animator.
        Animator animator = AnimationTypes.createAnimator(this,target);
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        // The listener is attached before the optional start so that it also receives the start
        // callback. With a null listener nothing is added.
        if (listener != null) {
            animator.addListener(listener);
        }
        // With autoStart false the caller gets an unstarted animator and must call start itself.
        if (autoStart) {
            animator.start();
        }
        return animator;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getRotation() {
        return rotation;
    }

    public float getTranslationZ() {
        return translationZ;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getRotationY() {
        return rotationY;
    }

    public float getTranslationX() {
        return translationX;
    }

    public AnimationTypes.Effect getEffect() {
        return effect;
    }

    public float getRotationX() {
        return rotationX;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getTranslationY() {
        return translationY;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEffect(AnimationTypes.Effect effect) {
        this.effect = effect;
    }

    public void setInterpolator(AnimationTypes.Interpolator2 interpolator) {
        this.interpolator = interpolator;
    }

    public void setListener(Animator.AnimatorListener listener) {
        this.listener = listener;
    }

    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    // The value is not stored.
    public void setReserved(boolean reserved) {

    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setRotationX(float rotationX) {
        this.rotationX = rotationX;
    }

    public void setRotationY(float rotationY) {
        this.rotationY = rotationY;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setStartDelay(long startDelay) {
        this.startDelay = startDelay;
    }

    public void setTranslationX(float translationX) {
        this.translationX = translationX;
    }

    public void setTranslationY(float translationY) {
        this.translationY = translationY;
    }

    public void setTranslationZ(float translationZ) {
        this.translationZ = translationZ;
    }

    public static final class Builder{
        /**
         * Only interpolator, autoStart and duration have chained setters. The other fields are set
         * by assigning the public fields before build. reserved is handed to setReserved.
         */
        public boolean autoStart,reserved;
        public AnimationTypes.Interpolator2 interpolator;
        public AnimationTypes.Effect effect;
        public Animator.AnimatorListener listener;
        public float alpha = 1f, scaleX = .7f, scaleY = .7f;
        public int repeatCount = 0,repeatMode = ValueAnimator.RESTART;
        public float translationX = 0, translationY = 0, translationZ = 0,rotation = 0,pivotX = 1f,pivotY = 1f,rotationX = 1f,rotationY = 1f;
        public long startDelay = 0;
        public long duration = 700;

        public Builder(){}

        public static Builder newBuilder(){
            return new Builder();
        }

        public Builder interpolator(AnimationTypes.Interpolator2 interpolator){
            this.interpolator = interpolator;
            return this;
        }

        public Builder autoStart(boolean autoStart) {
            this.autoStart = autoStart;
            return this;
        }

        public AnimationConfig build(){
            // Each call makes a new config, so later changes to the builder do not reach configs
            // already built. The listener, effect and interpolator objects are shared by
            // reference, not copied.
            AnimationConfig config = new AnimationConfig();
            config.setAutoStart(autoStart);
            config.setAlpha(alpha);
            config.setScaleX(scaleX);
            config.setScaleY(scaleY);
            config.setRepeatCount(repeatCount);
            config.setRepeatMode(repeatMode);
            config.setTranslationX(translationX);
            config.setTranslationY(translationY);
            config.setTranslationZ(translationZ);
            config.setRotation(rotation);
            config.setPivotX(pivotX);
            config.setPivotY(pivotY);
            config.setRotationX(rotationX);
            config.setRotationY(rotationY);
            config.setStartDelay(startDelay);
            config.setDuration(duration);
            config.setReserved(reserved);
            config.setInterpolator(interpolator);
            config.setEffect(effect);
            config.setListener(listener);
            return config;
        }

        public Animator createAnimator(View view){
            // A fresh config is built on every call, so two calls yield animators backed by
            // separate configs. With autoStart set, each animator starts before it is returned.
            return build().createAnimator(view);
        }

        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }
    }

}
