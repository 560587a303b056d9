/*
 * Stand-in for MaterialDrawer's DrawerBuilder (com.mikepenz:materialdrawer 6.1.2) under the shrunk
 * name h.f.c.c that the app uses. Each member hands on to the served DrawerBuilder.
 */
package h.f.c;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;

public class c {
    public final DrawerBuilder builder = new DrawerBuilder();

    // addDrawerItems
    public c a(h.f.c.i.j.a... items) {
        builder.addDrawerItems(items);
        return this;
    }

    // addStickyDrawerItems
    public c b(h.f.c.i.j.a... items) {
        builder.addStickyDrawerItems(items);
        return this;
    }

    // append: adds this drawer to the DrawerLayout of an already built drawer
    public b c(b host) {
        return new b(builder.append(host.drawer));
    }

    // build
    public b d() {
        return new b(builder.build());
    }

    // withActionBarDrawerToggle
    public c p(boolean enabled) {
        builder.withActionBarDrawerToggle(enabled);
        return this;
    }

    // withActionBarDrawerToggleAnimated
    public c q(boolean animated) {
        builder.withActionBarDrawerToggleAnimated(animated);
        return this;
    }

    // withActivity
    public c r(Activity activity) {
        builder.withActivity(activity);
        return this;
    }

    // withCustomView
    public c s(View view) {
        builder.withCustomView(view);
        return this;
    }

    // withDelayOnDrawerClose
    public c t(int delay) {
        builder.withDelayOnDrawerClose(delay);
        return this;
    }

    // withDisplayBelowStatusBar
    public c u(boolean below) {
        builder.withDisplayBelowStatusBar(below);
        return this;
    }

    // withDrawerGravity
    public c v(int gravity) {
        builder.withDrawerGravity(gravity);
        return this;
    }

    // withHasStableIds
    public c x(boolean stableIds) {
        builder.withHasStableIds(stableIds);
        return this;
    }

    // withOnDrawerItemClickListener
    public c y(Drawer.OnDrawerItemClickListener listener) {
        builder.withOnDrawerItemClickListener(listener);
        return this;
    }

    // withOnDrawerListener
    public c z(b.c listener) {
        builder.withOnDrawerListener(listener);
        return this;
    }

    // withSavedInstance
    public c A(Bundle savedInstance) {
        builder.withSavedInstance(savedInstance);
        return this;
    }

    // withShowDrawerOnFirstLaunch
    public c B(boolean show) {
        builder.withShowDrawerOnFirstLaunch(show);
        return this;
    }

    // withSliderBackgroundColor
    public c C(int color) {
        builder.withSliderBackgroundColor(color);
        return this;
    }

    // withStickyFooterShadow
    public c D(boolean shadow) {
        builder.withStickyFooterShadow(shadow);
        return this;
    }

    // withStickyHeader (layout resource)
    public c E(int layoutRes) {
        builder.withStickyHeader(layoutRes);
        return this;
    }

    // withStickyHeaderShadow
    public c F(boolean shadow) {
        builder.withStickyHeaderShadow(shadow);
        return this;
    }

    // withToolbar
    public c G(Toolbar toolbar) {
        builder.withToolbar(toolbar);
        return this;
    }

    // withTranslucentStatusBar
    public c H(boolean translucent) {
        builder.withTranslucentStatusBar(translucent);
        return this;
    }
}
