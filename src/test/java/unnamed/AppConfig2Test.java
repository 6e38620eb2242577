package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

public class AppConfig2Test {

    /** Loads AppConfig2 afresh, with the given test resource as its /adapterInfo.txt. */
    private static Object configFrom(final String resource) throws Exception {
        URL classes = AppConfig2.class.getProtectionDomain().getCodeSource().getLocation();
        ClassLoader loader = new URLClassLoader(new URL[] {classes}, AppConfig2Test.class.getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals(AppConfig2.class.getName())) {
                    return super.loadClass(name, resolve);
                }
                Class<?> c = findLoadedClass(name);
                return c != null ? c : findClass(name);
            }

            public InputStream getResourceAsStream(String name) {
                return name.equals("adapterInfo.txt") ? AppConfig2Test.class.getResourceAsStream(resource) : null;
            }
        };
        return loader.loadClass(AppConfig2.class.getName()).getConstructor().newInstance();
    }

    @Test
    public void adapterFileWithLineFeedsOnly() throws Exception {
        Object config = configFrom("/adapterInfo-lf.txt");
        assertEquals(1, config.getClass().getField("touchScreen").getInt(config));
        assertEquals("【关于】", ((String[]) config.getClass().getField("aboutTexts").get(config))[0]);
    }
}
