#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs that it copied to target/aar, their classes into
# target/classes and their resources for aapt, which makes R and target/resources.ap_ for Robolectric.
set -e
cd target
packages= res=
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
    if [ -d "$dir/res" ]; then
        # aapt 1 reads no <id name=.../>: the same id as an item.
        find "$dir/res" -name '*.xml' -exec sed -i 's#<id name=#<item type="id" name=#' {} +
        res="$res -S $dir/res"
    fi
    [ -s "$dir/R.txt" ] && packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" -M ../src/main/AndroidManifest.xml \
    -S ../src/main/res $res -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_
