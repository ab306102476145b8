#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, or
# target/test-classes for test-only ones), links the app's and the libraries' resources with
# Debian's aapt, and writes the file that tells Robolectric where they are.
set -euo pipefail
gen=$1
t=target
rm -rf "$t/aar" && mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$gen"
ress=() pkgs=()
for aar in "$t"/aars/all/*.aar; do
  name=$(basename "$aar" .aar); dir="$t/aar/$name"
  if [ -e "$t/aars/main/$name.aar" ]; then out="$t/classes"; else out="$t/test-classes"; fi
  mkdir -p "$dir"; (cd "$dir" && unzip -qo "../../../$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$out" && unzip -qo "../../$jar")
  done
  if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
    # aapt 1 takes neither <id name=".."/> nor android:lStar (framework-res.apk is API 29).
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i \
      -e 's/<id name=/<item type="id" name=/g' -e '/<attr name="android:lStar"\/>/d' {} +
    ress+=(-S "$dir/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${ress[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$t/resources.ap_" --custom-package "${pkgs[0]}" --extra-packages "$extra" \
  --min-sdk-version 24 --target-sdk-version 35
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.tornevo.qamobile
PROPS
