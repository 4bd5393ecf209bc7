/*
 * Routes impression callbacks for one owner and request; most outcomes queue an owner.a task
 * carrying a numeric code and request.b.
 */
package com.chartboost.sdk.d;

/**
 * Every callback queues its work on owner.a rather than running it inline.
 */
class ab implements com.chartboost.sdk.b.e_2 {

    private final af owner;
    private final ag request;

    ab(af owner, ag request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void a(com.chartboost.sdk.b.d_2 cbImpression) {
        cbImpression.l = 1;
        // Only when owner.e.f accepts request.b is the impression handed to owner.d; otherwise
        // code 7 is queued, as c does.
        if (owner.e.f(request.b)) {
            owner.d.a(cbImpression);
            // With owner.e.a at 0 and neither n nor p.b equal to 1, b runs inline, setting r and
            // queueing code 5.
            if (owner.e.a == 0 && cbImpression.n != 1 && cbImpression.p.b != 1)
                b(cbImpression);
        } else
            owner.a.execute(owner.new a_2(7, request.b, request, null));
    }

    @Override
    public void c(com.chartboost.sdk.b.d_2 cbImpression) {
        owner.a.execute(owner.new a_2(7, request.b, request, null));
    }

    @Override
    public void b(com.chartboost.sdk.b.d_2 cbImpression) {
        cbImpression.r = true;
        owner.a.execute(owner.new a_2(5, request.b, request, null));
    }

    @Override
    public void a(com.chartboost.sdk.b.d_2 cbImpression, com.chartboost.sdk.b.a_2.b_2 error) {
        // An 11-code task holding the impression goes through j.b before the code-6 task with the
        // error is queued.
        com.chartboost.sdk.e_2.c_2 task = owner.d.new c_2(11);
        task.d = cbImpression;
        com.chartboost.sdk.j.b(task);
        owner.a.execute(owner.new a_2(6, request.b, request, error));
    }
}
