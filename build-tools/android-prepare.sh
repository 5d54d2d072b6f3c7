#!/usr/bin/env bash
# Unpacks the androidx AARs onto the class path, links the resources with aapt (writing R for the
# app, the SDK and each AAR package, and the resource apk Robolectric loads) and makes the
# stand-in server's self-signed keystore.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 folder of AARs, $2 class output folder
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aar/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -qo "$aar" -d "$dir"
            if [ -d "$dir/res/values" ]; then
                # aapt v1 reads neither the <id> tag nor format on re-declared android: attrs.
                sed -i -E 's#<id ([^>]*)/>#<item type="id" \1/>#g; s#(<attr) format="[^"]*" (name="android:[^"]*")#\1 \2#g; s#(<attr name="android:[^"]*") format="[^"]*"#\1#g' "$dir"/res/values/*.xml
            fi
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

res_args=()
packages=com.evvavik
for aar in "$target"/aars/main/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done
mkdir -p "$target/generated-sources/aapt"
if ! out=$(aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
        -S "$base/src/main/res" "${res_args[@]}" -J "$target/generated-sources/aapt" -F "$target/resources.ap_" \
        --custom-package com.EvmeNex.BOG2.pangu --extra-packages "$packages" 2>&1); then
    echo "$out" >&2
    exit 1
fi

if [ ! -f "$target/stub-server.p12" ]; then
    sans=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$base/stubs/server/hosts")
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
        -keystore "$target/stub-server.p12" -storepass stubpass -keypass stubpass \
        -dname "CN=stand-in server" -ext "SAN=$sans" >/dev/null 2>&1
fi
