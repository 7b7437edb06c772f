/*
 * Wraps another object of the same interface and forwards both checks to it unchanged; d and e run
 * the matching check and throw the nested exception whenever it returns a list, even an empty one.
 */
package com.firebase.jobdispatcher;

import android.text.TextUtils;

import java.util.List;

public class a0 implements v
{
    private final v a;

    public a0(v validator)
    {
        a = (validator);
    }

    // A non-null list of reasons means validation failed
    private static void c(final List<String> invalidReasons)
    {
        if (invalidReasons != null)
            throw new a("JobParameters is invalid", invalidReasons);
    }

    @Override
    public List<String> a(s jobParameters)
    {
        return this.a.a(jobParameters);
    }

    @Override
    public List<String> b(x jobTrigger)
    {
        return this.a.b(jobTrigger);
    }

    public final void d(final s jobParameters)
    {
        c(a(jobParameters));
    }

    public final void e(final x jobTrigger)
    {
        c(b(jobTrigger));
    }

    public static final class a extends RuntimeException
    {
        public a(final String invalidReason, final List<String> errorMessages)
        {
            // For reasons ["x", "y"] the message is "JobParameters is invalid: x\n  - y", so the
            // first reason gets no dash.
            super(invalidReason + ": " + TextUtils.join("\n  - ", errorMessages));
        }
    }
}
