#!/usr/bin/env bash
# Unpacks each AAR under $1/aar: classes into $1/classes, res and manifest into $1/res/<name>.
set -euo pipefail
t=$1
mkdir -p "$t/classes" "$t/res"
for aar in "$t"/aar/*.aar; do
  n=$(basename "$aar" .aar)
  d="$t/res/$n"
  rm -rf "$d" && mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes" -x 'META-INF/*'; done
  rm -f "$d/classes.jar"
done
