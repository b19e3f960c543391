#!/usr/bin/env bash
# Build step (maven-antrun, generate-sources): unpacks the aars that maven-dependency-plugin copied,
# puts their classes into target/classes, and makes R (app and aars) and target/resources.ap_
# with Debian's aapt against its framework-res.apk.
set -euo pipefail
t=target
mkdir -p $t/classes $t/aar $t/assets $t/generated-sources/r src/main/res
res=(-S src/main/res)
pkgs=()
for a in $t/aars/*.aar; do
  [ -e "$a" ] || continue
  d=$t/aar/$(basename "$a" .aar)
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. $t/assets/
extra=()
[ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A $t/assets "${extra[@]}" \
  -J $t/generated-sources/r -F $t/resources.ap_
