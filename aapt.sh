#!/usr/bin/env bash
# Unpacks the AAR dependencies (their classes into the class output, their res/ for aapt) and
# compiles src/main/res with Debian's aapt into R.java files and the resource APK that Robolectric
# reads through com/android/tools/test_config.properties.
set -euo pipefail
build=$1
top=$(cd "$(dirname "$0")" && pwd)
classes=$build/classes
gen=$build/generated-sources/r
mkdir -p "$classes/com/android/tools" "$build/aar" "$gen"
res=(-S "$top/src/main/res")
packages=com.telvorix.ads
for aar in "$build"/aars/*.aar; do
    dir=$build/aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 reads <item type="id" name="..."/>, not the <id name="..."/> shorthand.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$dir/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
done
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A "$top/src/main/assets" \
    -J "$gen" -F "$build/resources.ap_" --extra-packages "$packages"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=com.telvorix.ginrummy
PROPS
