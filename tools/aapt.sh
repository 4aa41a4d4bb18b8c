#!/bin/sh
# Run by Maven in generate-sources: unpacks each AAR that maven-dependency-plugin copied to
# target/aar (its classes go to target/classes, so javac and the tests see them), builds R for the
# app and each library with Debian's aapt, and tells Robolectric where the resources are.
set -e
out=target
res=""
pkgs=""
for aar in $out/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" '*.class' -d $out/classes
    if [ -d "$dir/res" ]; then
        # This aapt rejects <id name="x"/> in values files; <item type="id" name="x"/> is the same.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' {} +
        res="$res -S $dir/res"
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
mkdir -p $out/generated-sources/r $out/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" \
    -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $out/generated-sources/r -F $out/app.apk
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
    "$PWD/$out/app.apk" "$PWD/src/main/AndroidManifest.xml" \
    > $out/test-classes/com/android/tools/test_config.properties
