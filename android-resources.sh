#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to <target>/aars: their classes go into
# <target>/classes, their resources are linked with the app's by Debian's aapt into R sources
# (<r dir>) and <target>/resources.ap_, which Robolectric loads.
set -e
target="$1"
r_dir="$2"
cd "$(dirname "$0")"
res_args=()
packages="net.doo.snap"
mkdir -p "$target/classes" "$r_dir"
for aar in "$target"/aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  rm -rf "$dir"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$r_dir" -F "$target/resources.ap_" \
  --extra-packages "$packages"
