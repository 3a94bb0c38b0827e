/*
 * Adapts Robolectric's runner so that J2ME classes under javax.microedition, other than the
 * khronos ones, are loaded by the sandbox's class loader together with the app. For every test
 * method createClassLoaderConfig takes the configuration Robolectric built and wraps it in
 * MidletConfiguration. That class copies all of the configuration's settings and widens only
 * shouldAcquire.
 */
package com.solsatra.android;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with the J2ME runtime (javax.microedition, outside Android's own GL
 * interfaces) loaded in the sandbox like the app's classes: Robolectric leaves javax.* to the
 * system class loader, where the runtime's Activity would not meet the sandbox's Android classes.
 */
public class MidletTestRunner extends RobolectricTestRunner
{
    public MidletTestRunner(Class<?> testClass) throws InitializationError
    {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
    {
        // Robolectric's configuration is built first, so all of its other loading rules stay as
        // they are.
        return new MidletConfiguration(super.createClassLoaderConfig(method));
    }

    static final class MidletConfiguration extends InstrumentationConfiguration
    {
        @SuppressWarnings("unchecked")
        MidletConfiguration(InstrumentationConfiguration base)
        {
            // InstrumentationConfiguration offers no copy, so its private fields are read by
            // reflection and passed to the superclass constructor in that constructor's parameter
            // order. A field the library lacks makes field throw IllegalStateException when the
            // runner is built.
            super((Map<String, String>) field(base, "classNameTranslations"), (Collection) field(base, "interceptedMethods"),
                (Collection<String>) field(base, "instrumentedPackages"), (Collection<String>) field(base, "instrumentedClasses"),
                (Collection<String>) field(base, "classesToNotAcquire"), (Collection<String>) field(base, "packagesToNotAcquire"),
                (Collection<String>) field(base, "classesToNotInstrument"), (Collection<String>) field(base, "packagesToNotInstrument"),
                (String) field(base, "classesToNotInstrumentRegex"));
        }

        @Override
        public boolean shouldAcquire(String name)
        {
            // && binds tighter than ||, so the khronos exclusion applies only to this rule and
            // super may still acquire those classes. For example, javax.microedition.lcdui.Canvas
            // gives true, while javax.microedition.khronos.opengles.GL10 is left to super.
            return name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos.") || super.shouldAcquire(name);
        }

        private static Object field(InstrumentationConfiguration base, String name)
        {
            try
            {
                // The field is looked up on InstrumentationConfiguration itself, which declares
                // it, because getDeclaredField does not search superclasses.
                Field field = InstrumentationConfiguration.class.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(base);
            }
            catch (ReflectiveOperationException ex)
            {
                throw new IllegalStateException(ex);
            }
        }
    }
}
