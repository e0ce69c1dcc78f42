#!/usr/bin/env bash
# Starts an IxdeDor program from the Equinox installation that `mvn install` assembles in
# product/target/runtime. Usage: product/ixdedor.sh [publisher|autopublisher|shell] [program arguments]
#   publisher      IxdeDor Publisher (the runtime without the autopublisher bundle)
#   autopublisher  IxdeDor Auto Publisher (the runtime with it)
#   shell          the bare application, no product
# Environment: IXDEDOR_PORT the stand-in server's port (default 8765), IXDEDOR_DATA the workspace (default ~/.IxdeDor/<program>), IXDEDOR_APPLICATION another
# application id (the platform tests), IXDEDOR_VMARGS more JVM options, IXDEDOR_EXTRA_PLUGINS more bundle jars (space separated).
# Runs under the X display in DISPLAY; without one it starts its own Xvfb.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
runtime="$here/target/runtime"
program=${1:-publisher}; shift || true
case "$program" in
  publisher) product=com.ixdedor.client.publisher.product; skip=com.ixdedor.client.autopublisher ;;
  autopublisher) product=com.ixdedor.client.autopublisher.product; skip=none ;;
  shell) product=; skip=com.ixdedor.client.autopublisher ;;
  *) echo "unknown program: $program" >&2; exit 2 ;;
esac
[ -d "$runtime/plugins" ] || { echo "no runtime: run 'mvn install' first" >&2; exit 2; }

conf="$runtime/$program/configuration"
# the p2 area (IXDEDOR_P2, default beside the configuration) keeps the profile the updater
# compares against and provisions; it starts as a copy of the runtime's (not in the runtime's own p2
# folder, which p2 would take for a read-only shared install)
p2=${IXDEDOR_P2:-$runtime/$program/p2}
[ -d "$p2/org.eclipse.equinox.p2.engine" ] || { mkdir -p "$p2" && cp -r "$runtime/p2.initial/." "$p2/"; }
rm -rf "$conf"; mkdir -p "$conf"
framework=$(ls "$runtime"/plugins/org.eclipse.osgi-*.jar)
launcher=$(ls "$runtime"/plugins/org.eclipse.equinox.launcher-*.jar)
bundles=()
for jar in "$runtime"/plugins/*.jar "$runtime"/plugins/*/ ${IXDEDOR_EXTRA_PLUGINS:-}; do
  jar=${jar%/}
  [ "$jar" = "$framework" ] || [ "$jar" = "$launcher" ] && continue
  manifest=$({ [ -d "$jar" ] && cat "$jar/META-INF/MANIFEST.MF" || unzip -p "$jar" META-INF/MANIFEST.MF; } 2>/dev/null | tr -d '\r' | sed -e ':a' -e 'N' -e '$!ba' -e 's/\n //g')
  bsn=$(printf '%s\n' "$manifest" | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p')
  [ -n "$bsn" ] && [ "$bsn" != "$skip" ] || continue
  case "$bsn" in
    org.apache.felix.scr|org.eclipse.equinox.common|org.eclipse.equinox.event) start="@2:start" ;;
    org.eclipse.core.runtime) start="@start" ;;
    *) start="" ;;
  esac
  bundles+=("reference:file:$jar$start")
done
{
  echo "osgi.bundles=$(IFS=,; echo "${bundles[*]}")"
  echo "osgi.bundles.defaultStartLevel=4"
  echo "osgi.framework=file:$framework"
  echo "eclipse.application=${IXDEDOR_APPLICATION:-com.ixdedor.client.application.application}"
  [ -n "$product" ] && echo "eclipse.product=$product"
  echo "osgi.checkConfiguration=true"
  echo "eclipse.p2.profile=IxdeDor"
  echo "eclipse.p2.data.area=file:$p2/"
  echo "p2.httpRule=allow" # the update sites are plain http: p2 would otherwise ask for https
} > "$conf/config.ini"
# p2's garbage collector cleans a bundle pool through the simpleconfigurator's files; this runtime has neither
mkdir -p "$conf/.settings" && echo "gc_enabled=false" > "$conf/.settings/org.eclipse.equinox.p2.garbagecollector.prefs"

# InternetUtils.isOnline() resolves the vendor's host: map it, and localhost, to this machine
hosts="$runtime/hosts"
printf '127.0.0.1 localhost www.photo-vendor.example\n::1 localhost\n' > "$hosts"

if [ -z "${DISPLAY:-}" ]; then
  displayfile=$(mktemp)
  Xvfb -displayfd 3 -screen 0 1280x1024x24 -nolisten tcp 3>"$displayfile" >/dev/null 2>&1 &
  xvfb=$!
  trap 'kill $xvfb ${server:-} 2>/dev/null || true' EXIT
  for _ in $(seq 50); do [ -s "$displayfile" ] && break; sleep 0.1; done
  export DISPLAY=:$(cat "$displayfile")
fi

# The programs talk to the stand-in server on IXDEDOR_PORT: started here unless one already
# answers there, and then stopped at exit; with IXDEDOR_NO_SERVER set the caller serves it
if [ "$program" != shell ]; then
  port=${IXDEDOR_PORT:-8765}
  if [ -z "${IXDEDOR_NO_SERVER:-}" ] && ! (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; then
    java -jar "$here/../stubs/server/target/ixdedor-stub-server.jar" "$port" "$here/../stubs/server/seed.json" "$here/target/updates" >"$runtime/$program/server.log" 2>&1 &
    server=$!
    trap 'kill ${xvfb:-} $server 2>/dev/null || true' EXIT
    for _ in $(seq 100); do (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break; sleep 0.2; done
  fi
  set -- -iqRestServer "http://127.0.0.1:$port/catalog/rest/url" "$@"
fi

data=${IXDEDOR_DATA:-$HOME/.IxdeDor/$program}
set +e
rc=23 # the workbench's restart (after an update) ends the program with 23: start it again
while [ $rc -eq 23 ]; do
  java ${IXDEDOR_VMARGS:-} -Djdk.net.hosts.file="$hosts" -Dosgi.configuration.area="$conf" \
    -jar "$launcher" -configuration "$conf" -data "$data" -consoleLog -nosplash "$@"
  rc=$?
done
exit $rc
