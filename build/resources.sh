#!/usr/bin/env bash
# Resource step, run by Maven in generate-sources: unpacks the AARs that copy-dependencies left in
# target/aar, puts their classes where javac, kotlinc and surefire see them, rewrites their res/ for
# Debian's aapt, links R for the app and every library package, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar/x $T/aar/res $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
pkgs=(com.xiaopo.flying.sticker com.solvenor.catcamera com.solvenor.pastephoto com.darsh.multipleimageselect com.lanbenix.billing com.tormezo res resources)
res_args=()
for aar in $T/aar/main/*.aar; do
  n=$(basename "$aar" .aar); x=$T/aar/x/$n
  if [ ! -d "$x" ]; then
    unzip -qo "$aar" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d $T/classes -x 'META-INF/*'
    # Kotlin finds top-level functions (e.g. core-ktx's updateLayoutParams) through the module files.
    [ -f "$x/classes.jar" ] && { unzip -qqo "$x/classes.jar" 'META-INF/*.kotlin_module' -d $T/classes || true; }
    for j in "$x"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
    if [ -d "$x/res" ]; then
      r=$T/aar/res/$n; mkdir -p "$r"
      for d in "$x"/res/*/; do
        d=${d%/}; q=$(basename "$d")
        [[ $q =~ -v([0-9]+)$ ]] && (( BASH_REMATCH[1] >= 30 )) && continue
        cp -r "$d" "$r/"
      done
      find "$r" -path '*/values*/*.xml' -exec perl -0pi -e '
        s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        s{(<attr name="android:[^"]+")\s+format="[^"]*"}{$1}g;
        s{<attr\s+format="[^"]*"\s+(name="android:)}{<attr $1}g;
        s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item name="$1" type="dimen">$2</item>}g;
        s{<attr name="android:lStar"\s*/>}{<attr name="android_lStar" format="float"/>}g;' {} +
      find "$r" -path '*/layout*/*.xml' -exec perl -pi -e 's{"\@id/}{"\@+id/}g' {} +
    fi
  fi
  [ -d "$T/aar/res/$n" ] && res_args+=(-S "$T/aar/res/$n")
  pkgs+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$x/AndroidManifest.xml")")
done
for aar in $T/aar/test/*.aar; do
  n=$(basename "$aar" .aar)
  [ -f "$T/aar/main/$n.aar" ] && continue
  if [ ! -d "$T/aar/x/$n" ]; then
    unzip -qo "$aar" -d "$T/aar/x/$n"
    unzip -qo "$T/aar/x/$n/classes.jar" -d $T/test-classes -x 'META-INF/*'
  fi
done
app_res=(-S src/main/res); [ -d src/main/assets ] && app_res+=(-A src/main/assets); [ -d stubs/res ] && app_res+=(-S stubs/res)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${app_res[@]}" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.cut.paste.background.changer
PROPS
