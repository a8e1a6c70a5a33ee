#!/bin/sh
# Called from the Maven build (exec-maven-plugin, phase generate-sources) right after
# maven-dependency-plugin copied the AAR dependencies to <build>/aars/main (compile and
# runtime scope) and <build>/aars/test (test scope). It
#  1. unzips each AAR, and its classes.jar (and libs/*.jar) into <build>/classes, resp.
#     <build>/test-classes: those folders are on the compile and test class paths;
#  2. runs aapt over src/main/res plus every AAR's res/: R.java for the app package and
#     for each AAR's package (same ids), and the resource apk that Robolectric loads;
#  3. writes com/android/tools/test_config.properties, which points Robolectric at the
#     manifest and that apk.
# Usage: android-prepare.sh <basedir> <build dir> <app package>   (paths without spaces)
set -eu
BASE=$1
OUT=$2
PKG=$3
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$OUT/generated-sources/r
APK=$OUT/android/resources.ap_

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

# 1. classes. Kotlin needs every META-INF/*.kotlin_module (they list top-level functions such as
#    workDataOf); two AARs may carry the same file name, so each is kept under a unique name.
rm -rf "$OUT/aar"
for kind in main test; do
  dest=$OUT/classes; [ $kind = test ] && dest=$OUT/test-classes
  mkdir -p "$dest/META-INF"
  for aar in $(find "$OUT/aars/$kind" -name '*.aar' 2>/dev/null | sort); do
    name=$(basename "$aar" .aar)
    x=$OUT/aar/$name
    mkdir -p "$x" && unzip -qo "$aar" -d "$x"
    # aapt (v1) knows <item type="id" name=".."/> but not aapt2's <id name=".."/>, and the
    # framework-res.apk it links against (API 29) lacks android:lStar (API 31)
    [ -d "$x/res" ] && find "$x/res" -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>##g' -e 's#android:lStar="[^"]*"##g' {} +
    for jar in $(ls "$x/classes.jar" "$x"/libs/*.jar 2>/dev/null); do
      unzip -qqo "$jar" -x 'META-INF/*' -d "$dest" 2>/dev/null || [ $? -eq 11 ]  # 11: jar holds only META-INF
      for km in $(unzip -Z1 "$jar" 'META-INF/*.kotlin_module' 2>/dev/null); do
        unzip -p "$jar" "$km" > "$dest/META-INF/${name}_$(basename "$km")"
      done
    done
  done
done

# 2. resources: app res first (it wins), then each AAR's res/ as an overlay
set -- -S "$BASE/src/main/res"
EXTRA=
for m in $(find "$OUT/aar" -name AndroidManifest.xml | sort); do
  d=$(dirname "$m")
  [ -d "$d/res" ] && set -- "$@" -S "$d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -n 1)
  [ -n "$p" ] && [ "$p" != "$PKG" ] && case ":$EXTRA:" in *":$p:"*) ;; *) EXTRA=${EXTRA:+$EXTRA:}$p ;; esac
done
rm -rf "$GEN"; mkdir -p "$GEN" "$(dirname "$APK")"
# the framework-res.apk (API 29) lacks android:dataExtractionRules (API 31): aapt reads a copy without it
sed 's#android:dataExtractionRules="[^"]*"##' "$BASE/src/main/AndroidManifest.xml" > "$OUT/android/AndroidManifest.xml"
ASSETS=; [ -d "$BASE/src/main/assets" ] && ASSETS="-A $BASE/src/main/assets"
aapt package -f -m --auto-add-overlay \
  -M "$OUT/android/AndroidManifest.xml" "$@" $ASSETS -I "$FRAMEWORK" \
  -J "$GEN" -F "$APK" ${EXTRA:+--extra-packages "$EXTRA"}

# copy-dependencies never deletes: drop the copies so that a later build sees only current AARs
rm -rf "$OUT/aars"

# 3. Robolectric's build-system configuration
mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=$PKG
PROPS
