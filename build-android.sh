#!/bin/bash
# Run by Maven in generate-sources, after the AARs were copied to target/aars/main (compile scope)
# and target/aars/test (test scope) and src/main/res was filtered into target/res.
# usage: build-android.sh <project.basedir> <project.build.directory>
set -euo pipefail
BASE="$1"; OUT="$2"

# Each AAR's classes.jar (and libs/*.jar) goes into target/classes, or target/test-classes.
for kind in main test; do
  dest="$OUT/classes"; [ "$kind" = test ] && dest="$OUT/test-classes"
  mkdir -p "$dest"
  for aar in "$OUT/aars/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"
    rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
    done
  done
done

# aapt: the app's resources first, each AAR's as an overlay; R for the app and every AAR package.
res=(-S "$OUT/res")
pkgs=()
for dir in "$OUT"/aars/main/*/; do
  dir="${dir%/}"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p "$OUT/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$OUT/generated-sources/r" -F "$OUT/resources.ap_"
