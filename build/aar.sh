#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aar/{main,test}, runs Debian's aapt2
# over the AARs' res/ and src/main/res (an overlay) to make R and target/resources.ap_, and writes Robolectric's
# test_config. aapt2, not aapt: the attr ids that the code writes as numbers are 0x7f03...., and aapt (1) only
# puts attr first (0x7f01....). Its manifest check predates <queries> (API 30): that element is only warned of.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
AAPT2=/usr/lib/android-sdk/build-tools/debian/aapt2
mkdir -p $T/classes $T/test-classes/com/android/tools $T/aar/x $T/aar/flat $T/aar/classes $T/generated-sources/r

res_args=()
packages=(com.uc.base.app com.uc.res)
unpack() { # $1 aar, $2 class output folder
  local name dir
  name=$(basename "$1" .aar); dir=$T/aar/x/$name
  if [ ! -d "$dir" ] || [ "$1" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -q -o "$jar" -d "$2" || [ $? = 11 ]; }
  done
  if [ "$2" = "$T/aar/classes" ]; then
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      [ -f $T/aar/flat/$name.zip ] || $AAPT2 compile --dir "$dir/res" -o $T/aar/flat/$name.zip
      res_args+=($T/aar/flat/$name.zip)
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  fi
}
# The AARs' own classes are kept apart in target/aar/classes too, for tools that compile against them alone.
for aar in $T/aar/main/*.aar; do unpack "$aar" $T/aar/classes; done
cp -r $T/aar/classes/. $T/classes/
for aar in $T/aar/test/*.aar; do
  [ -f "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done

extra=$(IFS=:; echo "${packages[*]}")
rm -rf $T/aar/flat/app.zip $T/generated-sources/r/*
$AAPT2 compile --dir src/main/res -o $T/aar/flat/app.zip
$AAPT2 link --warn-manifest-validation -o $T/resources.ap_ -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --java $T/generated-sources/r \
  --extra-packages "$extra" --auto-add-overlay "${res_args[@]}" -R $T/aar/flat/app.zip

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.share.aio
PROPS
