#!/usr/bin/env bash
# Build step (generate-sources): puts the AARs that maven-dependency-plugin copied to target/aars
# on the class path, runs Debian's aapt for R and the resource package, and tells Robolectric
# where the app is (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "needs Debian's aapt and android-framework-res" >&2; exit 1; }
mkdir -p "$T/classes" "$T/classes-aar" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar"

res_args=() pkgs=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir="$T/aar/$name"
  dest="$T/classes-aar"; case "$name" in monitor-*|espresso-*) dest="$T/test-classes" ;; esac
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$dest"
    done
    touch "$dir/.done"
  fi
  [ "$dest" = "$T/classes-aar" ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

cp -a "$T/classes-aar/." "$T/classes/"

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "com.gxapp.hello:${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/rainbowchat.ap_" --extra-packages "$extra"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/rainbowchat.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.renvovan.rainbowchat
PROPS
