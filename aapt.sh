#!/bin/bash
# Makes R.java for the app and its AARs, and the resource package Robolectric reads.
# aapt v1 is stricter than the aapt2 the AARs were made with; three rewrites of the unpacked AARs make them link.
set -e
aar=target/aar
for f in $aar/*/res/values/values.xml; do
  sed -i -E -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' "$f"
done
# a layout may name an id before the view that declares it
find $aar/*/res -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
res=$(for d in $aar/*/res; do [ -d "$d" ] && printf -- '-S %s ' "$d"; done)
pkgs=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $aar/*/AndroidManifest.xml | sort -u | paste -sd:)
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ -S src/main/res -A src/main/assets $res --extra-packages "$pkgs"
