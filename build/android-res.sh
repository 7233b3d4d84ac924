#!/usr/bin/env bash
# Unpacks the AARs Maven resolved and runs Debian's aapt: R.java (app + library packages) and the
# resource apk Robolectric loads. The manifest's package is the applicationId com.rk.car; R stays
# in the Java package com.fennonor.car (--custom-package), as an applicationId build makes it. Called by exec-maven-plugin: android-res.sh <basedir> <target>.
set -euo pipefail
base=$1
target=$2
exploded=$target/aar-exploded
mkdir -p "$exploded" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | grep -v '^$' || true; }
main_aars=$(read_list "$target/aar-main.txt")
test_aars=$(read_list "$target/aar-test.txt")

unpack() { # aar -> exploded dir, echoes the dir
    local aar=$1 name dir
    name=$(basename "$aar" .aar)
    dir=$exploded/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        touch "$dir/.done"
    fi
    echo "$dir"
}

classes_into() { # exploded dir, output folder
    local dir=$1 out=$2 jar
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    return 0
}

res_args=()
extra=()
for aar in $main_aars; do
    dir=$(unpack "$aar")
    classes_into "$dir" "$target/classes"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && extra+=("$pkg")
    fi
    if [ -d "$dir/assets" ]; then res_args+=(-A "$dir/assets"); fi
done
for aar in $test_aars; do
    case " $main_aars " in *" $aar "*) continue ;; esac
    dir=$(unpack "$aar")
    classes_into "$dir" "$target/test-classes"
done

app_args=(-S "$base/src/main/res")
[ -d "$base/src/main/assets" ] && app_args+=(-A "$base/src/main/assets")
extra_joined=$(IFS=:; echo "${extra[*]:-}")

aapt package -f -m \
    -M "$base/src/main/AndroidManifest.xml" \
    "${app_args[@]}" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --auto-add-overlay \
    --custom-package com.fennonor.car \
    ${extra_joined:+--extra-packages "$extra_joined"} \
    -J "$target/generated-sources/r" \
    -F "$target/app-resources.apk"

# A checked-in Manifest.java wins over aapt's.
find "$target/generated-sources/r" -name Manifest.java | while read -r gen; do
    rel=${gen#"$target/generated-sources/r/"}
    if [ -f "$base/src/main/java/$rel" ]; then rm -f "$gen"; fi
done
exit 0
