/*
 * Passes each call of a(String, int), together with the stored outer d_2 object, to the static
 * d_2.access$3400.
 */
package com.iflytek.common.a;

final class g_2 implements b_2 {
    final d_2 a;

    g_2(d_2 outer) {
        a = outer;
    }

    @Override
    public final void a(String text, int number) {
        d_2.access$3400(a, text, number);
    }
}
