/*
 * Runnable that, when run, passes its stored es.d object and string to the static es.d.a method.
 */
package com.my.target;

public final class a1 implements Runnable {

    public final es.d a;
    public final String b;

    public a1(es.d a, String b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public final void run() {
        es.d.a(a, b);
    }
}
