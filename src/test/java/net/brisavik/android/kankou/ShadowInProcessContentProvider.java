package net.brisavik.android.kankou;

import android.content.ContentProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentProvider;

/**
 * Host setting (robolectric.properties): a provider queried from inside the app sees the app as
 * its caller, as on a device. Robolectric leaves the caller unset, which makes the shared
 * install-id provider refuse the app's own query at start.
 */
@Implements(ContentProvider.class)
public class ShadowInProcessContentProvider extends ShadowContentProvider {

    @Implementation
    @Override
    protected String getCallingPackage() {
        String caller = super.getCallingPackage();
        return caller != null ? caller : RuntimeEnvironment.getApplication().getPackageName();
    }
}
