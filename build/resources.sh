#!/usr/bin/env bash
# Unpacks the AARs and joins them into the build (Maven puts no AAR on a class path) and makes R with Debian's aapt:
# each AAR's classes go to target/classes (test AARs to target/test-aar-classes), aapt links the app's res with
# every AAR's res into R.java for the app and each library package, and the resource apk that Robolectric loads.
set -eu
cd "$(dirname "$0")/.."
t=target
for d in aars test-aars; do
  out=$t/classes; [ $d = test-aars ] && out=$t/test-aar-classes
  mkdir -p "$out"
  find $t/$d -name '*.aar' | sort | while read -r aar; do
    rm -rf "${aar%.aar}" && unzip -qo "$aar" -d "${aar%.aar}"
    [ ! -f "${aar%.aar}/classes.jar" ] || unzip -qo "${aar%.aar}/classes.jar" -d "$out"
  done
done
res=() pkgs=()
for m in $(find $t/aars -name AndroidManifest.xml | sort); do
  d=$(dirname "$m")
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)")
done
rm -rf $t/generated-sources/r && mkdir -p $t/generated-sources/r
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.apk
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.apk
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.app.kolloki
PROPS
