#!/usr/bin/env bash
# Called by Maven in generate-sources. Unpacks the AARs that Maven copied to target/aars (their
# classes into target/classes or target/test-classes), links the app's resources with theirs by
# Debian's aapt into the R classes and target/resources.ap_ (which Robolectric reads), and builds
# the native-lib stand-in (stubs/native) for this machine with swig and gcc.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/native"
res=()
packages=()
for kind in main test; do
    classes="$t/classes"
    [ "$kind" = test ] && classes="$t/test-classes"
    for aar in "$t/aars/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        x="$t/aar-x/$(basename "$aar" .aar)"
        unzip -qo "$aar" -d "$x"
        [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$classes" -x 'META-INF/*'
        if [ "$kind" = main ] && [ -s "$x/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml")")
            [ -n "$(ls -A "$x/res" 2>/dev/null)" ] && res+=(-S "$x/res")
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
    -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/resources.ap_"

java_home="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
mkdir -p "$t/swig-java"
swig -java -package com.lornetec.slideronepro.lib -outdir "$t/swig-java" \
    -o "$t/native/libSliderOnePro_wrap.c" stubs/native/libSliderOnePro.i
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" -Istubs/native \
    stubs/native/libSliderOnePro.c "$t/native/libSliderOnePro_wrap.c" -o "$t/native/libnative-lib.so"
