#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar (and target/aar-test), then runs aapt to make R
# for the app and for each AAR package, and writes Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/unpacked"
packages=()
resdirs=()
unpack() { # aar, classes dir
  local aar=$1 dest=$t/unpacked/$(basename "$1" .aar)
  if [ ! -d "$dest" ]; then
    mkdir -p "$dest" && (cd "$dest" && unzip -qo "$aar")
    [ -d "$dest/res" ] && { grep -rl "<id name=" "$dest/res" || true; } | xargs -r sed -i -E 's|<id name="([^"]+)"[[:space:]]*/>|<item type="id" name="\1"/>|g'
  fi
  # Kotlin finds a library's top-level functions through its META-INF/*.kotlin_module.
  [ -f "$dest/classes.jar" ] && (cd "$2" && { unzip -qo "$dest/classes.jar" -x 'META-INF/*' 2>/dev/null;
    unzip -qo "$dest/classes.jar" 'META-INF/*.kotlin_module' 2>/dev/null; } || true)
  if [ -f "$dest/R.txt" ] && [ -s "$dest/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dest/AndroidManifest.xml" | head -1)")
    [ -d "$dest/res" ] && resdirs+=(-S "$dest/res")
  fi
  return 0
}
for aar in "$t"/aar/*.aar; do [ -e "$aar" ] && unpack "$aar" "$t/classes"; done
for aar in "$t"/aar-test/*.aar; do
  [ -e "$aar" ] && [ ! -e "$t/aar/$(basename "$aar")" ] && unpack "$aar" "$t/test-classes"
done
# Own packages whose code reads an R of its own package.
own=$(grep -v '^#' "$base/scripts/r-packages.txt" | tr '\n' ':')
extra=$(IFS=:; echo "${packages[*]}"):$own
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "${extra%:}" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.melriro.telematics
P
