#!/usr/bin/env bash
# Puts the support AARs' classes on the class path, compiles the Android resources with aapt (R and the .ap_ that
# Robolectric reads) and builds the native stand-in library. Called by Maven in generate-sources with the build dir.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
U=$T/aars-unpacked
mkdir -p "$U" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/native"
res=() pkgs=()
for aar in "$T"/aars/*.aar; do
    n=$(basename "$aar" .aar)
    d=$U/$n
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && (cd "$d" && jar xf "$aar")
        case $n in androidx.test.*) out=$T/test-classes ;; *) out=$T/classes ;; esac
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && (cd "$out" && jar xf "$j")
        done
        rm -rf "$out/META-INF"
    fi
    case $n in androidx.test.*) continue ;; esac
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
# design's resources override appcompat's: put it first among the libraries
sorted=()
for ((i = 0; i < ${#res[@]}; i += 2)); do
    case ${res[i+1]} in *design*) sorted=(-S "${res[i+1]}" "${sorted[@]}") ;; *) sorted+=(-S "${res[i+1]}") ;; esac
done
assets=()
[ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$B/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
    -S "$B/src/main/res" "${sorted[@]}" "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$T/generated-sources/r" -F "$T/anycare.ap_"
if ls "$B"/stubs/native/*.c > /dev/null 2>&1; then
    JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
    gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" "$B"/stubs/native/*.c -o "$T/native/libBodyFat.so" -lm
fi
