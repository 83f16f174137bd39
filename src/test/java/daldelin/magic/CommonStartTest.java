package daldelin.magic;

import org.junit.jupiter.api.Test;

import standin.loader.Launch;

/** The common start through the stand-in loader; the checks run inside the mod's class loader. */
class CommonStartTest {
    @Test
    void commonStartRegistersChannelsAndParticles() throws Exception {
        Launch.start();
        // The checks are loaded by name through the context class loader, so they see the launched
        // mod's classes.
        Class.forName("daldelin.magic.CommonStartChecks", true, Thread.currentThread().getContextClassLoader())
                .getMethod("run").invoke(null);
    }
}
