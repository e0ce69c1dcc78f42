#!/usr/bin/env bash
# Starts an IxdeDor program from the Equinox installation that `mvn install` assembles in
# product/target/runtime. Usage: product/ixdedor.sh [publisher|autopublisher|shell] [program arguments]
#   publisher      IxdeDor Publisher (the runtime without the autopublisher bundle)
#   autopublisher  IxdeDor Auto Publisher (the runtime with it)
#   shell          the bare application, no product
# Environment: IXDEDOR_DATA the workspace (default ~/.IxdeDor/<program>), IXDEDOR_APPLICATION another
# application id (the platform tests), IXDEDOR_EXTRA_PLUGINS more bundle jars (space separated).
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
} > "$conf/config.ini"

# InternetUtils.isOnline() resolves the vendor's host: map it, and localhost, to this machine
hosts="$runtime/hosts"
printf '127.0.0.1 localhost www.photo-vendor.example\n::1 localhost\n' > "$hosts"

if [ -z "${DISPLAY:-}" ]; then
  export DISPLAY=:$((90 + RANDOM % 100))
  Xvfb "$DISPLAY" -screen 0 1280x1024x24 -nolisten tcp >/dev/null 2>&1 &
  xvfb=$!
  trap 'kill $xvfb 2>/dev/null || true' EXIT
  sleep 1
fi

data=${IXDEDOR_DATA:-$HOME/.IxdeDor/$program}
set +e
java -Djdk.net.hosts.file="$hosts" -Dosgi.configuration.area="$conf" \
  -jar "$launcher" -configuration "$conf" -data "$data" -consoleLog -nosplash "$@"
exit $?
