package daldelin.magic.client;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.MixinEnvironment;

import standin.loader.Launch;

/** Both entrypoints through the stand-in loader; the checks run inside the mod's class loader. */
class ClientStartTest {
    @Test
    void clientStartRegistersEveryPartAndAppliesEveryMixin() throws Exception {
        Launch.start();
        // loads every mixin target still pending; a failed injection throws here
        MixinEnvironment.getCurrentEnvironment().audit();
        // run goes through call so it executes in the launched class loader, after the audit.
        ClientStartChecks.call("run");
    }
}
