#!/usr/bin/env bash
# Unpacks the AndroidX/Material AARs copied by maven-dependency-plugin, compiles the app's resources
# with Debian's aapt (R classes for the app and every library) and writes Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FRAMEWORK" ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi

resdirs=()
packages=()
for scope in main test; do
    out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
    mkdir -p "$out"
    for aar in "$T"/aar/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=$T/aar-unpacked/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
            # aapt 1 rejects the short <id name=".."/> form some libraries use
            grep -rlZ '<id name=' "$dir/res" 2>/dev/null | xargs -0r sed -i 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g' || true
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null
        done
        [ "$scope" = main ] || continue
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && packages+=("$pkg")
        # support-compat 27 clashes with androidx core in aapt; androidx already holds all its entries
        case "$(basename "$aar")" in support-*) continue ;; esac
        [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
    done
done

mkdir -p $T/generated-sources/r $T/android
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${resdirs[@]}" -A src/main/assets --extra-packages "$extra" \
    -J $T/generated-sources/r -F $T/android/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=src/main/AndroidManifest.xml
android_merged_resources=src/main/res
android_merged_assets=src/main/assets
android_resource_apk=$T/android/resources.ap_
android_custom_package=com.privolor.keyboard.theme.kittyloveanimatedkeyboard
PROPS
