// Stand-in for Play Core's in-app update service (not served): InstallStateUpdatedListener under
// the shrunk name the code uses.
package h.d.b.c.a.d;

public interface b {
    void a(a state);
}
