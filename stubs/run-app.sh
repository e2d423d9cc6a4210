#!/usr/bin/env bash
# Start command of the app here. Robolectric is the host (there is no device): this runs the camera server's stand-in
# (stubs/server) on 127.0.0.1:<port> and launches the app as a TV does (AppLauncher, src/test/java): SplashActivity
# from the manifest, until the first screen it routes to; then saves a screenshot of that screen and prints where it is.
# usage: stubs/run-app.sh [port]      (port defaults to 8080; MVN=... picks another Maven command)
set -euo pipefail
cd "$(dirname "$0")/.."
PORT="${1:-8080}"
mkdir -p target && rm -f target/app-start/where.txt
${MVN:-mvn} -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dserver.port="$PORT" > target/app-start.log 2>&1 \
    || { tail -40 target/app-start.log; exit 1; }
cat target/app-start/where.txt
echo "Server address to type on the setup screen: http://127.0.0.1:$PORT"
