// Stand-in for Play Core's OnSuccessListener (not served), under a shrunk name.
package h.d.b.c.a.h;

public interface c<T> {
    void a(T result);
}
