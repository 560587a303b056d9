// The promotion popup's content holder: a DialogPlus Holder (com.orhanobut.dialogplus.Holder) that holds the
// given view as it is, with no header or footer. It is not a DialogPlus ViewHolder on purpose: DialogPlus
// gives every view of a ViewHolder's content its own click listener, which would replace the buttons'
// listeners that PromoBanner sets before the popup is built.
package app.ui.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.dialogplus.Holder;

public class PlainContentHolder implements Holder {

    private final View contentView;
    private View.OnKeyListener keyListener;

    public PlainContentHolder(View contentView) {
        this.contentView = contentView;
    }

    @Override
    public void addHeader(View view) {
    }

    @Override
    public void addFooter(View view) {
    }

    @Override
    public void setBackgroundResource(int colorResource) {
        contentView.setBackgroundResource(colorResource);
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        // Back presses reach the popup through the key listener, as in a ViewHolder
        contentView.setOnKeyListener((v, keyCode, event) -> keyListener != null && keyListener.onKey(v, keyCode, event));
        return contentView;
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    @Override
    public View getInflatedView() {
        return contentView;
    }

    @Override
    public View getHeader() {
        return null;
    }

    @Override
    public View getFooter() {
        return null;
    }
}
