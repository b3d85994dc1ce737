package com.pelnonor.pandalibrary.base;

import io.reactivex.p;
import io.reactivex.r;
import io.reactivex.s;

public class RxSchedulers {

    /**
     * Each call returns a new transformer, and all of them apply the same schedule step.
     */
    public static <T> s<T, T> applySchedulers() {
        return upstream -> schedule(upstream);
    }

    private static r schedule(p upstream) {
        return upstream.b(io.reactivex.f.a_2.b())
                .a(io.reactivex.a.b.a_2.a());
    }
}
