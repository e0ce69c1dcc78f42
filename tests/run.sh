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
echo "$passed passed, $failed failed"
[ "$failed" -eq 0 ] && exit $status || exit 1
