/*
 * Stand-in for com.tojc.ormlite.android's AdditionalAnnotation (ormlite-content-provider, not
 * served): DefaultContentUri names the authority and path under which a @DatabaseTable class is
 * served by an OrmLiteSimpleContentProvider.
 */
package com.tojc.ormlite.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class AdditionalAnnotation {
    private AdditionalAnnotation() {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface DefaultContentUri {
        String authority();

        String path();
    }
}
