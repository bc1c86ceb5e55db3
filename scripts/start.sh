#!/usr/bin/env bash
# Builds the stand-in server (stubs/) and the plug-in, puts the plug-in jar in run/plugins and starts the
# stand-in server's console in run/, reading console lines from standard input.
# Arguments go to the console, e.g. scripts/start.sh --host Multiverse-Core,AxiomPaper [--view-distance N].
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT="$(pwd)"

JAVA_HOME="$(ls -d /usr/lib/jvm/temurin-25-jdk-* 2>/dev/null | head -n 1 || true)"
if [ -z "$JAVA_HOME" ]; then
    echo "No Temurin 25 JDK under /usr/lib/jvm" >&2
    exit 1
fi
export JAVA_HOME
export PATH="$JAVA_HOME/bin:$PATH"

# Build output goes to stderr, so that standard output carries only what the console prints.
mvn -B -q -f stubs/pom.xml install >&2
mvn -B -q package -DskipTests >&2

JAR="$(ls target/npcore-*.jar 2>/dev/null | grep -v '/original-' | head -n 1 || true)"
if [ -z "$JAR" ]; then
    echo "No plug-in jar in target/" >&2
    exit 1
fi
mkdir -p run/plugins
rm -f run/plugins/npcore-*.jar
cp "$JAR" run/plugins/

CLASSPATH_FILE="$ROOT/stubs/target/runtime-classpath.txt"
mvn -B -q -f stubs/pom.xml dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile="$CLASSPATH_FILE" >&2

cd run
exec java -cp "$ROOT/stubs/target/npcore-stubs-1.0.0.jar:$(cat "$CLASSPATH_FILE")" fr.quariria.standin.Main "$@"
