#!/usr/bin/env bash
# Build step of pom.xml (generate-sources): puts the classes of the AARs that the dependency plugin
# copied to target/aar on the class path, and compiles the app's res/ with the AARs' into the
# resource package that Robolectric loads, with Debian's aapt, which also writes the R classes of
# the AAR packages. The app's own R.java is committed and stays as it is.
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r" "$target/classes/com/android/tools"
res=()
packages=()
for file in "$target"/aar/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar" && unzip -qo "$file" -d "$aar"
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$target/classes"; fi
    done
    if [ -d "$aar/res" ]; then
        res+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml")")
    fi
done
# What this aapt can't read: the API 31 attributes of core-splashscreen, core's android:lStar and
# the short form <id name="..."/>.
rm -rf "$target"/aar/core-splashscreen-*/res/values-v31
sed -i -e '/"android:lStar"/d' -e 's/<id name=/<item type="id" name=/' "$target"/aar/*/res/values/values.xml
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" -A "$root/src/main/assets" \
    -I "$framework" -F "$target/resources.ap_" -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm -r "$target/generated-sources/r/br"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$target/resources.ap_
PROPERTIES
