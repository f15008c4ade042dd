#!/usr/bin/env bash
# Maven runs this at generate-resources (pom.xml, exec plugin). With no Android SDK here, it does the
# Android build's part: unpacks the AARs copied to target/aar, puts their classes on the class path
# (target/classes), packages the app's resources with theirs through Debian's aapt, which writes each
# library's R class, and tells Robolectric where the manifest and the packaged resources are.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aarx $t/gen-r $t/classes/META-INF/services
mkdir -p $t/aarx $t/gen-r $t/classes/META-INF/services $t/classes/com/android/tools
pkgs=() res=()
for aar in $t/aar/*.aar; do
  d=$t/aarx/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] || continue
    # Service files of several jars are appended, not overwritten (unzip cautions when a jar has none).
    unzip -q -o "$jar" -x 'META-INF/services/*' -d $t/classes 2>/dev/null
    for s in $(unzip -Z1 "$jar" 'META-INF/services/*' 2>/dev/null | grep -v '/$' || true); do
      unzip -p "$jar" "$s" >> $t/classes/"$s"
    done
  done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml | head -n 1)")
  if [ -d "$d"/res ]; then
    # aapt1 knows neither aapt2's <id name=".."/> nor android:lStar (API 31).
    find "$d"/res -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' \
      -e 's# android:lStar="[^"]*"##g' -e '/"android:lStar"/d' {} +
    res+=(-S "$d"/res)
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F $t/resources.ap_ -J $t/gen-r --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The app's own R is src/main/java/com/lorroren/app/R.java, its ids pinned by res/values/public.xml.
rm -rf $t/gen-r/com/lorroren/app
# androidx.core reads <Styleable>_android_lStar: give it the index of <Styleable>_lStar.
find $t/gen-r -name R.java -exec sed -i -E \
  's/^(\s*public static final int )(\w+)_lStar = ([0-9]+);/&\n\1\2_android_lStar = \3;/' {} +
javac -nowarn -d $t/classes $(find $t/gen-r -name R.java)
cat > $t/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.lorroren.app
PROPS
