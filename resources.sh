#!/bin/sh
# Puts the AARs that Maven copied into target/aars on the class path and links the app's resources:
# each AAR is unzipped, its classes go into target/classes (test-only AARs into target/test-classes),
# and Debian's aapt makes R for the app and for every library from src/main/res and the AARs' res/.
# usage: resources.sh <build dir> <framework-res.apk>
set -e
cd "$(dirname "$0")"
top=$(pwd)
build=$1
framework=$2
aars=$build/aars
gen=$build/generated-sources/r
rm -rf "$aars/unpacked" "$gen"
mkdir -p "$gen" "$build/classes" "$build/test-classes/com/android/tools"
for aar in "$aars"/main/*/*.aar "$aars"/test/*/*.aar; do
  [ -f "$aar" ] || continue
  scope=$(basename "$(dirname "$(dirname "$aar")")")
  dir=$aars/unpacked/$scope/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  out=$build/classes
  [ "$scope" = test ] && out=$build/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$out"
  done
done
# aapt v1 rejects three constructs in these libraries' resources
find "$aars/unpacked/main" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
  -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
find "$aars/unpacked/main" -path '*/material-*/res/layout*' -name '*.xml' -exec sed -i -e 's|"@id/|"@+id/|g' {} +
packages=
libres=
for dir in "$aars"/unpacked/main/*; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && packages=$packages${packages:+:}$p
  [ -d "$dir/res" ] && libres="$libres -S $dir/res"
done
assets=
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" -S src/main/res $libres $assets \
  -J "$gen" --extra-packages "$packages" -F "$build/resources.ap_"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=com.zenneren.mobile.ta.android
PROPS
