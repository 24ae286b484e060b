#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): puts the classes of each AndroidX/Material AAR on the
# class path (target/classes), runs Debian's aapt over the app's and the AARs' resources to make R for the app
# and for each AAR package plus the resource APK, and writes the test_config.properties Robolectric reads.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
gen="$target/generated-sources/aapt"
mkdir -p "$target/classes" "$gen" "$target/test-classes/com/android/tools"

res_args=(-S "$base/src/main/res")
packages=()
for file in "$target"/aars/*.aar; do
  aar="${file%.aar}"
  [ "$file" -nt "$aar" ] && rm -rf "$aar" && unzip -qo "$file" -d "$aar"
  # an empty classes.jar (exit 11, nothing to extract) is fine
  [ -f "$aar/classes.jar" ] && { unzip -qo "$aar/classes.jar" -x 'META-INF/*' -d "$target/classes" || [ $? -eq 11 ]; }
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
  fi
  if [ -f "$aar/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$base/src/main/assets" \
  -I "$framework" -J "$gen" ${extra:+--extra-packages "$extra"} -F "$target/resources.ap_"

# An installed APK always holds its code as classes.dex; this package stands for it with the dex magic only.
printf 'dex\n035\0' > "$target/classes.dex"
(cd "$target" && aapt add resources.ap_ classes.dex >/dev/null)

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=solrato.iTaxi.taxi068
PROPS
