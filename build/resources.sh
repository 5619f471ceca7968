#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aars) onto the class paths and generates R with Debian's aapt:
# the app's R and that of each library package with resources; also writes target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
GEN=${GEN_DIR:-$T/generated-sources/r}
APK=${APK_OUT:-$T/resources.ap_}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/aars/unpacked" "$GEN"

unpack() { # aar, class dir
  local name dir
  name=$(basename "$1" .aar); dir=$T/aars/unpacked/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
    touch "$dir/.done"
  fi
}

res=(-S src/main/res); pkgs=()
for aar in "$T"/aars/main/*.aar; do
  unpack "$aar" "$T/classes"
  dir=$T/aars/unpacked/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$T"/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J "$GEN" -F "$APK" --extra-packages "$extra"
