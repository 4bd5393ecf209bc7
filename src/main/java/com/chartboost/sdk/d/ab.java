package com.chartboost.sdk.d;

/**
 * Every callback queues its work on a.a rather than running it inline.
 */
class ab implements com.chartboost.sdk.b.e_2 {

    private final af a;
    private final ag b;

    ab(af owner, ag request) {
        this.a = owner;
        this.b = request;
    }

    @Override
    public void a(com.chartboost.sdk.b.d_2 cbImpression) {
        cbImpression.l = 1;
        // A failed check queues code 7, the same task c() sends.
        if (a.e.f(b.b)) {
            a.d.a(cbImpression);
            // Chains into b() below, setting r and queuing code 5, only when all three checks
            // pass.
            if (a.e.a == 0 && cbImpression.n != 1 && cbImpression.p.b != 1)
                b(cbImpression);
        } else
            a.a.execute(a.new a_2(7, b.b, b, null));
    }

    @Override
    public void c(com.chartboost.sdk.b.d_2 cbImpression) {
        a.a.execute(a.new a_2(7, b.b, b, null));
    }

    @Override
    public void b(com.chartboost.sdk.b.d_2 cbImpression) {
        cbImpression.r = true;
        a.a.execute(a.new a_2(5, b.b, b, null));
    }

    @Override
    public void a(com.chartboost.sdk.b.d_2 cbImpression, com.chartboost.sdk.b.a_2.b_2 error) {
        com.chartboost.sdk.e_2.c_2 r = a.d.new c_2(11);
        r.d = cbImpression;
        com.chartboost.sdk.j.b(r);
        a.a.execute(a.new a_2(6, b.b, b, error));
    }
}
