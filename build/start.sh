#!/usr/bin/env bash
# The start: builds the app and runs it in Robolectric with the backend, MQTT broker and juicer stand-ins
# (stubs/host/java/stubs/start/KioskStart.java); prints the app's log and saves a PNG of the screen.
# Usage: bash build/start.sh [seconds (30)] [png path (app/target/kiosk.png)]
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
seconds=${1:-30}
png=$(realpath -m "${2:-$root/app/target/kiosk.png}")
cd "$root"
mvn -q -pl app -am test -Dtest=KioskStart -Dsurefire.failIfNoSpecifiedTests=false -DredirectTestOutput=false \
  -Drobolectric.logging=stdout -Dkiosk.seconds="$seconds" -Dkiosk.png="$png"
