// The account list sheet's content holder: a DialogPlus Holder (com.orhanobut.dialogplus.Holder) that hands every
// call on to a com.orhanobut.dialogplus.ViewHolder without being one: DialogPlus gives every view with an id in a
// ViewHolder's content a click listener of its own, which would replace the listeners the sheet sets on its views
// (the add button).
package app.sheet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.ViewHolder;

public class WrappedViewHolder implements Holder {

    private final ViewHolder holder;

    public WrappedViewHolder(View contentView) {
        holder = new ViewHolder(contentView);
    }

    @Override
    public void addHeader(View view) {
        holder.addHeader(view);
    }

    @Override
    public void addFooter(View view) {
        holder.addFooter(view);
    }

    @Override
    public void setBackgroundResource(int colorResource) {
        holder.setBackgroundResource(colorResource);
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        return holder.getView(inflater, parent);
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener keyListener) {
        holder.setOnKeyListener(keyListener);
    }

    @Override
    public View getInflatedView() {
        return holder.getInflatedView();
    }

    @Override
    public View getHeader() {
        return holder.getHeader();
    }

    @Override
    public View getFooter() {
        return holder.getFooter();
    }
}
