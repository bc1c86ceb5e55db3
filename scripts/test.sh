#!/usr/bin/env bash
# Builds the stand-in server (stubs/) and the plug-in, and runs the tests, MariaDB included.
set -euo pipefail
cd "$(dirname "$0")/.."
export JAVA_HOME="$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)"
export PATH="$JAVA_HOME/bin:$PATH"
bash scripts/mariadb.sh
mvn -B -q -f stubs/pom.xml install
mvn -B verify
