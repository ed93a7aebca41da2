#!/usr/bin/env bash
# Resource step of the build (run by Maven in generate-sources):
# - unpacks each AAR that Maven copied to target/aar-files and puts its classes.jar (and libs/*.jar) into target/classes,
# - puts the classes of AARs that only the tests use into target/test-classes,
# - runs Debian's aapt over src/main/res and every AAR's res/, writing hall.georgia.R and each
#   library's R into target/generated-sources/r and the resource package into target/,
# - writes com/android/tools/test_config.properties so Robolectric loads that package.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
t="$top/target"
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/aars"
res=(-S "$top/src/main/res")
pkgs=()
for file in "$t"/aar-files/*.aar; do
  name=$(basename "$file" .aar)
  aar="$t/aars/$name/"
  if [ ! -d "$aar" ]; then
    unzip -qo "$file" -d "$aar"
    [ -d "$aar/res" ] && python3 "$top/build/aar-res.py" "$aar/res"
  fi
  stamp="$t/classes/.aar-$name"
  if [ ! -e "$stamp" ]; then
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
    done
    touch "$stamp"
  fi
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
mkdir -p "$t/test-classes" "$t/aar-test"
for file in "$t"/aar-test-files/*.aar; do
  [ -e "$t/aar-files/$(basename "$file")" ] && continue
  unzip -qo "$file" classes.jar -d "$t/aar-test/$(basename "$file" .aar)"
  unzip -qo "$t/aar-test/$(basename "$file" .aar)/classes.jar" -d "$t/test-classes"
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
mkdir -p "$t/classes/com/android/tools"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=hall.georgia
PROPS
