#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR and apklib dependencies, puts their
# classes on the class path, moves ViewPagerIndicator's sources to androidx, and compiles the
# resources with Debian's aapt into target/resources.ap_ and the R classes.
set -euo pipefail
T=${1:-target}
mkdir -p $T/aars $T/classes $T/generated-sources/r $T/generated-sources/viewpagerindicator
for f in $T/aar-files/*; do
  name=$(basename "${f%.*}")
  d=$T/aars/$name
  [ -d "$d" ] || { mkdir -p "$d"; unzip -q -o "$f" -d "$d"; }
done
for d in $T/aars/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$j" ]; then unzip -qq -o "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null || unzip -qq -o "$j" -d $T/classes; fi
  done
  # aapt 1 does not know the <id name=".."/> shorthand
  if [ -d "$d/res" ]; then
    grep -rl '<id name=' "$d/res" | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' || true
  fi
done
# ViewPagerIndicator (apklib): its sources, moved from the support library to androidx
vpi=$T/aars/com.viewpagerindicator.library
if [ -d "$vpi/src" ]; then
  rm -rf $T/generated-sources/viewpagerindicator; mkdir -p $T/generated-sources/viewpagerindicator
  cp -r "$vpi/src/." $T/generated-sources/viewpagerindicator/
  find $T/generated-sources/viewpagerindicator -name '*.java' | xargs sed -i -E \
    -e 's/android\.support\.v4\.view\.(ViewPager|PagerAdapter)/androidx.viewpager.widget.\1/g' \
    -e 's/android\.support\.v4\.view\.([A-Za-z]*Compat)/androidx.core.view.\1/g' \
    -e 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/'
fi
# resources: the app's own first, then each library's
args=(-S src/main/res)
pkgs=()
for d in $T/aars/*/; do
  if [ -d "$d/res" ]; then args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ] || [ "$d" = "$vpi/" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
pkgs+=(com.amazonaws.mobilehelper)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${args[@]}" --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<CFG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.telmelio.babycareplus
CFG
