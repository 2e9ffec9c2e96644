/*
 * Stand-in for the device's shared storage, on top of Robolectric's Environment: Robolectric keeps
 * the public folders apart from getExternalStorageDirectory(), where its media store writes, and
 * makes a public folder whenever it is named. On a device they are one storage, a folder is there
 * only once the app makes it, and the standard folders (Pictures, ...) are there. Registered for
 * every Robolectric run in robolectric.properties.
 */
package host;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@Implements(Environment.class)
public class ShadowDeviceEnvironment extends ShadowEnvironment {

    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        File folder = new File(Environment.getExternalStorageDirectory(), type);
        folder.getParentFile().mkdirs();
        return folder;
    }

    @Resetter
    public static void reset() {
        ShadowEnvironment.reset();
    }
}
