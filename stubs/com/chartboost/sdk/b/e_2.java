/*
 * Stand-in for a part of an ad SDK that is not rebuilt here: the impression callbacks.
 */
package com.chartboost.sdk.b;

public interface e_2 {

    void a(d_2 impression);

    void b(d_2 impression);

    void c(d_2 impression);

    void a(d_2 impression, a_2.b_2 error);
}
