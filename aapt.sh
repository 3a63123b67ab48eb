#!/bin/bash
# Compiles the app's and the AARs' resources with Debian's aapt: R.java for the app, for each AAR's package and for
# the other packages of this project whose R the code imports; target/resources.ap_ and the config that points
# Robolectric at it. Run by the build (pom-app.xml, generate-sources).
# --debug-mode marks the app debuggable, as Android's debug build type does: the tests and the start run a debug build.
set -e
cd "$(dirname "$0")"
res=() pkgs=(calvizo.core calvizo.pusna.rs jp.co.prilelor.ridsso jp.co.velravik.rs1.androidlib net.brisavik.android.auth)
mkdir -p target/classes
for f in target/aar/*.aar; do
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../$(basename "$f")")
  [ -f "$d/classes.jar" ] && (cd target/classes && jar xf "../../$d/classes.jar")
done
for d in target/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res") && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf target/generated-sources/r; mkdir -p target/generated-sources/r target/test-classes/com/android/tools
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --debug-mode --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$extra" -F target/resources.ap_
# the committed net/brisavik/android/kankou/Manifest.java stands for the class aapt makes from the manifest's <permission>
rm -f target/generated-sources/r/net/brisavik/android/kankou/Manifest.java
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > target/test-classes/com/android/tools/test_config.properties
