// Stand-in for Play Core's in-app update service (not served): InstallState under the shrunk name
// the code uses. d() = installStatus (11 = downloaded).
package h.d.b.c.a.d;

public final class a {

    private final int installStatus;

    public a(int installStatus) {
        this.installStatus = installStatus;
    }

    public int d() {
        return installStatus;
    }
}
