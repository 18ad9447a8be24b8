#!/usr/bin/env bash
# Joins the AAR libraries' classes into target/classes, makes R with Debian's aapt from src/main/res and the
# libraries' res, and writes the test_config.properties that tells Robolectric where the resources are.
set -euo pipefail
BASE=$1; OUT=$2
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -n1)
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
X=$OUT/aar-unpacked; GEN=$OUT/generated-sources/r; AND=$OUT/android
rm -rf "$X" "$GEN" "$AND"
mkdir -p "$X" "$GEN" "$AND/assets" "$OUT/classes" "$OUT/test-classes/com/android/tools"
resdirs=(-S "$BASE/src/main/res"); pkgs=()
IFS=: read -r -a aars < <(tr -d '\n' < "$OUT/aars.txt"; echo)
for aar in "${aars[@]}"; do
  [ -f "$aar" ] || continue
  d=$X/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$OUT/classes"; fi
  done
  if [ -d "$d/res" ]; then   # aapt 1 knows <item type="id" name=".."/>, not <id name=".."/>
    find "$d/res" -path '*/values*/*.xml' -exec \
      sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  fi
  if [ -n "$(find "$d/res" -type f 2>/dev/null | head -n1)" ]; then resdirs+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -n "$p" ] && [ "$p" != "$PKG" ]; then pkgs+=("$p"); fi
done
cp "$BASE/src/main/AndroidManifest.xml" "$AND/AndroidManifest.xml"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$AND/AndroidManifest.xml" "${resdirs[@]}" -A "$AND/assets" \
  -I "$FW" -J "$GEN" ${extra:+--extra-packages "$extra"} -F "$AND/resources.ap_"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$AND/AndroidManifest.xml
android_resource_apk=$AND/resources.ap_
android_custom_package=$PKG
PROPS
