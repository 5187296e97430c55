package app;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;

/**
 * Robolectric with a new process for each test, as far as the app's preferences go: Robolectric
 * gives every test a new Application with empty preferences, but the app keeps its preference
 * objects in static weak caches and its achievement level sets (with their stores) in a static
 * array (one process has one Application), which would otherwise carry an earlier test's store
 * into the next. They are emptied as each test starts: work an earlier test left running can fill
 * them again after that test ended.
 */
public class AppTestRunner extends RobolectricTestRunner {
    private static final String[] CACHING_CLASSES = {"app.util.AppSettings", "app.util.StepPrefs", "app.util.CoordFormat", "app.signal.LevelIconSet"};

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Lifecycle.class;
    }

    public static class Lifecycle extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            super.beforeTest(method);
            try {
                for (String name : CACHING_CLASSES) {
                    for (Field field : Class.forName(name).getDeclaredFields()) {
                        if (!Modifier.isStatic(field.getModifiers())) continue;
                        field.setAccessible(true);
                        if (field.getType() == WeakReference.class || field.getName().equals("cachedSets")) {
                            field.set(null, null);
                        } else if (Map.class.isAssignableFrom(field.getType()) && field.getName().equals("prefsCache")) {
                            ((Map<?, ?>) field.get(null)).clear();
                        }
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
