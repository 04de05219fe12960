#!/bin/bash
# Android part of the Maven build: unpacks the AARs onto the class path, compiles the resources with aapt
# into R.java and a resources apk (for Robolectric), and writes BuildConfig.
# Arguments: target dir, event server URL, version name.
set -euo pipefail
target=$1; api_url=$2; version=$3
base=$(cd "$(dirname "$0")" && pwd)
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes" "$target/aar" "$gen/com/dalnobex/event"

unpack() { # aar file, class output dir
    local dir=$target/aar/$(basename "$1" .aar)
    rm -rf "$dir"; unzip -qo "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2"; done
    return 0
}

res_args=(); packages=com.dalnobex.aeedccairo122019
for aar in "$target"/aars/main/*.aar; do
    unpack "$aar" "$target/classes"
    dir=$target/aar/$(basename "$aar" .aar)
    case $(basename "$aar") in androidx.*)  # classes, and R ids for them (their other resources clash with support 28)
        mkdir -p "$target/androidx-ids/values"; packages="$packages:androidx.core"; res_args+=(-S "$target/androidx-ids")
        awk 'BEGIN { print "<resources>" } $2 == "id" { print "<item type=\"id\" name=\"" $3 "\"/>" } END { print "</resources>" }' \
            "$dir/R.txt" > "$target/androidx-ids/values/ids.xml"
        continue;;
    esac
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done
for aar in "$target"/aars/test/*.aar; do unpack "$aar" "$target/test-classes"; done

assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
    --extra-packages "$packages" -F "$target/resources.ap_"

cat > "$gen/com/dalnobex/event/BuildConfig.java" <<EOF
package com.dalnobex.event;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.dalnobex.event";
    public static final String BUILD_TYPE = "debug";
    public static final String VERSION_NAME = "$version";
    /** The event server's base URL: the system property event.api.url, else the build's api.url. */
    public static final String API_URL = System.getProperty("event.api.url", "$api_url");
}
EOF
