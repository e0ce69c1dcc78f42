#!/usr/bin/env bash
# Runs the platform tests inside the assembled runtime, once per program, and prints the totals.
# Usage: tests/run.sh <test bundle jar>
set -u
here=$(cd "$(dirname "$0")" && pwd)
jar=$(realpath "$1")
passed=0; failed=0; status=0
run() { # program, test package
  local log; log=$(mktemp)
  IXDEDOR_APPLICATION=com.ixdedor.client.tests.application IXDEDOR_EXTRA_PLUGINS="$jar" IXDEDOR_DATA=$(mktemp -d) \
    timeout 600 "$here/../product/ixdedor.sh" "$1" -tests "$2" 2>&1 | tee "$log"
  local line; line=$(grep -E '^[0-9]+ passed, [0-9]+ failed' "$log" | tail -1)
  if [ -z "$line" ]; then echo "platform tests of $2 ($1) did not report"; status=1; failed=$((failed + 1)); return; fi
  passed=$((passed + $(echo "$line" | cut -d' ' -f1))); failed=$((failed + $(echo "$line" | cut -d' ' -f3)))
}
run shell com.ixdedor.client.tests.application
# the programs: each run serves the stand-in server in its own process (tests/.../Server.java) on a
# port of its own
export IXDEDOR_NO_SERVER=1 IXDEDOR_SEED="$here/../stubs/server/seed.json" IXDEDOR_VMARGS="--add-opens=jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED"
# each area of the publisher's jobs in a program of its own, so one area's views and filters
# don't meet another's
for area in "$here"/src/main/java/com/ixdedor/client/tests/publisher/*/; do
  IXDEDOR_PORT=$((20000 + RANDOM % 20000)) run publisher "com.ixdedor.client.tests.publisher.$(basename "$area")"
done
IXDEDOR_PORT=$((20000 + RANDOM % 20000)) run publisher com.ixdedor.client.tests.subjects
IXDEDOR_PORT=$((20000 + RANDOM % 20000)) run autopublisher com.ixdedor.client.tests.autopublisher
unset IXDEDOR_NO_SERVER IXDEDOR_SEED IXDEDOR_VMARGS
# the updater: the stand-in server serves the update sites; the run gets its own p2 area
port=$((20000 + RANDOM % 20000))
java -jar "$here/../stubs/server/target/ixdedor-stub-server.jar" "$port" "$here/../stubs/server/seed.json" "$here/../product/target/updates" >/dev/null 2>&1 &
server=$!
for _ in $(seq 100); do (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break; sleep 0.2; done
IXDEDOR_P2=$(mktemp -d) IXDEDOR_UPDATES="http://127.0.0.1:$port/updates" run shell com.ixdedor.client.tests.updater
kill $server
echo "$passed passed, $failed failed"
[ "$failed" -eq 0 ] && exit $status || exit 1
