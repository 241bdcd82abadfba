#!/bin/sh
# Makes com.draratix.android.R and the resource apk that Robolectric reads with Debian's aapt,
# from our resources and those of each AAR given; the AARs' classes go into target/classes.
set -e
aar=$PWD/target/aar
res=
packages=
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools
for f in "$@"; do
    d=$aar/$(basename "$f" .aar)
    mkdir -p "$d"
    (cd "$d" && jar xf "$f" classes.jar res AndroidManifest.xml)
    (cd target/classes && jar xf "$d/classes.jar")
    if [ -d "$d/res" ]; then
        # aapt v1 reads neither <id name=".."/> nor android:lStar
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's|<id name="([^"]+)"\s*/>|<item name="\1" type="id"/>|g' -e 's|<attr name="android:lStar"/>||g' {} +
        res="$res -S $d/res"
    fi
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    --extra-packages "${packages#:}" -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_
echo "android_resource_apk=$PWD/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
