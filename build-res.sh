#!/bin/bash
# Build step (run by Maven in generate-sources): unpacks the AARs' classes onto the class path,
# then runs Debian's aapt over the app's and the AARs' resources to make R and the resource package
# that Robolectric loads (found through com/android/tools/test_config.properties).
set -e
B=${1:-target}
ROOT=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r" "$B/aar-res"
RES=(); PKGS=()
for aar in "$B"/aars/*.aar; do
    n=$(basename "$aar" .aar)
    d="$B/aar-res/$n"
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        unzip -qo "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true
        unzip -qo "$d/classes.jar" -d "$B/classes" -x 'META-INF/*' 2>/dev/null || true
    fi
    [ -d "$d/res" ] || continue
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${RES[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$B/generated-sources/r" \
    --extra-packages "$EXTRA" -F "$B/resources.ap_"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$B" && pwd)/resources.ap_
android_custom_package=com.jalnodor.www
EOF
