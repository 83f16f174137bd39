package daldelin.magic.client;

import org.junit.jupiter.api.Test;

import standin.loader.Launch;

/** With -Ddaldelin.wingsEditor=true the client registers the editor's key. */
class WingsEditorKeyTest {
    @Test
    void editorKeyOnlyWithTheProperty() throws Exception {
        // Set before Launch.start so the client reads the property at startup and registers the
        // editor key.
        System.setProperty("daldelin.wingsEditor", "true");
        Launch.start();
        ClientStartChecks.call("editorKey");
    }
}
