/*
 * Builds everything from one d_2: the a0 around its a() result is shared by the builders returned
 * from b and c, and d forwards a job to the d_2 only while its c() is true.
 */
package com.firebase.jobdispatcher;

public final class f_2
{
    private final d_2 a;
    private final a0 b;
    private final x.a c;

    public f_2(final d_2 scheduler)
    {
        this.a = scheduler;
        this.b = new a0(scheduler.a());
        this.c = new x.a(b);
    }

    public void a(final o_2 job)
    {
        // Any nonzero code throws, including the 2 that d returns when the backend is unavailable.
        if (this.d(job) != 0)
            throw new a();
    }

    public o_2.b b()
    {
        return new o_2.b(this.b);
    }

    public x c(final int n, final int n2, final int n3)
    {
        return this.c.a(n, n2, n3);
    }

    // Returns 2 without scheduling when the backend is not available
    public int d(final o_2 job)
    {
        return (!a.c()) ? 2 : a.b(job);
    }

    public static final class a extends RuntimeException
    {
    }
}
