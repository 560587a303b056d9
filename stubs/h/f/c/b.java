/*
 * Stand-in for MaterialDrawer's Drawer (com.mikepenz:materialdrawer 6.1.2) under the shrunk name
 * h.f.c.b that the app uses. Each member hands on to the served Drawer.
 */
package h.f.c;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;

import com.mikepenz.materialdrawer.Drawer;

public class b {
    public final Drawer drawer;

    public b(Drawer drawer) {
        this.drawer = drawer;
    }

    // closeDrawer
    public void a() {
        drawer.closeDrawer();
    }

    // getActionBarDrawerToggle
    public ActionBarDrawerToggle b() {
        return drawer.getActionBarDrawerToggle();
    }

    // getSlider: the view that the drawer listener reports when this drawer opens
    public View e() {
        return drawer.getSlider();
    }

    // getStickyHeader
    public View f() {
        return drawer.getStickyHeader();
    }

    // isDrawerOpen
    public boolean g() {
        return drawer.isDrawerOpen();
    }

    // openDrawer
    public void i() {
        drawer.openDrawer();
    }

    // saveInstanceState
    public Bundle j(Bundle savedInstanceState) {
        return drawer.saveInstanceState(savedInstanceState);
    }

    // setSelection
    public void k(long identifier, boolean fireOnClick) {
        drawer.setSelection(identifier, fireOnClick);
    }

    /**
     * OnDrawerListener: onDrawerOpened, onDrawerClosed, onDrawerSlide.
     */
    public interface c extends Drawer.OnDrawerListener {
    }
}
