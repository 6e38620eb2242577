/*
 * Checks that LayoutConfig reads an adapter file whose lines end with line feeds only. configFrom
 * loads a fresh LayoutConfig through its own class loader, which answers adapterInfo.txt with a
 * chosen test resource. The test reads fields by reflection because the loaded class is not the
 * one this test was compiled against.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

public class LayoutConfigTest {

    /** Loads LayoutConfig afresh, with the given test resource as its /adapterInfo.txt. */
    private static Object configFrom(final String resource) throws Exception {
        URL classes = LayoutConfig.class.getProtectionDomain().getCodeSource().getLocation();
        ClassLoader loader = new URLClassLoader(new URL[] {classes}, LayoutConfigTest.class.getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Every other class goes to the parent, so shared types stay the same as the
                // test's.
                if (!name.equals(LayoutConfig.class.getName())) {
                    return super.loadClass(name, resolve);
                }
                // Reusing a class already defined by this loader avoids defining it twice, which
                // would throw a LinkageError.
                Class<?> c = findLoadedClass(name);
                return c != null ? c : findClass(name);
            }

            public InputStream getResourceAsStream(String name) {
                // Class.getResourceAsStream strips the leading slash before asking the loader, so
                // the name arrives without it. Any other resource gives null.
                return name.equals("adapterInfo.txt") ? LayoutConfigTest.class.getResourceAsStream(resource) : null;
            }
        };
        return loader.loadClass(LayoutConfig.class.getName()).getConstructor().newInstance();
    }

    @Test
    public void adapterFileWithLineFeedsOnly() throws Exception {
        Object config = configFrom("/adapterInfo-lf.txt");
        assertEquals(1, config.getClass().getField("touchScreen").getInt(config));
        assertEquals("【关于】", ((String[]) config.getClass().getField("aboutTexts").get(config))[0]);
    }
}
