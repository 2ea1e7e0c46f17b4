#!/bin/sh
# generate-sources helper, run by exec-maven-plugin from ${basedir} (see pom.xml).
# Input: AARs copied by maven-dependency-plugin to target/aars/<scope>/.
# 1. unpacks each AAR; its classes.jar (+ libs/*.jar) go to target/classes
#    (test-scope AARs, e.g. androidx.test:monitor, to target/test-classes)
# 2. aapt over app res + every library res: R.java for the app and for each library
#    package that has resources (same ids), plus the binary resources APK
# 3. writes com/android/tools/test_config.properties for Robolectric (binary resources)
set -e
B=$(pwd); T=$B/target
rm -rf "$T/aar" "$T/assets" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/assets" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
S=; P=
for f in "$T"/aars/*/*.aar; do
  n=${f##*/}; d=$T/aar/${n%.aar}
  unzip -qo "$f" -d "$d"
  case $f in */test/*) c=$T/test-classes;; *) c=$T/classes;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$c" || [ $? = 1 ]; fi  # 1 = warning (e.g. empty jar)
  done
  [ "$c" = "$T/classes" ] || continue
  if [ -n "$(find "$d/res" -type f 2>/dev/null)" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
  if [ -d "$d/assets" ]; then cp -R "$d/assets/." "$T/assets/"; fi
done
if [ -d "$B/src/main/assets" ]; then cp -R "$B/src/main/assets/." "$T/assets/"; fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" $S -A "$T/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${P#:}" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=com.spark.teminiproject.spark
EOP
