// Stands in for the per-test reset that Robolectric's generated shadow providers give their shadows: it calls the
// stand-in page's @Resetter after each test (Robolectric calls the resetters of service-registered providers only).
package standin;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class PageReset implements ShadowProvider {
    @Override
    public void reset(ClassTracker classTracker) {
        Page.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    /** None: the page is registered in robolectric.properties, which wins over every provider. */
    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
