#!/bin/bash
# Makes R.java for the app and its AARs, and the resource package Robolectric reads, with aapt2.
# res-ids.txt pins the attribute ids that the code holds as numbers (aapt2 --stable-ids).
set -e
aar=target/aar out=target/aapt2
rm -rf $out target/generated-sources/r && mkdir -p $out target/generated-sources/r
flats=()
for d in $aar/*/res; do
  [ -d "$d" ] || continue
  z=$out/$(basename "$(dirname "$d")").zip
  aapt2 compile --dir "$d" -o "$z" && flats+=(-R "$z")
done
aapt2 compile --dir src/main/res -o $out/app.zip
pkgs=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $aar/*/AndroidManifest.xml | sort -u | paste -sd:)
aapt2 link -o target/resources.ap_ --manifest src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --stable-ids src/main/res-ids.txt --java target/generated-sources/r --extra-packages "$pkgs" \
  -A src/main/assets "${flats[@]}" -R $out/app.zip
