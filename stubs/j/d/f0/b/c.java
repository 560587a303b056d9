// Stand-in: RxJava's Disposable under the shrunk name the code uses (e = isDisposed, g = dispose).
package j.d.f0.b;

public interface c {
    boolean e();

    void g();
}
