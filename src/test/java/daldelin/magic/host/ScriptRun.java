package daldelin.magic.host;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Runs the README's start (the stand-in loader and client) on a script in a JVM of its own, and keeps what it printed. */
public final class ScriptRun {
    public final List<String> lines;
    public final Path gameDir;

    private ScriptRun(List<String> lines, Path gameDir) {
        this.lines = lines;
        this.gameDir = gameDir;
    }

    /** Runs the script, with -D properties given as "name=value". */
    public static ScriptRun run(String script, String... properties) throws IOException, InterruptedException {
        return run(Files.createTempDirectory("run"), script, properties);
    }

    public static ScriptRun run(Path gameDir, String script, String... properties) throws IOException, InterruptedException {
        // Uses the test JVM's own java binary and class path so the launcher's classes resolve,
        // and tells the child its game folder.
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dstandin.gameDir=" + gameDir));
        for (String p : properties) cmd.add("-D" + p);
        // "-" has the launcher read the script from standard input, written below.
        cmd.addAll(List.of("standin.loader.Launch", "-"));
        // Merging stderr into stdout puts a crash's trace in the lines that the failure message
        // shows.
        Process proc = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Closing standard input ends the script, which lets the run finish.
        try (OutputStream in = proc.getOutputStream()) {
            in.write(script.getBytes(StandardCharsets.UTF_8));
        }
        // All output is read before waitFor, so a full pipe cannot stall the child.
        List<String> out = new String(proc.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList();
        // A zero exit is not enough; the host must also have printed its end line.
        if (proc.waitFor() != 0 || !out.contains("[host] end")) {
            throw new AssertionError("the run failed:\n" + String.join("\n", out));
        }
        return new ScriptRun(out, gameDir);
    }

    /** The lines printed after this script line, up to the next script line. */
    public List<String> after(String scriptLine) {
        return after(scriptLine, 1);
    }

    /** The lines printed after the n-th (from 1) echo of this script line, up to the next script line. */
    public List<String> after(String scriptLine, int nth) {
        int seen = 0;
        for (int i = 0; i < lines.size(); i++) {
            // Echoes are "> " plus the exact script line. An echo before the nth is only counted.
            if (!lines.get(i).equals("> " + scriptLine) || ++seen < nth) continue;
            List<String> out = new ArrayList<>();
            for (int j = i + 1; j < lines.size() && !lines.get(j).startsWith("> "); j++) out.add(lines.get(j));
            return out;
        }
        throw new AssertionError("no script line " + scriptLine + " (" + nth + ")");
    }

    public boolean has(String prefix) {
        return lines.stream().anyMatch(l -> l.startsWith(prefix));
    }
}
