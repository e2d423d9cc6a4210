#!/usr/bin/env bash
# Runs the camera server's stand-in (stubs/server) alone on 127.0.0.1, e.g. to try the endpoints with curl.
# usage: stubs/run-server.sh [--port N] [--token-ttl S] [--version-code N] [--version-name S] [--data FILE]
#        (defaults: port 8080, tokens live 900 s, stubs/server/data.json)
set -euo pipefail
cd "$(dirname "$0")/.."
${MVN:-mvn} -B -q test-compile dependency:build-classpath -DincludeArtifactIds=gson,kotlin-stdlib \
    -Dmdep.outputFile=target/server-classpath.txt
exec java -cp "target/test-classes:$(cat target/server-classpath.txt)" com.zalvotor.stub.CameraServer "$@"
