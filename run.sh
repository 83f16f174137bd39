#!/usr/bin/env bash
# Starts the mod in the stand-in loader and client: ./run.sh [-Dname=value ...] [SCRIPT | -]
# With a script (a file, or "-" for standard input) the stand-in client runs its host events.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
jvm=()
while [[ $# -gt 0 && "$1" == -D* ]]; do jvm+=("$1"); shift; done
exec java "${jvm[@]}" -cp "target/classes:$(cat target/classpath.txt)" standin.loader.Launch "$@"
