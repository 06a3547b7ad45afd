/*
 * Wraps one object built from a nested builder: the builder's constructor hands the class constant
 * to its inner builder, a(String) forwards further values and returns itself for chaining, and a()
 * constructs the wrapper.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.internal.client.e;

public final class b_2
{
    public static final String a = e.a_4;
    public final e b;

    private b_2(final a builder)
    {
        b = new e(builder.a);
    }

    b_2(final a builder, final byte unused)
    {
        this(builder);
    }

    public static final class a
    {
        public final e.a a;

        public a()
        {
            a = new e.a();
            a.a(b_2.a);
        }

        public final a a(final String value)
        {
            a.a(value);
            return this;
        }

        public final b_2 a()
        {
            return new b_2(this, (byte)0);
        }
    }
}
