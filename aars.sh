#!/usr/bin/env bash
# Called by pom.xml at generate-sources with the paths of the AARs: Maven puts no AAR on a class
# path, so their classes are unpacked into target/classes, and Debian's aapt makes the R classes of
# this plug-in and of each AAR (target/r) and the resource package Robolectric loads.
set -euo pipefail
rm -rf target/aar target/r
mkdir -p target/aar target/r target/classes
res=()
pkgs=uni.dcloud.io.uniplugin_component
for aar in "$@"; do
    d=target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes; fi
    done
    if [ -d "$d/res" ]; then
        # Forms that Debian's aapt (framework API 29) does not read.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/<attr (format="[^"]*" )?name="android:lStar"( format="[^"]*")?/<attr format="float" name="android_lStar"/g' \
            -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' \
            -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
        res+=(-S "$d/res")
    fi
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -J target/r -F target/resources.ap_ --extra-packages "$pkgs"
