#!/usr/bin/env bash
# Builds what Android's build tools would: unpacks the AARs that Maven copied to target/aars,
# puts their classes where javac and surefire look, compiles every resource with Debian's aapt
# into one resource table for Robolectric, and writes the R classes of the libraries.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 cannot compile a dimension given as a percentage, nor the short <id> tag.
    { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#'
    { grep -rl '<dimen[^>]*>[0-9.]*%</dimen>' "$dir/res" || true; } | xargs -r sed -i -E \
      's#<dimen name="([^"]*)">([0-9.]*%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#'
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$target/classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res -S build/library-res "${res_args[@]}" --extra-packages "$extra" \
  --ignore-assets '!.svn:!.git:.*:<dir>_*:!CVS:!thumbs.db:!picasa.ini:!*~:<dir>*-v31' \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
# The app's own R.java is kept in the sources with its given ids (res/values/public.xml).
rm -f "$target/generated-sources/r/com/smart/television/launcher/R.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.smart.television.launcher
PROPS
